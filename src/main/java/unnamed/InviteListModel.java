package unnamed;

/**
 * The list of a manual invitation, which has no presence group of its own.
 */
public final class InviteListModel {
    public static final String MODEL = "invite";
}
