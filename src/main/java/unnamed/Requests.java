package unnamed;

/**
 * The table requests the board screen and the in-game menu send, by what they do.
 */
public final class Requests {

    /** Request 25; the reply reaches the table as its status (TableManager.onSpectatorResponse). */
    public static void sendStartGame(Integer tableId) {
        GameServiceManager.sendStartGame(tableId);
    }

    /** Request 59; the server answers with the new-game event. */
    public static void sendNewGame(Integer tableId) {
        GameServiceManager.sendNewGame(tableId);
    }

    /** Request 49, the seat's flag; the reply comes to TableManager.onChangeSitOutResponse. */
    public static void sendReady(Integer tableId, Integer seat, Boolean ready) {
        GameServiceManager.sendSeatFlag(tableId, seat, ready);
    }

    /** Request 49, as sendReady. */
    public static void sendSitOut(Integer tableId, Integer seat, Boolean sitOut) {
        GameServiceManager.sendSeatFlag(tableId, seat, sitOut);
    }

    /** Request 39; the reply comes to TableManager.onInvitationMessage. */
    public static void sendTeamInvite(String nick, Integer tableId) {
        GameServiceManager.sendInvite(nick, tableId);
    }
}
