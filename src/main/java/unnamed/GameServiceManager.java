/*
 * Connects the table UI to a remote game service (service id 2). Static send methods check that
 * the session is active, encode their arguments with ProtoWriter and pass the bytes to a shared
 * RequestDispatcher under a numeric message code. The single instance is also the MessageListener;
 * its on* callbacks mostly forward replies to TableManager. Readiness rests on three flags:
 * serviceAvailable comes from availability callbacks, userAuthenticated from user-auth callbacks,
 * and serviceAuthorized from the service's auth reply. Some operations keep a one-shot handler
 * keyed by class until the matching callback takes it, and a service reset cancels every handler
 * still pending.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The eager singleton in instance is the object handed to ServiceRegistry and ServiceBinder, and
 * static methods reach its flags and handler table through it.
 */
public final class GameServiceManager implements MessageListener {
    /**
     * Shared by every send method and set only in onServiceInit, so onServiceInit must run before
     * any send, or the send dereferences null.
     */
    private static RequestDispatcher dispatcher;
    private static GameServiceManager instance = new GameServiceManager();
    private static Integer lastTableId;
    /**
     * Changed by one in increaseReconnectRequests and completeReconnectRequest and set to 0 in
     * onServiceReset. Completing has no lower bound, so unmatched completions make it negative,
     * which hasReconnectRequests reads as none.
     */
    private static int reconnectRequests;
    /**
     * Set from the auth reply, where code 1 means authorized and any other code clears it. Also
     * cleared by any error response.
     */
    private boolean serviceAuthorized = false;
    /**
     * Mirrors the platform's user-auth callbacks. isActive needs this and serviceAuthorized
     * together.
     */
    private boolean userAuthenticated = false;
    /**
     * Becomes true when service 2 is listed or announced available. It gates the auth request in
     * onUserAuthenticated and handler registrations that skip authorization.
     */
    private boolean serviceAvailable = false;
    // Pending operation handlers, keyed by operation class
    private Hashtable handlers = new Hashtable();

    /**
     * Adds the one instance to ServiceRegistry as both listener and status listener, and binds it
     * through ServiceBinder.
     */
    public static void register() {
        ServiceRegistry.addListener(instance);
        ServiceBinder.bind(instance);
        ServiceRegistry.addStatusListener(instance);
    }

    public static Integer getLastTableId() {
        return lastTableId;
    }

    /**
     * Only a count strictly above zero counts as pending.
     */
    public static boolean hasReconnectRequests() {
        return reconnectRequests > 0;
    }

    public static void completeReconnectRequest() {
        GameBase.logDebug("CompleteReconnectRequest: " + reconnectRequests);
        --reconnectRequests;
    }

    public static void increaseReconnectRequests() {
        ++reconnectRequests;
        GameBase.logDebug("increaseReconnectRequests: " + reconnectRequests);
    }

    /**
     * Returns at once when user and service are both authorized. Otherwise it blocks the calling
     * thread for up to 300 ms on the instance monitor, which onAuthResponse wakes with notifyAll,
     * and then checks once more. For example, if an auth reply with code 1 arrives 100 ms in, the
     * wait ends early and the method returns true. An interrupt or other exception during the wait
     * is swallowed and only leads to the recheck.
     */
    public static boolean isServiceActive() {
        boolean active;
        if ((active = isActive())) {
            return true;
        } else {
            GameBase.logDebug("GameServiceManager.isServiceActive() - waiting");

            try {
                synchronized (instance) {
                    instance.wait(300L);
                }
            } catch (Exception e) {
                ;
            }

            // Being woken does not mean success, because an auth reply with a code other than 1
            // also notifies and leaves serviceAuthorized false, so this still returns false.
            if (!(active = isActive())) {
                GameBase.logError("GameServiceManager.isServiceActive() - false!");
            } else {
                GameBase.logDebug("GameServiceManager.isServiceActive() - service became available");
            }

            return active;
        }
    }

    /**
     * Writes each module id as a repeated field 1 and sends message 1; a null array sends an empty
     * body. It skips isServiceActive because this is the request whose reply makes the service
     * active.
     */
    private static void sendAuthRequest(int[] moduleIds) {
        ProtoWriter writer = ProtoWriter.create();
        if (moduleIds != null) {
            for (int index = 0; index < moduleIds.length; ++index) {
                writer.writeInt(1, moduleIds[index]);
            }
        }

        dispatcher.send(1, writer.toByteArray());
    }

    /**
     * Shows a wait indicator before the check. The inactive path hides it again and shows the
     * module-stopped dialog, the same pattern most UI-driven senders follow. A null id or value is
     * left out of message 45.
     */
    public static void sendSitDownTable(Integer id, Integer value) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            if (value != null) {
                writer.writeInt(2, value);
            }

            dispatcher.send(45, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }
    }

    /**
     * Each filter record is encoded on its own and appended as a repeated field 3. No wait
     * indicator is shown or hidden on either path.
     */
    public static void requestTablesList(Integer moduleId, Record[] filters, Boolean flag, Integer extra) {
        GameBase.logDebug("tablesListRequest()");
        if (isServiceActive()) {
            // This constant is never null, so field 4 always goes out as false whatever the caller
            // passes. Field 6 is never written.
            Boolean fixedFlag = Boolean.FALSE;
            ProtoWriter writer = ProtoWriter.create();
            if (moduleId != null) {
                writer.writeInt(1, moduleId);
            }

            if (filters != null) {
                for(int index = 0; index < filters.length; ++index) {
                    writer.writeMessage(3, filters[index].encode());
                }
            }

            if (fixedFlag != null) {
                writer.writeBool(4, fixedFlag);
            }

            if (flag != null) {
                writer.writeBool(5, flag);
            }

            if (extra != null) {
                writer.writeInt(7, extra);
            }

            dispatcher.send(9, writer.toByteArray());
        } else {
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Returns the shared Boolean constants rather than allocating a new object.
     */
    private static Boolean boxBoolean(boolean value) {
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Registration needs full authorization and fails if a TableEventsHandler is already pending.
     * In either case the handler gets onOperationCancelled and message 11 is not sent. The first
     * onTableEvent consumes the handler, so each subscription delivers one event to it.
     */
    public static void sendTableEventsSubscribe(Integer moduleId, TableEventsHandler handler) {
        if (instance.registerHandler(TableEventsHandler.class, handler, true)) {
            // Fields 2 to 4 are fixed at false, true, true. Callers can only choose the module id.
            Boolean fieldTwo = boxBoolean(false);
            Boolean fieldThree = boxBoolean(true);
            Boolean fieldFour = boxBoolean(true);
            ProtoWriter writer = ProtoWriter.create();
            if (moduleId != null) {
                writer.writeInt(1, moduleId);
            }

            if (fieldTwo != null) {
                writer.writeBool(2, fieldTwo);
            }

            if (fieldThree != null) {
                writer.writeBool(3, fieldThree);
            }

            if (fieldFour != null) {
                writer.writeBool(4, fieldFour);
            }

            dispatcher.send(11, writer.toByteArray());
        }

    }

    /**
     * The handler is removed before it is called. A later event with no new subscription is then
     * dropped, and the handler can subscribe again from inside its callback without tripping the
     * duplicate check.
     */
    public final void onTableEvent(GameResponse response, GameEvent event) {
        TableEventsHandler handler = (TableEventsHandler)this.removeHandler(TableEventsHandler.class);
        if (handler != null) {
            handler.onTableEvent(response, event);
        }

    }

    /**
     * Sends message 8 with an empty body and leaves any pending TableEventsHandler in place. When
     * inactive it does nothing.
     */
    public static void unsubscribeTableEvents() {
        GameBase.logDebug("tablesEventsUnsubscribe()");
        if (isServiceActive()) {
            dispatcher.send(8, ProtoWriter.create().toByteArray());
        }

    }

    /**
     * The caller's bytes are embedded unchanged as field 2, and requestId goes out as a 64-bit
     * field 3. Neither path gives the user any feedback.
     */
    public static void sendDataRequest(Integer tableId, byte[] message, Long requestId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            if (message != null) {
                writer.writeMessage(2, message);
            }

            if (requestId != null) {
                writer.writeLong(3, requestId.longValue());
            }

            dispatcher.send(6, writer.toByteArray());
        }

    }

    /**
     * Message 27. Does nothing when inactive.
     */
    public static void requestTablePlayers(Integer tableId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            dispatcher.send(27, writer.toByteArray());
        }

    }

    /**
     * Like the filters in requestTablesList, every option record becomes its own field 3, here in
     * message 31. A null array sends only the id.
     */
    public static void requestFilterKeys(Integer id, Record[] options) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            if (options != null) {
                for(int index = 0; index < options.length; ++index) {
                    writer.writeMessage(3, options[index].encode());
                }
            }

            dispatcher.send(31, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Encodes the StatusInfo as nested field 2. sendCreateTable and sendUpdateTableProfile use the
     * same layout and differ only in message code: 15 here, 13 and 17 there.
     */
    public static void requestFilterKeysType2(Integer id, StatusInfo status) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            if (status != null) {
                writer.writeMessage(2, status.encode());
            }

            dispatcher.send(15, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Sends only the id, as message 33. Its reply reaches onFilterParams together with the
     * tlfVersion.
     */
    public static void requestFilterParams(Integer id) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            dispatcher.send(33, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Message 13, with the same layout as requestFilterKeysType2.
     */
    public static void sendCreateTable(Integer id, StatusInfo status) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            if (status != null) {
                writer.writeMessage(2, status.encode());
            }

            dispatcher.send(13, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Message 17, with the same layout as requestFilterKeysType2.
     */
    public static void sendUpdateTableProfile(Integer id, StatusInfo status) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            if (status != null) {
                writer.writeMessage(2, status.encode());
            }

            dispatcher.send(17, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Looks through options for the first record named gametype and copies its string value into
     * TableManager.selectedGameType. It then shows a disabled matching screen and hands the
     * request, with the current tlfVersion, to the dispatcher. options must be non-null, because
     * its length is read unguarded, and every record scanned must have a non-null name.
     */
    public static void requestQuickGame(Integer moduleId, Record[] options) {
        if (isServiceActive()) {
            String key = "gametype";
            Record[] records = options;
            int count = options.length;
            Record found = null;

            int index;
            for(index = 0; index < count; ++index) {
                if (records[index].name.equals(key)) {
                    found = records[index];
                    break;
                }
            }

            // With no gametype record, the earlier selectedGameType is kept.
            if (found != null) {
                TableManager.selectedGameType = found.value.stringValue;
            }

            ScreenForm screen;
            (screen = new ScreenForm("_matchingtable")).content.setEnabled(false);
            // The matching screen is added and shown before the request is handed over, so it is
            // already up while the dispatcher works.
            Alerts.addScreen(screen, null);
            Alerts.showScreen(screen, false, 0, true);
            dispatcher.sendQuickGameRequest(moduleId, options, new Integer(TableManager.tlfVersion));
        }

    }

    /**
     * The indicator is shown only when active, but the inactive path still calls hideProgress
     * before the dialog.
     */
    public static void requestFilterKeysType3(Integer id) {
        if (isServiceActive()) {
            Alerts.showProgress(Constants.waitText, null);
            ProtoWriter writer = ProtoWriter.create();
            if (id != null) {
                writer.writeInt(1, id);
            }

            dispatcher.send(55, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Message 59. Does nothing when inactive.
     */
    public static void sendNewGame(Integer tableId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            dispatcher.send(59, writer.toByteArray());
        }

    }

    /**
     * Both the indicator and its listener are optional. With showProgress false nothing is shown,
     * and an inactive service is passed over silently. The password goes out as string field 2
     * only when non-null.
     */
    public static void sendEnterTable(Integer tableId, String password, String progressText, boolean showProgress, CommandSet listener) {
        if (showProgress) {
            Alerts.showProgress(progressText, listener);
        }

        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            if (password != null) {
                writer.writeString(2, password);
            }

            dispatcher.send(19, writer.toByteArray());
        } else if (showProgress) {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Message 21. Does nothing when inactive.
     */
    public static void sendLeaveTable(Integer tableId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            dispatcher.send(21, writer.toByteArray());
        }

    }

    /**
     * Message 23, with the seat number as field 2.
     */
    public static void sendSitDown(Integer tableId, Integer place) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            if (place != null) {
                writer.writeInt(2, place);
            }

            dispatcher.send(23, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * A null flag leaves field 3 out entirely rather than sending false.
     */
    public static void sendSeatFlag(Integer tableId, Integer place, Boolean flag) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            if (place != null) {
                writer.writeInt(2, place);
            }

            if (flag != null) {
                writer.writeBool(3, flag);
            }

            dispatcher.send(49, writer.toByteArray());
        }

    }

    /**
     * Message 25. Does nothing when inactive.
     */
    public static void sendStartGame(Integer tableId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            dispatcher.send(25, writer.toByteArray());
        }

    }

    /**
     * Field 1 is always the unsigned constant 1, so the table id moves to field 2, unlike most
     * table messages, which put the id in field 1.
     */
    public static void sendBuyIn(Integer tableId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            writer.writeUInt(1, 1);
            if (tableId != null) {
                writer.writeInt(2, tableId);
            }

            dispatcher.send(29, writer.toByteArray());
        }

    }

    /**
     * Message 39. The nick is string field 1 and the table id is field 2.
     */
    public static void sendInvite(String nick, Integer tableId) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (nick != null) {
                writer.writeString(1, nick);
            }

            if (tableId != null) {
                writer.writeInt(2, tableId);
            }

            dispatcher.send(39, writer.toByteArray());
        }

    }

    /**
     * Invitations pushed by the service go straight to TableManager with the presence value and
     * the sender's nick.
     */
    public final void onInvitationMessage(GameResponse response, int presence, String nick) {
        TableManager.onInvitationMessage(response, presence, nick);
    }

    /**
     * There is no else branch, so when the service is inactive an indicator shown here is left up
     * and no dialog appears.
     */
    public static void sendInvitationAnswer(Integer requestId, Boolean declined, String reason, boolean showProgress) {
        if (showProgress) {
            Alerts.showProgress(Constants.waitText, null);
        }

        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (requestId != null) {
                writer.writeInt(1, requestId);
            }

            if (declined != null) {
                writer.writeBool(2, declined);
            }

            if (reason != null) {
                writer.writeString(3, reason);
            }

            dispatcher.send(53, writer.toByteArray());
        }

    }

    /**
     * Message 41, with the wait indicator and module-stopped dialog pattern.
     */
    public static void sendKick(String nick, Integer value) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (nick != null) {
                writer.writeString(1, nick);
            }

            if (value != null) {
                writer.writeInt(2, value);
            }

            dispatcher.send(41, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * The module id is fixed at 9, the same value the auth request and the other module-scoped
     * messages send. The inactive path hides an indicator that this method itself never showed.
     */
    public static void requestSavedGames() {
        if (isServiceActive()) {
            Integer moduleId = new Integer(9);
            ProtoWriter writer = ProtoWriter.create();
            writer.writeInt(1, moduleId);
            dispatcher.send(35, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * After the fixed module 9, the game id goes out as a 64-bit field 2.
     */
    public static void sendLoadGame(Long gameId) {
        Alerts.showProgress(Constants.waitText, null);
        if (isServiceActive()) {
            Integer moduleId = new Integer(9);
            ProtoWriter writer = ProtoWriter.create();
            writer.writeInt(1, moduleId);
            if (gameId != null) {
                writer.writeLong(2, gameId.longValue());
            }

            dispatcher.send(37, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Registration does not need authorization, only a connected platform, an available service
     * and no PlayerOperationHandler already pending. onPlayerOperation later takes the handler
     * back and calls it.
     */
    public static void sendPlayerOperation(PlayerOperationHandler handler) {
        if (instance.registerHandler(PlayerOperationHandler.class, handler, false)) {
            Long tableId = null;
            GameBase table;
            if ((table = TableManager.getCurrentTable()) != null && table.state != null) {
                // The current table's int id is widened to a long for field 2. With no current
                // table, or a local one, field 2 is left out.
                tableId = new Long(table.state.tableId.intValue());
            }

            Integer moduleId = new Integer(9);
            ProtoWriter writer = ProtoWriter.create();
            writer.writeInt(1, moduleId);
            if (tableId != null) {
                writer.writeLong(2, tableId.longValue());
            }

            dispatcher.send(43, writer.toByteArray());
        }

    }

    /**
     * A reply that arrives with no handler pending is dropped.
     */
    public final void onPlayerOperation(GameResponse response, ChannelInfo[] channels) {
        PlayerOperationHandler handler = (PlayerOperationHandler)this.removeHandler(PlayerOperationHandler.class);
        if (handler != null) {
            handler.onPlayerOperation(response, channels);
        }

    }

    /**
     * The Record is encoded as nested field 2 of message 47.
     */
    public static void sendSessionParameter(Integer tableId, Record parameter) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeInt(1, tableId);
            }

            if (parameter != null) {
                writer.writeMessage(2, parameter.encode());
            }

            dispatcher.send(47, writer.toByteArray());
        }

    }

    /**
     * Unlike other table messages, the table id here is a Long written as a 64-bit field 1.
     */
    public static void sendTablePassword(Long tableId, String password) {
        if (isServiceActive()) {
            ProtoWriter writer = ProtoWriter.create();
            if (tableId != null) {
                writer.writeLong(1, tableId.longValue());
            }

            if (password != null) {
                writer.writeString(2, password);
            }

            dispatcher.send(51, writer.toByteArray());
        }

    }

    public final void onCreateTableResponse(GameResponse response, GameEvent event) {
        TableManager.onCreateTableResponse(response, event);
    }

    /**
     * Whatever the result code, TableManager gets the forbidden and not-started module lists, and
     * message 69 carrying module 9 is sent even when authorization failed. Only after that are
     * threads waiting in isServiceActive woken.
     */
    public final void onAuthResponse(GameResponse response, int[] forbiddenModuleIds, int[] notStartedModuleIds) {
        GameBase.logDebug("gameService auth response: result = " + response.code + " msg = " + response.message);
        if (response.code == 1) {
            this.serviceAuthorized = true;
        } else {
            this.serviceAuthorized = false;
        }

        TableManager.onRestoreTablesResponse(response, forbiddenModuleIds, notStartedModuleIds);
        Integer moduleId = new Integer(9);
        ProtoWriter writer = ProtoWriter.create();
        writer.writeInt(1, moduleId);
        dispatcher.send(69, writer.toByteArray());
        // notifyAll lets every thread blocked in isServiceActive recheck, and each then sees the
        // flag set above.
        synchronized (instance) {
            instance.notifyAll();
        }
    }

    /**
     * Hands the response to TableManager.closeAllTables and clears authorization. Later sends then
     * fail isServiceActive until an auth reply with code 1 arrives.
     */
    public final void onErrorResponse(GameResponse response) {
        TableManager.closeAllTables(response);
        this.serviceAuthorized = false;
    }

    /**
     * Forwards to onLeaveSpectatorResponse as named.
     */
    public final void onLeaveTableResponse(GameResponse response, Integer tableId) {
        TableManager.onLeaveSpectatorResponse(response, tableId);
    }

    public final void onTableList(GameResponse response, GameEvent[] events, Integer tlfVersion) {
        GameBase.logDebug("TableListResponse");
        TableManager.onGetTablesResponse(response, events, tlfVersion);
    }

    /**
     * Forwards to onSpectatorResponse.
     */
    public final void onStartGameResponse(GameResponse response, Integer tableId) {
        TableManager.onSpectatorResponse(response, tableId);
    }

    public final void onLoadGameResponse(GameResponse response) {
        TableManager.onGameLoadResponse(response);
    }

    /**
     * The saved-game blocks requested by requestSavedGames go to onGameStatesResponse.
     */
    public final void onSavedGames(GameResponse response, DataBlock[] blocks) {
        TableManager.onGameStatesResponse(response, blocks);
    }

    public final void onSitDownResponse(GameResponse response, Integer tableId, Integer place, Boolean flag) {
        TableManager.onSitDownSpectatorResponse(response, tableId, place, flag);
    }

    /**
     * Maps to onChangeSitOutResponse and passes the extra animated flag through.
     */
    public final void onSeatFlagResponse(GameResponse response, Integer tableId, Integer place, Boolean flag, Boolean animated) {
        TableManager.onChangeSitOutResponse(response, tableId, place, flag, animated);
    }

    public final void onBuyInResponse(GameResponse response, Integer tableId) {
        TableManager.onBuyInResponse(response, tableId);
    }

    public final void onEnterTableResponse(GameResponse response, GameEvent event, DataBlock block) {
        TableManager.onEnterTableResponse(response, event, block);
    }

    public final void onPlayersResult(GameResponse response, ChannelInfo[] players, Integer tableId) {
        TableManager.onPlayersUpdate(response, players, tableId);
    }

    /**
     * Only the response reaches TableManager, through onResponseError.
     */
    public final void onInvitationAnswerResponse(GameResponse response) {
        TableManager.onResponseError(response);
    }

    public final void onKickResponse(GameResponse response, String nick) {
        TableManager.onKicked(response, nick);
    }

    /**
     * onFilterKeys, onFilterKeysType2 and onFilterKeysType3 share one TableManager entry, told apart
     * only by the last argument 1, 2 or 3.
     */
    public final void onFilterKeys(ScoreData[] keys, GameResponse response) {
        TableManager.onTableFiltersResponse(keys, response, 1);
    }

    /**
     * The TableManager call takes response before params, the reverse of this method's order.
     */
    public final void onFilterParams(ScoreData[] params, GameResponse response, Integer tlfVersion) {
        TableManager.onStoreTableFilters(response, params, tlfVersion);
    }

    /**
     * The arguments are swapped as well: tableId comes first in the TableManager call.
     */
    public final void onMoveError(GameResponse response, Integer tableId) {
        TableManager.onMoveError(tableId, response);
    }

    /**
     * Same entry as onFilterKeys, told apart by the value 2.
     */
    public final void onFilterKeysType2(GameResponse response, ScoreData[] keys) {
        TableManager.onTableFiltersResponse(keys, response, 2);
    }

    public final void onUpdateTableProfileResponse(GameResponse response, GameEvent event) {
        TableManager.onUpdateTableProfileResponse(response, event);
    }

    /**
     * Hands the dispatcher back to the registry, remembers the current table id, zeroes the
     * reconnect count and cancels each pending handler with onOperationCancelled(class, true). A
     * refused registration passes false instead. The three session flags are left as they are.
     */
    public final void onServiceReset() {
        ServiceRegistry.releaseDispatcher(dispatcher);
        GameBase table;
        // lastTableId is only ever set here, from the current table, so it stays null until the
        // first reset that finds a table with info.
        if ((table = TableManager.getCurrentTable()) != null && table.state != null) {
            lastTableId = table.state.tableId;
        }

        // Any reconnect bookkeeping from before the reset is discarded.
        reconnectRequests = 0;
        synchronized (SyncLock.getLock()) {
            // The keys are walked while entries are removed from the same Hashtable. Holding
            // SyncLock keeps registerHandler and removeHandler, which take that lock, from
            // changing the table in the meantime.
            Enumeration keys = this.handlers.keys();

            while (keys.hasMoreElements()) {
                Class operationClass = (Class)keys.nextElement();
                // Java monitors are reentrant, so taking the same lock again inside the loop does
                // not block.
                synchronized (SyncLock.getLock()) {
                    // Checking again and removing before the cancel means each handler is
                    // cancelled at most once.
                    if (this.hasHandler(operationClass)) {
                        OperationHandler handler;
                        if ((handler = (OperationHandler)this.handlers.remove(operationClass)) != null) {
                            handler.onOperationCancelled(operationClass, true);
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds the dispatcher over the registry's connection with this instance as listener, then
     * registers it under id 2, the same id the availability callbacks look for.
     */
    public final void onServiceInit() {
        dispatcher = new RequestDispatcher(ServiceRegistry.getConnection(), this);
        ServiceRegistry.registerDispatcher(2, dispatcher);
    }

    /**
     * The auth request goes out here only if the service has already been reported available.
     * onServiceAvailable sends it without checking this flag, so when both events occur the
     * request can go out twice.
     */
    public final void onUserAuthenticated() {
        this.userAuthenticated = true;
        if (this.serviceAvailable) {
            GameBase.logDebug("sending auth request in game service ");
            int[] moduleIds = new int[]{9};
            sendAuthRequest(moduleIds);
        } else {
            GameBase.logError("Game Service is not available - can't send autorization");
        }

    }

    /**
     * Clears only this flag. serviceAuthorized stays as it was, but isActive still fails because
     * it needs both.
     */
    public final void onUserNotAuthenticated(int reason) {
        GameBase.logDebug("game service: user not autentificated ");
        this.userAuthenticated = false;
    }

    /**
     * Passes every in-table push event to postTableEvent unchanged, argument for argument.
     */
    public final void onGameDataEvent(int type, Integer tableId, String title, Integer value, Long longValue, GameEvent gameEvent, DataBlock dataBlock, EntryRecord[] entries, ChannelInfo player, Integer requestId, String message, int timerType, byte[] data, Long extraValue, Record record, Integer index, String notificationText) {
        TableManager.postTableEvent(type, tableId, title, value, longValue, gameEvent, dataBlock, entries, player, requestId, message, timerType, data, extraValue, record, index, notificationText);
    }

    public final void onSitDownTableResponse(GameResponse response, Integer tableId, Integer index, Boolean flag) {
        TableManager.onSitDownTableResponse(response, tableId, index, flag);
    }

    public final void onSessionParameterResponse(GameResponse response, Integer tableId, Record record) {
        TableManager.onSessionParameterResponse(response, tableId, record);
    }

    /**
     * Reacts only to service 2 and sends the auth request for module 9 straight away, whether or
     * not the user is authenticated.
     */
    public final void onServiceAvailable(int serviceId) {
        if (serviceId == 2) {
            GameBase.logDebug("Game Service becomes available");
            this.serviceAvailable = true;
            sendAuthRequest(new int[]{9});
        }

    }

    /**
     * Does not clear serviceAuthorized, so isServiceActive can still return true while the service
     * is marked unavailable.
     */
    public final void onServiceUnavailable(int serviceId) {
        if (serviceId == 2) {
            GameBase.logDebug("Game Service becomes unavailable");
            this.serviceAvailable = false;
        }

    }

    /**
     * Stops at the first id 2. A list without 2 never sets the flag back to false, and a null
     * array throws on its length.
     */
    public final void onAvailableServices(int[] serviceIds) {
        for(int index = 0; index < serviceIds.length; ++index) {
            GameBase.logDebug("availableServicesList - " + serviceIds[index]);
            if (serviceIds[index] == 2) {
                this.serviceAvailable = true;
                break;
            }
        }

    }

    public final void onTablePasswordResponse(GameResponse response, Long tableId) {
        // Forwards to onTableRemoved with the 64-bit table id.
        TableManager.onTableRemoved(response, tableId);
    }

    public final void onQuickGameResponse(GameResponse response) {
        // Only errors reach TableManager here, through onGenericError. The matching screen shown
        // in requestQuickGame is not touched.
        TableManager.onGenericError(response);
    }

    /**
     * Same entry as onFilterKeys, told apart by the value 3.
     */
    public final void onFilterKeysType3(GameResponse response, ScoreData[] keys) {
        TableManager.onTableFiltersResponse(keys, response, 3);
    }

    /**
     * The indicator is shown only on the active path. The name goes out as string field 1 of
     * message 61.
     */
    public static void requestFindPlayer(String nick) {
        if (isServiceActive()) {
            Alerts.showProgress(Constants.waitText, null);
            ProtoWriter writer = ProtoWriter.create();
            if (nick != null) {
                writer.writeString(1, nick);
            }

            dispatcher.send(61, writer.toByteArray());
        } else {
            Alerts.hideProgress();
            Alerts.showDialog("_info", "_gamemodulestopped", null, null, null, -1, -1, -14, 0);
        }

    }

    /**
     * Shows nothing when the response carries no message.
     */
    public static void showError(GameResponse response) {
        if (response.message != null) {
            Alerts.showMessage("_err", response.message, null);
        }

    }

    /**
     * Hides the indicator first. On code 1 with no events it updates any open players screen, so
     * that screen is cleared, and then shows the not-playing message filled with playerName. With
     * events it reuses screen 118 if it is registered, or else creates and adds one, then updates
     * and shows it. events must be non-null on success.
     */
    public final void onPlayersList(GameResponse response, GameEvent[] events, String playerName) {
        Alerts.hideProgress();
        PlayersListScreen screen;
        if (response.code == 1) {
            screen = (PlayersListScreen)Alerts.getScreen(118);
            if (events.length == 0) {
                if (screen != null) {
                    screen.update(events);
                }

                Alerts.showMessage("_info", Messages.get("_playerisnotplaying", new String[]{playerName}), null);
            } else {
                if (screen == null) {
                    screen = new PlayersListScreen(events, playerName);
                    Alerts.addScreen(screen, null);
                }

                screen.update(events);
                Alerts.showScreen(screen, true, Alerts.transition, true);
            }
        } else {
            showError(response);
        }

    }

    /**
     * Like sendPlayerOperation, this needs a connection and an available service but not
     * authorization. onSeatResult takes the handler back.
     */
    public static void sendSeatOperation(SeatOperationHandler handler) {
        if (instance.registerHandler(SeatOperationHandler.class, handler, false)) {
            Integer moduleId = new Integer(9);
            ProtoWriter writer = ProtoWriter.create();
            writer.writeInt(1, moduleId);
            dispatcher.send(63, writer.toByteArray());
        }

    }

    public final void onSeatResult(Integer seat) {
        SeatOperationHandler handler = (SeatOperationHandler)this.removeHandler(SeatOperationHandler.class);
        if (handler != null) {
            handler.onSeatResult(seat);
        }

    }

    /**
     * Removes a pending TableClosedHandler without calling or cancelling it.
     */
    public final void onTableClosed() {
        this.removeHandler(TableClosedHandler.class);
    }

    /**
     * Registration follows the same rules as sendSeatOperation, and the reply comes through
     * onPlayerStateEvent.
     */
    public static void sendPlayerStateOperation(PlayerStateHandler handler) {
        if (instance.registerHandler(PlayerStateHandler.class, handler, false)) {
            Integer moduleId = new Integer(9);
            ProtoWriter writer = ProtoWriter.create();
            writer.writeInt(1, moduleId);
            dispatcher.send(65, writer.toByteArray());
        }

    }

    public final void onPlayerStateEvent(ChannelInfo[] channels) {
        PlayerStateHandler handler = (PlayerStateHandler)this.removeHandler(PlayerStateHandler.class);
        if (handler != null) {
            handler.onPlayerStateEvent(channels);
        }

    }

    /**
     * Needs both authorizations; serviceAvailable is not consulted.
     */
    private static boolean isActive() {
        return instance.userAuthenticated && instance.serviceAuthorized;
    }

    /**
     * Stores the handler only if it fits operationClass, nothing of that class is pending, and the
     * required state holds. On a refusal it calls onOperationCancelled(class, false). A handler
     * that does not fit is reported to ErrorReporter and is neither stored nor told anything.
     */
    private boolean registerHandler(Class operationClass, OperationHandler handler, boolean needsAuthorization) {
        synchronized(SyncLock.getLock()) {
            // This check makes the casts in the on* callbacks sound, since each one assumes the
            // stored handler belongs to its key class.
            if (operationClass.isAssignableFrom(handler.getClass())) {
                // With needsAuthorization true, the required state is isActive(); with it false,
                // the state is a connected platform plus serviceAvailable. For example, with
                // needsAuthorization false, connected, available and nothing pending, every part
                // of the condition is false, so the handler is stored and told
                // onOperationRegistered.
                if ((!needsAuthorization || !isActive()) && (needsAuthorization || !PlatformInfo.isConnected() || !this.serviceAvailable) || this.hasHandler(operationClass)) {
                    handler.onOperationCancelled(operationClass, false);
                    return false;
                }

                this.handlers.put(operationClass, handler);
                handler.onOperationRegistered(operationClass);
                return true;
            }

            ErrorReporter.getInstance().error("Operation handler is not instance of the operation class (opCl=" + operationClass + " opHandlerClass=" + handler.getClass());
        }

        return false;
    }

    /**
     * Returns null when nothing of that class is pending, and each caller checks for null before
     * invoking.
     */
    private OperationHandler removeHandler(Class operationClass) {
        synchronized(SyncLock.getLock()) {
            return (OperationHandler)this.handlers.remove(operationClass);
        }
    }

    /**
     * Does not lock, but every caller here already holds SyncLock.
     */
    private boolean hasHandler(Class operationClass) {
        return this.handlers.containsKey(operationClass);
    }

    /**
     * Acts only on code 1, and a null response is ignored. groups must be non-null on success, and
     * a group without a type is filed as user.
     */
    public final void onUsers(GameResponse response, Group[] groups) {
        if (response != null && response.code == 1) {
            for(int index = 0; index < groups.length; ++index) {
                String type;
                if ((type = groups[index].type) == null) {
                    type = "user";
                }

                UserPresence.update(type, groups[index].data);
            }
        }

    }
}
