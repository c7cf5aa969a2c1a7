package unnamed;

/**
 * An invitation by a typed nick.
 */
public final class ManualInvite extends PlayerListItem {
}
