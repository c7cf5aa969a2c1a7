package unnamed;

/**
 * The "ordinary game" notice of a table (events 49 and 50): "_playjm" (9) enters the table; the
 * VIP offers (7, 8) have no shop in this version.
 */
public final class OrdinaryGameHandler extends CommandSet {
    private final int tableGameId;

    public OrdinaryGameHandler(int tableGameId) {
        this.tableGameId = tableGameId;
    }

    public void onAction(int type, CommandSet source) {
        if (((FormScreen) source).actionCode == 9) {
            TableHolder holder = new TableHolder();
            holder.tableId = new Long(tableGameId);
            TableManager.notifyTableFromProfile(holder);
        }
    }
}
