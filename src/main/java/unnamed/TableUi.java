package unnamed;

/**
 * Makes the tables and their screens, and shows the replies' errors. The start hands one to
 * Alerts (Alerts.tableUi).
 */
public final class TableUi {

    /**
     * A new table with its board screen, from the server's profile (or a local game's, whose
     * params hold its "gamemode": 1 against the computer, 2 two players on one device) and, for a
     * game in progress, its saved state.
     */
    public GameBase createTable(GameEvent event, DataBlock dataBlock) {
        Integer mode = SettingsReader.readInteger(event.params, "gamemode");
        BackgammonGame game = new BackgammonGame(mode != null ? mode.intValue() : 0, event, dataBlock);
        GameBoardCanvas view = new GameBoardCanvas(game);
        view.attach(game);
        return game;
    }

    /**
     * The entered table joins the open tables (or takes the place of the one with its id).
     */
    public GameBase enterTable(GameEvent event, DataBlock dataBlock) {
        return TableManager.createOrUpdateTable(event, dataBlock);
    }

    /**
     * The plain lobby has no filter tabs.
     */
    public FilterTabs getFilterTabs() {
        return null;
    }

    public String describeInvitation(GameEvent event) {
        return "\n_table " + (event.description != null ? event.description : "" + event.tableId) + "\n";
    }

    public String describeTeamInvitation(GameEvent event) {
        return "\n_table " + event.tableId;
    }

    /**
     * A refused reply: the extra text, or else the server's message, under the title key ("_err"
     * when none).
     */
    public static void showResponseError(GameResponse response, String titleKey, String extra) {
        String text = extra != null ? extra : response.message;
        Alerts.showMessage(titleKey != null ? titleKey : "_err", text != null ? text : "", null);
    }

    /**
     * The filter keys arrived; the plain lobby has no filter screen, it shows the tables.
     */
    public static void showFilters(ScoreData[] keys, int filterListType) {
        Navigator.openLobby(null);
    }

    /**
     * The filter parameters are kept in TableManager.tableFilterParams; the plain lobby has no
     * filter screen to refresh.
     */
    public static void storeFilters(ScoreData[] params) {
    }
}
