package unnamed;

/**
 * Listener of the invite lists (PlayersInGameScreen): invites the chosen player to the current
 * table (request 39; the reply comes to TableManager.onInvitationMessage).
 */
public final class InviteHandler extends CommandSet {
    private final PlayersInGameScreen screen;

    public InviteHandler(PlayersInGameScreen screen) {
        this.screen = screen;
    }

    public void onAction(int type, CommandSet source) {
        GameBase table = TableManager.getCurrentTable();
        if (screen.chosen != null && table != null) {
            GameServiceManager.sendInvite(screen.chosen, table.state.tableId);
        }
    }
}
