package unnamed;

/**
 * The user's friends (the presence group MODEL).
 */
public final class FriendsList extends PlayerListItem {
    public static final String MODEL = "friend";
}
