package unnamed;

/**
 * The "game service started" dialog: once it is closed, the tables that were open when the
 * service stopped are entered again.
 */
public final class GameModuleStartedHandler extends CommandSet {
    public void onAction(int type, CommandSet source) {
        TableManager.restoreTablesAfterConnect();
    }
}
