/*
 * Shows tables as list entries and keeps their events in the same order, so an entry index selects
 * its event.
 */
package unnamed;

/**
 * The tables a player was found at (screen 118, reply 62): choosing one enters it.
 */
public final class PlayersListScreen extends ListScreen {
    private GameEvent[] tables = new GameEvent[0];

    public PlayersListScreen(GameEvent[] events, String playerName) {
        super(118, playerName);
        update(events);
    }

    public void update(GameEvent[] events) {
        tables = events;
        String[] labels = new String[events.length];
        for (int i = 0; i < labels.length; i++) {
            // An event without a description is labelled by its table id, for example "_table 12".
            labels[i] = events[i].description != null ? events[i].description : "_table " + events[i].tableId;
        }
        setEntries(labels);
    }

    void choose(int index) {
        TableManager.notifyTable(tables[index]);
    }
}
