package unnamed;

/**
 * Store names, texts and codes shared by the screens and the table code.
 */
public final class Constants {
    /**
     * RMS stores
     */
    public static final String GAME_SERVICE_NAME = "backgammon";
    public static final String STORAGE_TABLES = "tables";
    public static final String STORAGE_SELECTION = "selection";

    /**
     * Text shown while a request is waiting for its reply
     */
    public static final String waitText = "_wait";

    /**
     * Sound played by Alerts.playSound when a reply ends the game at once
     */
    public static final int CLICK_SOUND = 1;

    /**
     * Key of the status text shown as the title while the user is busy.
     */
    public static String getStatusKey() {
        return "_busy";
    }

    /**
     * Nothing turns invitations off in this version.
     */
    public static boolean isInvitationsAllowed() {
        return true;
    }
}
