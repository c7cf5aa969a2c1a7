package unnamed;

/**
 * The saved games (screen 106, filled by reply 36): choosing one loads it (request 37).
 */
public final class GameLoadScreen extends ListScreen {
    private DataBlock[] games = new DataBlock[0];

    public GameLoadScreen() {
        super(106, "_game");
    }

    public void update(DataBlock[] blocks) {
        games = blocks;
        String[] labels = new String[blocks.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "_game " + blocks[i].id;
        }
        setEntries(labels);
    }

    void choose(int index) {
        GameServiceManager.sendLoadGame(games[index].id);
    }
}
