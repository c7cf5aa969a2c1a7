package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The lobby (screen 8): the tables of the game service, kept up to date by the table events the
 * subscription brings (TableManager events 40 to 46). Choosing a table enters it.
 */
public final class TableListScreen extends ListScreen implements TableEventsHandler {
    /**
     * The tables (GameEvent) in list order
     */
    private final Vector tables = new Vector();

    /**
     * Players seated per table id (Integer), from the table list and its joined and left events
     */
    private final Hashtable players = new Hashtable();

    /**
     * Ids of the tables whose game is running
     */
    private final Vector started = new Vector();

    public TableListScreen() {
        super(8, "_tables");
    }

    /**
     * The table list reply: the lobby shows these tables with the players seated at them; the
     * players of a running game carry their party time.
     */
    public static void refreshTables(GameEvent[] events) {
        TableListScreen screen = (TableListScreen) Alerts.getScreen(8);
        if (screen != null) {
            screen.tables.removeAllElements();
            screen.players.clear();
            screen.started.removeAllElements();
            for (int i = 0; i < events.length; i++) {
                screen.tables.addElement(events[i]);
                PlayerEntry[] seated = events[i].players;
                screen.players.put(events[i].tableId, new Integer(seated.length));
                if (seated.length > 0 && seated[0].partyTime != null) {
                    screen.started.addElement(events[i].tableId);
                }
            }
            screen.rebuild();
        }
    }

    /**
     * A table was added or changed.
     */
    public void onGameEvent(Integer tableId, GameEvent event) {
        int index = indexOf(tableId);
        if (index == -1) {
            tables.addElement(event);
        } else {
            tables.setElementAt(event, index);
        }
        rebuild();
    }

    public void onTableRemoved(Integer tableId) {
        int index = indexOf(tableId);
        if (index != -1) {
            tables.removeElementAt(index);
        }
        players.remove(tableId);
        started.removeElement(tableId);
        rebuild();
    }

    public void onPlayerJoined(Integer tableId) {
        players.put(tableId, new Integer(playerCount(tableId) + 1));
        rebuild();
    }

    public void onPlayerLeft(Integer tableId) {
        players.put(tableId, new Integer(Math.max(playerCount(tableId) - 1, 0)));
        rebuild();
    }

    public void onStarted(Integer tableId) {
        if (!started.contains(tableId)) {
            started.addElement(tableId);
        }
        rebuild();
    }

    public void onFinished(Integer tableId) {
        started.removeElement(tableId);
        rebuild();
    }

    public void onTitleChanged(Integer tableId, String title) {
        int index = indexOf(tableId);
        if (index != -1) {
            ((GameEvent) tables.elementAt(index)).description = title;
            rebuild();
        }
    }

    public void clearTables() {
        tables.removeAllElements();
        players.clear();
        started.removeAllElements();
        rebuild();
    }

    void choose(int index) {
        TableManager.notifyTable((GameEvent) tables.elementAt(index));
    }

    /**
     * The reply to the subscription (request 11); a refusal is reported.
     */
    public void onTableEvent(GameResponse response, GameEvent event) {
        if (response.code != 1) {
            TableUi.showResponseError(response, null, null);
        }
    }

    public void onOperationRegistered(Class operationClass) {
    }

    public void onOperationCancelled(Class operationClass, boolean reset) {
    }

    private int indexOf(Integer tableId) {
        for (int i = 0; i < tables.size(); i++) {
            if (tableId.equals(((GameEvent) tables.elementAt(i)).tableId)) {
                return i;
            }
        }
        return -1;
    }

    private int playerCount(Integer tableId) {
        Integer count = (Integer) players.get(tableId);
        return count == null ? 0 : count.intValue();
    }

    /**
     * One line per table: its title, the players seated, and whether it plays.
     */
    private void rebuild() {
        String[] labels = new String[tables.size()];
        for (int i = 0; i < labels.length; i++) {
            GameEvent table = (GameEvent) tables.elementAt(i);
            String title = table.description != null ? table.description : "_table " + table.tableId;
            labels[i] = title + "  " + playerCount(table.tableId) + "/2"
                    + (started.contains(table.tableId) ? "  _playing" : "");
        }
        setEntries(labels);
    }

    /**
     * Asks for the table list and its events.
     */
    void request() {
        GameServiceManager.requestTablesList(new Integer(9), TableManager.getTableListFilters(), null, null);
        GameServiceManager.sendTableEventsSubscribe(new Integer(9), this);
    }
}
