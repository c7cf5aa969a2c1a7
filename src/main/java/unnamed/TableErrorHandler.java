package unnamed;

/**
 * The table error dialog (result code 30): its button (1) closes the table, if there is one.
 */
public final class TableErrorHandler extends CommandSet {
    private final GameBase table;

    public TableErrorHandler(GameBase table) {
        this.table = table;
    }

    public void onAction(int type, CommandSet source) {
        if (((FormScreen) source).actionCode == 1 && table != null) {
            table.finish(true);
        }
    }
}
