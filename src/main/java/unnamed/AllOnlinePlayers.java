package unnamed;

/**
 * The players online (the presence group OnlineListModel.MODEL).
 */
public final class AllOnlinePlayers extends PlayerListItem {
}
