/*
 * Keeps a static registry of open game tables: a Vector of GameBase objects, a current index and
 * locally assigned ids. It also turns server responses into UI work. Most on...Response callbacks
 * treat code 1 as success and show an error for any other code. On success they either act at once
 * or build a TableEvent and append it to a FIFO queue guarded by a lock on the queue itself.
 * processQueuedEvents removes one event per call, and only after setQueueReady has run; it handles
 * some types here and passes the rest to the matching table's handleEvent. init must run first
 * because it creates every vector and the filter map. saveOpenedTables, collectOpenedTables and
 * restoreOpenedTables carry server table ids across a module stop or a reconnect.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.TextField;

/**
 * This class manages all tables that opened at the certain moment.
 */
public final class TableManager {

    /**
     * Version of the stored table list filters. init replaces it with the stored value, or -1 if
     * nothing is stored. The tables and store-filters responses replace it with the server's value
     * and persist it. getTableListFilters appends stored filters only when the stored version
     * equals this field.
     */
    public static int tlfVersion=1; 
    /**
     * Read only when selectedGameType is "command": 513 adds a playernick filter, 515 adds a
     * gamestarted filter, and any other value adds nothing.
     */
    public static int teamGameListType;  
    
    /**
     * Game type.
     */
    public static String selectedGameType = "jagmoney";
    
    /**
     * Array of opened games.
     */
    private static Vector tables;
    /** List of table ids that user that try to enter (by double click in the list) or just entered. */
    public static Vector enteringTableIds;
    /** Current opened game */
    private static int currentGameIndex, nextLocalId;
    /**
     * FIFO of TableEvents, filled by queueTableEvent and drained one event at a time by
     * processQueuedEvents; both sides lock on this vector.
     */
    private static Vector eventQueue;
    /**
     * Set to true by setQueueReady, which init calls; nothing shown sets it back, and while it is
     * false processQueuedEvents returns without removing anything.
     */
    private static boolean queueReady;

    /**
     * Resets all registry and queue state, so calling it again drops every open table. Local ids
     * restart at 1, which gives a first table screen id of 4097. MatchOptionsMenu is constructed
     * only for what its constructor does, and the instance is discarded.
     */
    public static void init() {
        tables = new Vector();
        enteringTableIds = new Vector();
        eventQueue = new Vector();
        currentGameIndex = 0;
        nextLocalId = 1;
        setQueueReady();
        tableFilters = new Hashtable();
        // With no stored value this yields -1, while getTableListFilters reads a default of 0. So
        // stored filters stay ignored until a server version has been written.
        tlfVersion = Storage.readInt(Constants.STORAGE_TABLES, "1.0.0", "tlfversion", -1);
        // initialize mode handlers
        new MatchOptionsMenu();
    }

    /**
     * When the event names a server table that is already open, the freshly built table takes over
     * that table's localId and vector slot, so its screen id (4096 + localId) stays the same.
     * Otherwise it gets the next localId and is appended. Example: with localIds 1 and 2 open and
     * nextLocalId 3, a new table gets localId 3 at index 2. A repeat event for the table at index
     * 0 replaces it and keeps localId 1.
     */
    public static GameBase createOrUpdateTable(GameEvent event, DataBlock dataBlock) {
        int localId = -1;
        GameBase affectedTable = null;
        int affectedTableIndex = 0;
        if (event != null && event.tableId != null) {
            affectedTable = findTableByGameId(event.tableId.intValue());
            if (affectedTable != null) {
                localId = affectedTable.localId;
                affectedTableIndex = tables.indexOf(affectedTable);
            }
        }
        // The UI always builds a new GameBase, even for an update; the old instance is only
        // overwritten in the vector.
        TableUi ui = (TableUi)Alerts.getTableUi();
        GameBase table = ui.createTable(event, dataBlock);
        if (localId == -1) {
            table.localId = nextLocalId++;
            tables.addElement(table);
        } else {
            table.localId = localId;
            tables.setElementAt(table, affectedTableIndex);
        }
        // The game id is set only when the data block carries an id; otherwise setGameId is not
        // called.
        if (dataBlock != null && dataBlock.id != null) {
            table.setGameId(dataBlock.id.longValue());
        }
        // The new or updated table becomes current: a new one was appended, an updated one stays at
        // its old position.
        setCurrentGame(tables.indexOf(table));
        return table;
    }

    /**
     * Gets current game opened.
     * @return Instance of {@link GameBase GameBase}
     */
    public static GameBase getCurrentTable() {
        // Returns null before init or when no table is open.
        if (tables == null || tables.size() == 0) {
            return null;
        }
        // getTableAt also guards the index, so an index left at -1 after the last removal gives
        // null.
        return getTableAt(currentGameIndex);
    }

    /**
     * Makes specified table current one.
     * @param index is the table index.
     */
    public static void setCurrentGame(int index) {
        GameBase.logDebug("TableManager.setCurrentGame(" + index + ")");
        // Out-of-range values are ignored without error, including the -1 that indexOf returns for
        // an absent table, and the current table stays as it was.
        if (index >= 0 && index < tables.size()) {
            TableManager.currentGameIndex = index;
        }
    }

    /**
     * Removes table from the list.
     * @param game instance of {@link GameBase GameBase}
     * @return true, if table was successfully removed from the tables list
     */
    public static boolean removeTable(GameBase game) {
        GameBase.logDebug("removing table " + game);
        // removeElement drops the first element equal to game. The index is only clamped to the
        // new end: with three tables and current index 2, removing any one leaves index 1. When a
        // table before the current one is removed, the index is not shifted, so it then refers to
        // the table that followed.
        if (tables.removeElement(game)) {
            if (currentGameIndex > tables.size() - 1) {
                currentGameIndex = tables.size() - 1;
            }
            return true;
        }
        return false;
    }

    public static boolean isJagMoneyOrChips() {
        return (selectedGameType.equals("jagmoney")
                || selectedGameType.equals("chips"));
    }

    /**
     * Receives answer for sit down spectator request.
     *
     * @param result
     *         instance of {@link GameResponse GameResponse}
     * @param tableId
     *            id of the table.
     * @param place
     *            the place taken, passed to the queued event
     * @param flag
     *            flag passed to the queued event
     */
    public static void onSitDownSpectatorResponse(GameResponse result,
            Integer tableId, Integer place, Boolean flag) {

        // Progress is hidden first, so it is gone on both the failure and the success path.
        Alerts.hideProgress();

        // tableId must be non-null, since it is unboxed; the table may be null if it is not open
        // here.
        GameBase table = findTableByGameId(tableId.intValue());

        // Code 1 is success. Code 30 shows the table error dialog, where table may be null. Any
        // other failure is reported, and a table still open gets a user status if it has none.
        // Re-entering the same monitor twice is allowed in Java.
        if (result.code != 1) {
            synchronized (SyncLock.getLock()) {
                if(result.code == 30) {
                    synchronized (SyncLock.getLock()) {
                        showTableErrorDialog(result.message, table);
                    }
                    return;
                }
            }
            TableUi.showResponseError(result, null, null);
            // Only an open table that still lacks a user status gets one initialised.
            if (table != null && table.state.userStatus == null) {
                table.initUserStatus();
            }
            return;
        }
        
        GameBase.logDebug("sitDownSpectatorResponse: table = " + table);
        // Success is not applied here. Event -1 is queued with the place in value and the flag in
        // flag1. processQueuedEvents has no case for -1, so the default branch hands it to the
        // table's handleEvent, provided the table is still open when the event is dequeued.
        TableEvent event = new TableEvent();
        event.type = -1;
        event.tableId = tableId;
        event.value = place;
        event.flag1 = flag;
        queueTableEvent(event);

    }

    /**
     * On failure, the local seat change is rolled back: the seat at myPlace gets its previous
     * value again and the screen is redrawn, and then the error is shown. On success, event -10 is
     * queued with type in value, flag in flag1 and isAnimated in flag2, and later dispatched to
     * the table by default.
     */
    public static void onChangeSitOutResponse(GameResponse result,
            Integer tableId, Integer type, Boolean flag, Boolean isAnimated) {
        Alerts.hideProgress();
        GameBase table = findTableByGameId(tableId.intValue());
        if (result.code != 1) {
            if (table != null) {
                // getSeat may return null, for example when myPlace names no seat; then nothing is
                // rolled back.
                Seat seat = table.getSeat(table.myPlace);
                if (seat != null) {
                    seat.current = seat.previous;
                    table.screen.updateSeat(seat.previous, seat.current);
                }
            }
            synchronized (SyncLock.getLock()) {
                TableUi.showResponseError(result, "_errsitdownspectator", null);
            }
            return;
        }
        GameBase.logDebug("changeSitOutResponse: table = " + table);
        TableEvent event = new TableEvent();
        event.type = -10;
        event.tableId = tableId;
        event.value = type;
        event.flag1 = flag;
        event.flag2 = isAnimated;
        queueTableEvent(event);

    }

    /**
     * Finds the table with specified server game id
     * @param gameId is the server game id
     * @return Found instance of {@link GameBase GameBase}
     *         or null if not found
     */
    public static GameBase findTableByGameId(int gameId) {
        // A linear scan that returns the first table whose state.tableId equals gameId. Tables
        // without state or without a tableId are skipped. Returns null when nothing matches.
        for (int i = 0; i < tables.size(); i++) {
            GameBase table = getTableAt(i);
            if (table.state != null && table.state.tableId != null
                    && table.state.tableId.intValue() == gameId) {
                return table;
            }
        }
        return null;
    }
    /**
     * Finds the table with specified local id
     * @param localId is the local table id
     * @return Found instance of {@link GameBase GameBase}
     *         or null if not found
     */
    public static GameBase findTableByLocalId(int localId) {
        // A linear scan comparing the locally assigned id; returns the first match, or null.
        GameBase table;
        for (int i = 0; i < tables.size(); i++) {
            table = getTableAt(i);
            if (table.localId == localId) {
                return table;
            }
        }
        return null;
    }

    public static void onEnterTableResponse(GameResponse response,
            GameEvent event, DataBlock dataBlock) {
        // contains compares Integer values by equals. When the table id is listed in
        // enteringTableIds, the reply is dropped and a leave is sent instead.
        // onLeaveSpectatorResponse later removes that id and ignores its own reply.
        if (event != null && enteringTableIds.contains(event.tableId)) {
            GameBase.logDebug("SKIP ENTERING to the table " + event.tableId);
            GameServiceManager.sendLeaveTable(event.tableId);
            return;
        }
        if (response.code != 1) {
            Alerts.hideProgress();
            String extra = response.message;
            // During a reconnect, a failed entry still completes one pending request, so the count
            // can reach zero; the _rectabledel key is appended to the message.
            if (GameServiceManager.hasReconnectRequests()) {
                GameServiceManager.completeReconnectRequest();
                extra += "\n_rectabledel";
            }
            TableUi.showResponseError(response, null, extra);
            return;
        }
        // construct event
        TableEvent tableEvent = new TableEvent();
        // The table is not built here: event -8 carries the GameEvent and DataBlock to
        // processQueuedEvents, which enters the table there.
        tableEvent.type = -8;
        tableEvent.gameEvent = event;
        tableEvent.dataBlock = dataBlock;
        queueTableEvent(tableEvent);
    }

    /**
     * Copies every argument into a new TableEvent and queues it. type selects the branch in
     * processQueuedEvents, and any type without its own case goes to the table named by tableId.
     * flag, flag1 and flag2 are not set here.
     */
    public static void postTableEvent(int type, Integer tableId, String title, Integer value,
            Long longValue, GameEvent gameEvent, DataBlock dataBlock, EntryRecord[] actions,
            ChannelInfo player, Integer requestId, String message, int timerType, byte[] data,
            Long extraValue, Record record, Integer index, String notificationText) {
        TableEvent event = new TableEvent();
        event.type = type;
        event.tableId = tableId;
        event.title = title;
        event.player = player;
        event.value = value;
        event.dataBlock = dataBlock;
        event.actions = actions;
        event.data = data;
        event.requestId = requestId;
        event.message = message;
        event.timerType = timerType;
        event.longValue = longValue;
        event.gameEvent = gameEvent;
        event.extraValue = extraValue;
        event.record = record;
        event.index = index;
        event.notificationText = notificationText;
        queueTableEvent(event);
    }

    public static void onMoveError(Integer tableId, GameResponse response) {
        // Only a move error with a table id leads to a report and recovery; otherwise the call
        // does nothing.
        if (tableId != null) {
            GameBase.logError("Move error #" + response.code + ": "
                    + response.message);
            generateExceptionReport(tableId);
        }
    }

    /**
     * Writes the last error's text through ReportWriter, closes the current table screen and then
     * asks to enter the table again with the _recovergame text. With no current table,
     * getCurrentTableScreenId gives -1.
     */
    public static void generateExceptionReport(Integer tableId) {
        StringBuffer report = new StringBuffer();
        report.append("======= Exception auto generation =======\n");
        ErrorInfo lastError = ErrorReporter.getLastError();
        //  Exception Info
        report.append(lastError.toString());
        ReportWriter.write(report.toString());
        //  Close current view
        Alerts.showScreen(getCurrentTableScreenId(), true);
        //  Recover
        GameServiceManager.sendEnterTable(tableId, "", "_recovergame", true,
                null);
    }

    /**
     * Receives answer for buy-in request. On success removes the pending
     * buy-in event from the table queue and passes a buy-in event to the table.
     * 
     * @param result
     *            {@link GameResponse GameResponse}
     * @param tableId
     *            id of the table we are seated to
     */
    public static void onBuyInResponse(GameResponse result, Integer tableId) {
        if (result.code != 1) {
            TableUi.showResponseError(result, null, null);
            return;
        }
        // remove BUY_IN event from queue
        GameBase table = null;
        if (tableId != null) {
            table = findTableByGameId(tableId.intValue());
            if (table != null) {
                Vector tableQueue = table.queue;
                // The table's own queue is locked while it is scanned, so the index used for
                // removal stays valid. Only the first type 34 event is removed; the break also
                // avoids the element skip that would follow removeElementAt shifting later
                // elements left.
                synchronized (tableQueue) {
                    for (int i = 0; i < tableQueue.size(); i++) {
                        TableEvent queuedEvent = (TableEvent) tableQueue
                                .elementAt(i);
                        if (queuedEvent.type
                                == 34) {
                            tableQueue.removeElementAt(i);
                            GameBase.logDebug("Removing REQUEST_BUYIN from queue by index "
                                    + i);
                            //  Quit loop - we've found not processed BUYIN event
                            break;
                        }
                    }
                }
                // Event -2 is handed straight to the table's handleEvent on the calling thread,
                // not through the manager's queue.
                TableEvent event = new TableEvent();
                event.type = -2;
                event.tableId = tableId;
                table.handleEvent(event);
            }
        }
    }

    /**
     * Receives players array update.
     * 
     * @param response
     *            {@link GameResponse GameResponse}
     * @param players
     *            contains update to be inserted
     * @param tableId
     *            id of the table
     */
    public static void onPlayersUpdate(GameResponse response,
            ChannelInfo[] players, Integer tableId) {
        // Failures and null table ids are ignored without any dialog.
        if (response.code != 1 || tableId == null) {
            return;
        }
        GameBase table = findTableByGameId(tableId.intValue());
        if (table != null) {
            // players must be non-null; the array is copied into a new Vector in its original
            // order.
            Vector infos = new Vector(players.length);
            for (int i = 0; i < players.length; i++) {
                infos.addElement(players[i]);
            }
            table.setPlayers(infos);
        }
    }

    /**
     * Passes the spectator response to the table.
     * 
     * @param result
     *            is server result
     * @param tableId
     *            is server game table id
     */
    public static void onSpectatorResponse(GameResponse result, Integer tableId) {
        // No code check is made: the response, whether success or failure, travels in event -6 to
        // the table, and it is dropped if the table is not open.
        TableEvent event = new TableEvent();
        event.type = -6;
        event.response = result;
        event.tableId = tableId;
        GameBase table = null;
        if (tableId != null) {
            table = findTableByGameId(tableId.intValue());
        }
        if (table != null) {
            table.handleEvent(event);
        }
    }

    /**
     * Maps an Integer pendingFilterKey to the ScoreData[] keys received for it; init and
     * saveOpenedTables replace it with an empty map.
     */
    private static Hashtable tableFilters;
    /**
     * Set by setPendingFilterKey; onTableFiltersResponse files the next cacheable keys under this
     * value.
     */
    private static int pendingFilterKey;

    /**
     * Params from the last successful store-filters response; saveOpenedTables clears it.
     */
    public static ScoreData[] tableFilterParams;

    /**
     * Builds the request filters in a fixed order: gametype, the optional team filter, the
     * selected tab, then stored filters. The type codes passed to Record match the switch below: 3
     * carries stringValue and 4 carries boolValue.
     */
    public static Record[] getTableListFilters() {
        Vector filters = new Vector();
        ParamMessage param = new ParamMessage();
        param.stringValue = selectedGameType;
        filters.addElement(new Record("gametype", param,
                3, null, null));

        GameBase.logDebug("getTableListFilter: selectedGameType = " + selectedGameType
                + " teamGameListType = " + teamGameListType);
        // Only the "command" game type adds a team filter, and only for teamGameListType 513 or
        // 515.
        if (selectedGameType.equals("command")) {
            switch (teamGameListType) {
            case 513:
                ParamMessage nickParam = new ParamMessage();
                nickParam.stringValue = UserPresence.getNick();
                filters.addElement(new Record("playernick", nickParam,
                        3, null, null));
                break;
            case 515:
                ParamMessage startedParam = new ParamMessage();
                startedParam.boolValue = new Boolean(true);
                filters.addElement(new Record("gamestarted", startedParam,
                        4, null, null));
                break;
            }
        }
        FilterTabs filterTabs = ((TableUi) Alerts.getTableUi()).getFilterTabs();
        // The stored tab index has to be valid for filterTabs.values, filterTabs.types and
        // filterTabs.names, or elementAt throws.
        int tabIndex = Storage.readInt(Constants.STORAGE_SELECTION,
                "1.0.0", "tabselectedindex", 0);
        GameBase.logDebug("===========> getTablesFilter: tabIndex = " + tabIndex);
        // With no filter tabs, no tab filter is added and the stored index is not used.
        if (filterTabs != null) {
            filterTabs.selected = filterTabs.values.elementAt(tabIndex);
            ParamMessage tabParam = new ParamMessage();
            // The tab's type code decides which ParamMessage field receives the selected value: 1
            // Long, 2 Integer, 3 String, 4 Boolean. The cast must match the stored object. Any
            // other code still adds a record, with an empty param.
            switch (filterTabs.types[tabIndex]) {
            case 1:
                tabParam.longValue = (Long) filterTabs.selected;
                break;
            case 2:
                tabParam.intValue = (Integer) filterTabs.selected;
                break;
            case 3:
                tabParam.stringValue = (String) filterTabs.selected;
                break;
            case 4:
                tabParam.boolValue = ((Boolean) filterTabs.selected);
                break;
            }
            filters.addElement(new Record(filterTabs.names[tabIndex], tabParam, 
                    filterTabs.types[tabIndex],
                    null, 
                    null));
        }
        // Stored filters are appended only when the persisted version equals tlfVersion. When
        // nothing is stored the read gives 0, and after init tlfVersion is -1, so they are
        // skipped.
        if (Storage.readInt(Constants.STORAGE_TABLES, "1.0.0", "tlfversion",
                0) == tlfVersion) {
            // The key depends on the game type, for example "keys_jagmoney", so each type keeps
            // its own stored filters.
            byte[] storedBytes = Storage.readBytes(Constants.STORAGE_TABLES, "1.0.0", getFilterStorageKey());
            if (storedBytes != null) {  
                StoredFilters storedFilters = new StoredFilters();
                // A parse failure is logged and not rethrown, and the loop below then runs on
                // whatever records the parser left.
                try {
                    storedFilters.parse(storedBytes);
                }
                catch (IOException e) {
                    GameBase.logError("getTablesFilter(): can't decode filter!");
                    e.printStackTrace();
                }
                for (int i = 0; i < storedFilters.records.length; i++) {
                    filters.addElement(storedFilters.records[i]);
                }
            }
        }
        // Copies the filters into an array in insertion order, so gametype is always element 0.
        Record[] filtersList = new Record[filters.size()];
        for (int i = 0; i < filters.size(); i++) {
            filtersList[i] = (Record) filters.elementAt(i);
        }
        return filtersList;
    }

    public static void onTableFiltersResponse(ScoreData[] keys,
            GameResponse result, int filterListType) {
        // Progress is hidden on both error paths. Code 30 opens the table error dialog with no
        // table, and any other failure gets the generic error dialog.
        if (result.code != 1) {
            Alerts.hideProgress();
            if(result.code!=30) {
                TableUi.showResponseError(result, null, null);
                return;
            }
            if(result.code==30) {
                synchronized (SyncLock.getLock()) {
                    showTableErrorDialog(result.message, null);
                }
                return;
            }
        }
        // Keys for list types 2 and 3 are never cached. Other keys are stored under
        // pendingFilterKey and replace any earlier entry for the same key.
        if (filterListType != 2
                && filterListType != 3) {
            tableFilters.put(new Integer(pendingFilterKey), keys);
        }
        Alerts.hideProgress();
        // A guest who receives no keys gets requestQuickGame with module 9 and an empty filter list
        // instead of the filter screen.
        if (keys.length == 0 && UserPresence.isGuest()) {
            GameServiceManager.requestQuickGame(new Integer(9), new Record[] {});
            return;
        }
        // Reached for every success other than a guest with no keys.
        TableUi.showFilters(keys, filterListType);
    }

    /**
     * On success, keeps the params, updates and persists tlfVersion when the server sends one,
     * then lets TableUi store the filters. The persisted version is what getTableListFilters
     * compares against.
     */
    public static void onStoreTableFilters(GameResponse result, ScoreData[] params, Integer tlFiltersVersion) {
        if (result.code != 1) {
            Alerts.hideProgress();
            TableUi.showResponseError(result, null, null);
            return;
        }
        tableFilterParams = params;
        GameBase.logDebug(">>> Store table filters params...");
        if(tlFiltersVersion!=null) {
            tlfVersion = tlFiltersVersion.intValue();
            Storage.writeInt(Constants.STORAGE_TABLES, "1.0.0", "tlfversion",tlfVersion);
        }
        TableUi.storeFilters(params);
        Alerts.hideProgress();
    }

    /**
     * Storage key for stored filters; it follows selectedGameType, so changing the type switches
     * to a different entry.
     */
    public static String getFilterStorageKey() {
        return "keys_" + selectedGameType;
    }
    
    /**
     * Table screen ids are 4096 + localId; for example localId 3 gives 4099. Returns -1 with no
     * current table. getTableScreenId uses the same formula.
     */
    public static int getCurrentTableScreenId() {
        if(getCurrentTable()==null) {
            return -1;
        }
        return 4096 + getCurrentTable().localId;
    }
    /**
     * For iteration through opened tables list from outside table manager.
     * Should work starting from 0 to less than result of .size() call.
     * 
     */
    public static Vector getTables() {
        return tables;
    }

    /**
     * Out-of-range indexes give null instead of an exception.
     */
    public static GameBase getTableAt(int index) {
        if (index < 0 || index >= tables.size()) {
            return null;
        }
        return (GameBase) tables.elementAt(index);
    }

    /**
     * Matches by reference identity of the table's screen object, not by equals.
     */
    public static GameBase findTableByView(GameScreen gameView) {
        GameBase table = null;
        for (int i = 0; i < tables.size(); i++) {
            table = (GameBase) tables.elementAt(i);
            if (table.screen == gameView) {
                return table;
            }
        }
        return null;
    }

    /**
     * Failure code 22 shows its error with the "_info" title; other codes use "_err". On success,
     * presence code 0 shows nothing, 1 uses _invmsgtext, and any other code uses _invmsgtextoff,
     * with the inviter's nick as the message parameter.
     */
    public static void onInvitationMessage(GameResponse response,
            int inviterPresenceCode, String inviterFullNickLocalized) {
        Alerts.hideProgress();
        if (response.code != 1) {
            String titleKey = "_err";
            if (response.code == 22) {
                titleKey = "_info";
            }
            TableUi.showResponseError(response, titleKey, null);
            return;
        }
        String invitationText;
        if (inviterPresenceCode == 0) {
            // do nothing
            invitationText = null;
        } else
        {
            if (inviterPresenceCode == 1) {
                invitationText = Messages.get("_invmsgtext",
                        new String[] {inviterFullNickLocalized
                        });
            } else {
                invitationText = Messages.get("_invmsgtextoff",
                        new String[] {inviterFullNickLocalized
                        });
            }
            synchronized (SyncLock.getLock()) {
                Toaster.showMessage(invitationText);
            }
        }
    }
    
    /**
     * Handles at most one event per call, so the caller must call it repeatedly to drain the
     * queue. The event is removed before it is handled, so an exception while handling means it is
     * not retried.
     */
    public static void processQueuedEvents() {
        if (!queueReady) return;
        TableEvent event = dequeueTableEvent();
        if (event == null) return; 
        GameBase.logDebug("===========> TableManager event: " + event.type);
        switch (event.type) {
        case -8: {
                GameBase.logDebug("==================================> comeUpSpectatorResponse");
                // Screen 101 is shown before the UI builds the table from the queued GameEvent and
                // DataBlock.
                Alerts.showScreen(101, false);
                TableUi ui = (TableUi)Alerts.getTableUi();
                GameBase table = ui.enterTable(event.gameEvent, event.dataBlock);
                GameBase.logDebug("---------------------------------> initUserStatus()");
                // Only a seated table with no place and no user status gets one initialised.
                if (table.isSeated()
                    && table.myPlace == -1
                    && table.state.userStatus == null) {
                    table.initUserStatus();
                }
                // The sit-out flag follows the event's autoJoin value, and is false when the event
                // has none.
                Boolean autoJoin = event.gameEvent.autoJoin;
                if (autoJoin != null) {
                    table.isSitOut = autoJoin;
                } else {
                    table.isSitOut = false;
                }
                // The password is kept only for "protected" tables; collectOpenedTables later
                // resends it when entering the table again.
                String access = SettingsReader.getSetting(event.gameEvent.settings, "access");
                if (access != null) {
                    if (access.equals("protected")) {
                        table.password = SettingsReader.getSetting(event.gameEvent.settings, "password");
                    }
                }
                // Fills the game type from the entered table only when it is null.
                if (selectedGameType == null) {
                    selectedGameType = table.getGameType();
                }
                // During reconnect, each entered table completes one pending request. Once the
                // last request completes, the table whose server game id equals getLastTableId()
                // is opened. Until then each table opens as it arrives.
                if (GameServiceManager.hasReconnectRequests()) {
                    GameServiceManager.completeReconnectRequest();
                    //  Quit Loading screen if there is no more requests
                    if (!GameServiceManager.hasReconnectRequests()) {
                        //  Show last visited table
                        Integer lastTableId = GameServiceManager.getLastTableId();
                        if (lastTableId != null) {
                            GameBase lastTable = findTableByGameId(lastTableId.intValue());
                            if (lastTable != null) {
                                // inhibitOpen is lowered only around this showScreen call and is
                                // raised again right after.
                                lastTable.screen.inhibitOpen = false;
                                Alerts.showScreen(lastTable.screen, true, 16, false);
                                lastTable.screen.inhibitOpen = true;
                            } else {
                                GameBase.logError("Last played table not found: "
                                        + lastTableId);
                            }
                        } else {
                            GameBase.logError("Last played table hash code is null");
                        }
                    } else {
                        table.screen.inhibitOpen = false;
                        Alerts.showScreen(table.screen, true, 16, false);
                    }
                } else {
                    //  Regularly show newly created table
                    Alerts.showScreen(table.screen, true, 16,false);
                }
                // Progress is hidden after whichever screen switch ran, in every branch.
                Alerts.hideProgress();
                // The condition unboxes resume, which is safe because null is checked first.
                if(table.state.resume != null && table.state.resume) {
                    // resumeId must be non-null whenever resume is true, since it is unboxed here.
                    table.screen.resume(true, table.state.resumeId.longValue());
                }
                break;
            }
        case -7:
        {
            GameLoadScreen screen = (GameLoadScreen)Alerts.getScreen(106);
            if (screen != null) {
                screen.update(event.dataBlocks);
            }
            break;
        }
        // Queued by onCreateTableResponse; this only shows screen 101.
        case -5:
            Alerts.showScreen(101, false);
            break;
        // Queued by onGetTablesResponse with the tables from the response.
        case -4:
            TableListScreen.refreshTables(event.gameEvents);
            break;
        case -3:
            { 
                // Queued by onLeaveSpectatorResponse. While reconnect requests are pending the
                // table is kept, not destroyed. Example: a guest with one open table leaves it, so
                // hadTables is true, the list becomes empty, and the lobby opens.
                GameBase table = findTableByGameId(event.tableId.intValue());
                GameBase.logDebug("leaveSpectatorResponse(): table = " + table);
                if (!GameServiceManager.hasReconnectRequests()) {
                    // hadTables is true when the list had tables before the removal. A guest is sent to
                    // the lobby only when this leave emptied a non-empty list.
                    boolean hadTables = !tables.isEmpty();
                    destroyTable(table);
                    if (UserPresence.isGuest()
                            && (tables.isEmpty()
                                && hadTables)) {
                        Navigator.openLobby(null);
                    }
                }
                break;
            }
        case 2:
            // The table is looked up by server id; destroyTable ignores a null result.
            destroyTable(findTableByGameId(event.tableId.intValue()));
            break;
        case 21:
        case 37: {
            // When invitations are not allowed and the table is not a team table, the request is
            // declined at once with the _invdeclinenotallowed key. Otherwise open notifications
            // are dismissed and the dialog is shown. Only the disallowed case reads
            // gameEvent.settings here.
            boolean invitationAllowed = Constants.isInvitationsAllowed();
            if (!invitationAllowed && !SettingsReader.isTeamTable(event.gameEvent.settings)) {
                GameServiceManager.sendInvitationAnswer(event.requestId, Boolean.TRUE, "_invdeclinenotallowed", false);
            } else {
                Notifications.dismiss();
                showInvitationDialog(event.gameEvent, event.title, event.message, event.requestId);
            }
            break; 
        }
        case 40: {
            // The list screen events below all look up screen 8 and do nothing when it has not
            // been created.
            Integer serverId = event.tableId;
            GameEvent profile = event.gameEvent;
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onGameEvent(serverId, profile);
            }
            break;
        }
        case 41: {
            Integer serverId = event.tableId;
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onTableRemoved(serverId);
            }
            break;
        }
        case 42: {
            Integer tableId = event.tableId;
            // value must be non-null here, since it is unboxed before the screen check.
            int playersCount = event.value.intValue();
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onPlayerJoined(tableId);
            }
            break;
        }
        case 43: {
            Integer tableId = event.tableId;
            int playersCount = event.value.intValue();
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onPlayerLeft(tableId);
            }
            break;
        }
        case 44: {
            Integer tableId = event.tableId;
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onStarted(tableId);
            }
            break;
        }
        case 45: {
            Integer tableId = event.tableId;
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onFinished(tableId);
            }
            break;
        }
        case 46: {
            Integer tableId = event.tableId;
            String newTitle = event.title;
            TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
            if (listScreen != null) {
                listScreen.onTitleChanged(tableId, newTitle);
            }
            break;
        }
        case 48: {
        	// Guests get a different message, a single register button with id 3, and -14 instead
        	// of -11 as the last layout argument; others get no buttons.
        	Alerts.hideProgress();
        	String message = UserPresence.isGuest() ? "_quickgamenotfoundforguest" : "_quickgamenotfound";
        	String[] buttons = null;
        	int[] ids = null;
        	if (UserPresence.isGuest()) {
        		buttons = new String[] {"_doregister"};
        		ids = new int[] {3};
        	}
            Alerts.showDialog("_info",
            		message,
            		buttons,
            		ids,
                    new QuickGameHandler(),
                    1,
                    2,
                    UserPresence.isGuest() ? -14 : -11,
                    0);
            break;
        }
        
        case 49:
        case 50: {
            // tableId must be non-null, since it is unboxed for the dialog handler.
            showOrdinaryGameNotification(event.notificationText, event.tableId.intValue());
            break;
        }

        case 32: {
            Alerts.showDialog("_info",
                    "_gamemodulestarted",
                    null,
                    null,
                    new GameModuleStartedHandler(),
                    -1,
                    -1,
                    -14,
                    0);
            break;
        }
        case 33: {
            Alerts.showDialog("_info",
                    "_gamemodulestopped",
                    null,
                    null,
                    new GameModuleStoppedHandler(),
                    -1,
                    -1,
                    -14,
                    0);
            
            // Beyond the dialog, a stop snapshots the open table ids and clears the list screen
            // and filter caches; the tables themselves are not closed here.
            saveOpenedTables();
            
            break;
        }
        case 36:
            Alerts.hideProgress();
            
            // Builds a masked input (the MIDP TextField.PASSWORD constraint), wraps it in a
            // PasswordForm that carries the server game id, registers the form and shows it.
            Integer serverGameId = event.tableId;
            
            InputField passwordField =  new  InputField("");
            
            passwordField.setEnabled(true);
            passwordField.setVisibleFlag(true);
            passwordField.setAlign(17);
            passwordField.setConstraints(TextField.PASSWORD);
            passwordField.setTitle("_eterpass");
                                    
            PasswordForm passwordForm = 
                new PasswordForm(352, 
                                  374, 
                                  "_eterpass", 
                                  passwordField, 
                                  serverGameId);
                        
            // The layout mode is set before the form's layout is attached and laid out.
            Navigator.setLayoutMode(-11);

            ItemGroup layout = new ItemGroup();
            layout.setPadding(10, 5, 10, 5);
            layout.add(passwordField);
            // The form is attached as screen 107, the same id shown just below.
            passwordForm.attach(layout, "_eterpass", 107, -11, false);
            passwordForm.layoutItems();
            layout.getLayoutConfig().setVisibleFlag(true);
            Alerts.addScreen(passwordForm, passwordForm.getView());
            Alerts.showScreen(107, false, 16, true);
            
            break;
        default:
            // Events without a table id, or for a table that is no longer open, are dropped here.
            dispatchTableEvent(event);
            break;
        }
    }

    /**
     * The text is built from message keys. Team tables add the team description and
     * event.description; other tables add describeInvitation and the optional message. Six buttons
     * get ids 1 to 6 in label order. The first two keep their default style and the four decline
     * variants get the Config font. The choice goes to an InvitationResultHandler holding
     * requestId.
     */
    private static void showInvitationDialog(GameEvent event, String inviterDisplayName,
            String message, Integer requestId) {
        StringBuffer text = new StringBuffer();
        boolean teamTable = false;
        if (event != null) {
            teamTable =
                SettingsReader.isTeamTable(event.settings);
        }
        if (inviterDisplayName != null) {
            text.append(inviterDisplayName);
            text.append(teamTable ? " _invreqmsgstartteam "  
                    : " _invreqmsgstart");
        } else {
            text.append("_invreqsystemmsgstart");
        }
        if (event != null) {
            if (teamTable) {
                text.append(((TableUi)Alerts.getTableUi()).describeTeamInvitation(event)); 
                text.append("\n" + event.description);                       
                text.append('\n');
            } else {
                text.append(((TableUi)Alerts.getTableUi()).describeInvitation(event));                           
                if (message != null) {
                    text.append(message);
                    text.append('\n');
                }
            }
        } else {
            text.append("\n");
        }
        text.append("_invreqmsgend");
        InvitationResultHandler resultHandler =  new InvitationResultHandler(requestId);
        final String[] labels = new String[] {
                "_yes", "_no", "_invdeclinebusy", "_invdeclinealreadyplaying", "_invdeclinegottago", "_invdeclinemaybelater"
        };
        final int[] ids = new int[] {
                1, 2, 3, 4, 5, 6
        };
        ButtonItem[] invitationButtons = new ButtonItem[labels.length];
        for (int bi = 0; bi < invitationButtons.length; bi++) {
            ButtonLabel currentBtnText = new ButtonLabel(labels[bi]);
            currentBtnText.fontId = 9796;
            if (bi >= 2) {
                currentBtnText.setStyle(Config.getFont());
            }
            ButtonItem currentBtn = new ButtonItem();
            currentBtn.setId(ids[bi]);
            currentBtn.attach(currentBtnText, -1, -2, true);
            invitationButtons[bi] = currentBtn;
        }
        DialogScreen dialog = Alerts.createDialog("_invinfidialogcaption",
                text.toString(),
                invitationButtons,
                resultHandler,
                1,
                2,
                -10);
        dialog.setAlign(3);
        dialog.timeout = 600000;
        dialog.delay = 1000l; 
        Alerts.showScreen(dialog, false, 16, true);

    }

    /**
     * Users tagged GoldVip get an error report and no dialog. Vip users get buttons 8 and 9, and
     * everyone else gets 7 and 9. The dialog handler receives tableId.
     */
    private static void showOrdinaryGameNotification(String message, int tableId) {
        String[] labels = null;
        int[] ids = null;

        if (UserPresence.hasTag("GoldVip")) {
            ErrorReporter.getLastError().report("Ordinary game notification should " +
                    "not be shown to gold vip!");
            return;
        } else {
            if (UserPresence.hasTag("Vip")) {
                labels = new String[] {
                        "_buygoldvip", "_playjm"
                };
                ids = new int[] {
                    8, 9
                };
            } else {
                labels = new String[] {
                    "_buyvip", "_playjm"
                };
                ids = new int[] {
                    7, 9
                };
            }
        }
        ButtonItem[] ordinaryGameDialogButtons = new ButtonItem[labels.length];
        for (int bi = 0; bi < ordinaryGameDialogButtons.length; bi++) {
            ButtonLabel currentBtnText = new ButtonLabel(labels[bi]);
            currentBtnText.fontId = 9796;
            currentBtnText.setStyle(Config.getFont());
            ButtonItem currentBtn = new ButtonItem();
            currentBtn.setId(ids[bi]);
            currentBtn.attach(currentBtnText, -1, -2, true);
            ordinaryGameDialogButtons[bi] = currentBtn;
        }
        DialogScreen dialog = Alerts.createDialog(null, 
                message, 
                ordinaryGameDialogButtons,
                new OrdinaryGameHandler(tableId),
                -1,
                -1,
                -14);
        dialog.content.setSpacing(5);
        dialog.setAlign(3);
        dialog.timeout = 600000;
        dialog.delay = 1000l; 
        Alerts.showScreen(dialog, false, 16, true);
    }

    /**
     * Server ids saved by saveOpenedTables; restoreOpenedTables consumes them and sets this back
     * to null.
     */
    private static Vector openedTableIds; 
    // Currently spectated table ID
    private static Integer currentTableId;
    /**
     * Sends an enter request for each saved id with an empty password and no wait text, then drops
     * the list, so a second call does nothing.
     */
    private static void restoreOpenedTables() {
        if (openedTableIds != null) {
            for (int i = 0; i < openedTableIds.size(); i++) {
                Integer id = (Integer) openedTableIds.elementAt(i);
                GameBase.logDebug("try come up to table with id " + id);
                GameServiceManager.sendEnterTable(id, "", null, false, null);
            }
            openedTableIds = null;
        }
    }
    
    /**
     * The local variable shadows the field of the same name. Ids and the current id are recorded
     * only when at least one table is open. The list screen and filter caches are cleared even
     * when none is. Tables are not removed here; closeAllTables destroys them afterwards.
     */
    private static void saveOpenedTables() {
        
        Vector tables = TableManager.tables;
        
        if (tables != null && tables.size() > 0) {
            openedTableIds = new Vector(tables.size());
            for (int i = 0; i < tables.size(); i++) {
                GameBase table = (GameBase) tables.elementAt(i);
                openedTableIds.addElement(table.state.tableId);
                GameBase.logDebug("handleGameModuleStopping(): stored table "
                        + table.state.tableId);
            }
            currentTableId = getCurrentTable().state.tableId;
            GameBase.logDebug("saveOpenedTables(): current table = " + currentTableId);
        }
        
        TableListScreen listScreen = (TableListScreen)Alerts.getScreen(8);
        if (listScreen != null) {
            listScreen.clearTables();
        }
        
        tableFilters = new Hashtable();
        tableFilterParams = null;
        
    }
    
    /**
     * A null table is ignored. Otherwise the table is removed from the registry and its screen is
     * closed by id.
     */
    private static void destroyTable(GameBase game) {
        GameBase.logDebug("destroyTable(): table = " + game);

        if (game == null) return;

        TableManager.removeTable(game);
        Alerts.showScreen(game.screen.getId(), true);
    }

    /**
     * Events with no table id, or for a table that is not open, are dropped.
     */
    private static void dispatchTableEvent(TableEvent event) {
        if (event.tableId != null) {
            GameBase table = findTableByGameId(event.tableId.intValue());
            if (table != null) {
                table.handleEvent(event);
            }
        }
    }
    
    /**
     * Appends under the queue's lock, so callbacks on other threads can queue safely while
     * processQueuedEvents drains.
     */
    private static void queueTableEvent(TableEvent event) {
        synchronized (eventQueue) {
            eventQueue.addElement(event);
        }
    }

    /**
     * The whole read-and-remove runs under the lock. removeElement drops the first equal element,
     * which is the one just read, so events leave in arrival order.
     */
    private static TableEvent dequeueTableEvent() {
        synchronized (eventQueue) {
            if (eventQueue.size() == 0) {
                return null;
            }
            TableEvent event = (TableEvent) eventQueue.firstElement();
            eventQueue.removeElement(event);
            return event;
        }
    }

    public static void onUpdateTableProfileResponse(GameResponse response,
            GameEvent profile) {
        GameBase.logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        GameBase.logDebug(" PROFILE Updated ");
        GameBase.logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        
        // Progress is hidden and screen 101 shown before the code is checked, so this happens on
        // both outcomes.
        Alerts.hideProgress();
        Alerts.showScreen(101, true);
        if (response.code != 1) {
            TableUi.showResponseError(response, null, null);
            return;
        }
        // profile.tableId must be non-null; on success the matching table reloads its state from
        // the profile.
        GameBase table = findTableByGameId(profile.tableId.intValue());
        if (table != null) {
            table.reloadState(profile);
            return;
        }
        GameBase.logError("handleUpdateTableProfileResponse(): Can't find table for profile updating!");
    }

    public static void onGameStatesResponse(GameResponse result,
            DataBlock[] dataBlocks) {
        if (result.code != 1) {
            TableUi.showResponseError(result, null, null);
            return;
        }
        TableEvent event = new TableEvent();
        // Consumed by case -7, which updates load screen 106.
        event.type = -7;
        event.dataBlocks = dataBlocks;
        queueTableEvent(event);
    }

    public static void onGameLoadResponse(GameResponse response) {
        if (response.code != 1) {
            Alerts.hideProgress();
            TableUi.showResponseError(response, null, "_errgameload\n"
                    + response.message);
            return;
        }
        // Screen 106 is the load screen that later -7 events update.
        Alerts.showScreen(106, false);
    }

    public static void onKicked(GameResponse result, String kicked) {
        Alerts.hideProgress();
        if (result.code != 1) {
            String titleKey = "_err";
            // Failure code 25 is shown with the "_info" title instead of "_err".
            if (result.code == 25) {
                titleKey = "_info";
            }
            TableUi.showResponseError(result, titleKey, null);
            return;
        }
        Toaster.showKicked(kicked + " _kicked");
    }

    public static void onLeaveSpectatorResponse(GameResponse response, Integer tableId) {
        // If the id was in enteringTableIds, it is removed and the reply is ignored whatever its
        // code. This pairs with the leave sent by onEnterTableResponse.
        if(enteringTableIds.removeElement(tableId))
            return;
        if (response.code != 1) {
            TableUi.showResponseError(response, null, null);
            return;
        }
        // construct event
        TableEvent event = new TableEvent();
        event.type = -3;
        event.tableId = tableId;
        queueTableEvent(event);
    }

    public static void onRestoreTablesResponse(GameResponse result,
            int[] forbiddenModuleIds, int[] notStartedModuleIds) {
        if (result.code != 1) {
            TableUi.showResponseError(result, null, null);
            return;
        }
        // Restoration stops if module 9 is listed as forbidden (logged as an error) or as not
        // started (logged as debug).
        if (forbiddenModuleIds != null) {
            //  Forbidden module found in list?
            for (int i = 0; i < forbiddenModuleIds.length; i++) {
                if (forbiddenModuleIds[i] == 9) {
                    GameBase.logError("Can't restore tables on player authorization: "
                            + "gameModuleId = " + 9 + " is forbidden");
                    return;
                }
            }
        }
        if (notStartedModuleIds != null) {
            for (int i = 0; i < notStartedModuleIds.length; i++) {
                if (notStartedModuleIds[i] == 9) {
                    GameBase.logDebug("Can't restore tables on player authorization: "
                            + "gameModuleId = " + 9 + " is not started");
                    return;
                }
            }
        }
        // The currently open tables are re-requested first, then any ids saved by
        // saveOpenedTables.
        collectOpenedTables();
        restoreOpenedTables();
    }

    /**
     * Counts one reconnect request per table with state before any enter is sent, so the full
     * count is in place when replies arrive. Example: with two such tables and no prior requests
     * the count becomes 2, and the second -8 reply brings it to zero and opens the last visited
     * table. Tables without a stored password are entered with "".
     */
    private static void collectOpenedTables() {
        Vector ids = new Vector();
        Hashtable passwords = new Hashtable();
        for (int i = 0; i < tables.size(); i++) {
            GameBase table = getTableAt(i);
            if (table.state != null) {
                ids.addElement(table.state.tableId);
                if (table.password != null) {
                    passwords.put(table.state.tableId, table.password);
                }
                GameServiceManager.increaseReconnectRequests();
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            Integer serverId = (Integer) ids.elementAt(i);
            String password = (String) passwords.get(serverId);
            if (password == null) {
                password = ""; // No access, no password 
            }
            GameServiceManager.sendEnterTable(serverId, password, null, false, null);
        }
    }


    /**
     * An error result is shown with the "_info" title, but closing continues. The open ids are
     * saved first. The loop runs backwards because destroyTable removes from the vector; a forward
     * loop would skip tables.
     */
    public static void closeAllTables(GameResponse result) {
        if (result != null && result.code != 1) {
            TableUi.showResponseError(result, "_info", null);
        }
        saveOpenedTables();
        for (int i = tables.size() - 1; i >= 0; i--) {
            GameBase game = getTableAt(i);
            //  Close current view
            destroyTable(game);
        }

        Alerts.closeAll();
    }

    public static void onGetTablesResponse(GameResponse result,
            GameEvent[] responseTables, Integer tlFiltersVersion) {
        if (result.code != 1) {
            TableUi.showResponseError(result, null, null);
            return;
        }
        TableEvent event = new TableEvent();
        event.type = -4;
        event.gameEvents = responseTables;
        // Any version the server sends replaces tlfVersion and is persisted before the list
        // refresh is queued.
        if (tlFiltersVersion != null) {
            tlfVersion = tlFiltersVersion.intValue();            
            Storage.writeInt(Constants.STORAGE_TABLES, "1.0.0", "tlfversion",tlfVersion);
        }
        queueTableEvent(event);
    }


    public static void onCreateTableResponse(GameResponse result, GameEvent event) {
        if (result.code != 1) {
            Alerts.hideProgress();
            TableUi.showResponseError(result, "_errcreatetable", null);
            return;
        }
        TableEvent tableEvent = new TableEvent();
        // Consumed by case -5, which shows screen 101.
        tableEvent.type = -5;
        tableEvent.gameEvent = event;
        queueTableEvent(tableEvent);
    }

    public static void onSitDownTableResponse(GameResponse result,
            Integer tableId, Integer index, Boolean flag) {
        // Screen 109 is shown and progress hidden before the code is checked. Code 30 opens the
        // table error dialog for the table if it is open, and otherwise with null. On success,
        // event -9 with index and flag is queued and later dispatched to the table.
        Alerts.showScreen(109, false);
        Alerts.hideProgress();
        if (result.code != 1) {

            if(result.code==30) {
                synchronized (SyncLock.getLock()) {
                    showTableErrorDialog(result.message, findTableByGameId(tableId.intValue()));
                }
                return;
            }
            
            TableUi.showResponseError(result, null, null);
            return;
        }
        TableEvent event = new TableEvent();
        event.type = -9;
        event.tableId = tableId;
        event.index = index;
        event.flag = flag;
        queueTableEvent(event);
    }

    /**
     * A single button with id 1; TableErrorHandler receives the table, which may be null.
     */
    private static void showTableErrorDialog(String message, GameBase table) {
        
        Alerts.showDialog("_err",
                message, 
                new String[] {
            "_cshdsk"
                },
        new int[] {
            1
        },
                new TableErrorHandler(table),
                -1,
                -1,
                -14, 0);
    }

    public static void onSessionParameterResponse(GameResponse result, final Integer tableId,
            final Record parameter) {
        if(result.code != 1) {
            TableUi.showResponseError(result, null, null);
            return;
        }
        // Event type 30 is dispatched to the table at once, not queued.
        final TableEvent event = new TableEvent();
        event.type = 30;
        event.tableId = tableId;
        event.record = parameter;
        dispatchTableEvent(event);
    }

    /**
     * Must be set before the filter response arrives, because that response files its keys under
     * this value.
     */
    public static void setPendingFilterKey(int key) {
        pendingFilterKey = key;
    }

    public static void onTableRemoved(GameResponse response, Long tableId) {
        Alerts.hideProgress();
        // The error is shown, but the -11 event still goes to the table with the response. The
        // long id is narrowed to int, which keeps only its low 32 bits.
        if(response.code != 1) {
            TableUi.showResponseError(response, null, null);
        }
        final TableEvent event = new TableEvent();
        event.type = -11;
        event.tableId = new Integer((int)tableId.longValue());
        event.response = response;
        dispatchTableEvent(event);
    }

    /**
     * Package-private; init calls it, and until it runs processQueuedEvents does nothing.
     */
    static void setQueueReady() {
        GameBase.logDebug("TM.setQueueReady: " + true);
        queueReady = true;
    }

    public static void onResponseError(GameResponse result) {

        // Progress is always hidden; codes 1 and 24 produce no dialog.
        Alerts.hideProgress();
        if (result.code != 1
                && result.code != 24) {
            TableUi.showResponseError(result, null, null);
        }
    }

    public static void onGenericError(GameResponse result) {
        // Progress is hidden only on failure, unlike onResponseError.
        if (result.code != 1) {
            Alerts.hideProgress();
            TableUi.showResponseError(result, null, null);
        }
    }
    
    /**
     * ev.tableId must be non-null, since it is unboxed; a null event is ignored.
     */
    public static void notifyTable(GameEvent ev) {
        if(ev != null) {
            // an open table is shown as it is (its open guard lowered for the user's choice, as
            // the restore does); another one is entered
            GameBase open = findTableByGameId(ev.tableId.intValue());
            if (open != null) {
                // The earlier guard value is put back afterwards. The table is made current before
                // its screen is shown.
                boolean inhibit = open.screen.inhibitOpen;
                open.screen.inhibitOpen = false;
                setCurrentGame(tables.indexOf(open));
                Alerts.showScreen(open.screen, true, 16, false);
                open.screen.inhibitOpen = inhibit;
                return;
            }
            showTableDialog(ev.tableId);
        }
    }
    
    /**
     * The holder's long id is narrowed to int, and an enter request is always sent, without
     * checking for an open table.
     */
    public static void notifyTableFromProfile(TableHolder holder) {
        if(holder != null) {
            showTableDialog(new Integer((int)holder.tableId.longValue()));
        }
    }
    
    /**
     * Sends an enter request with an empty password and the wait text; the cancel handler receives
     * the table id.
     */
    private static void showTableDialog(Integer tableId) {
        TableDialogHandler cancelHandler = new TableDialogHandler(tableId); 
        GameServiceManager.sendEnterTable(tableId,
                "",
                Constants.waitText,
                true,
                cancelHandler);
    }

    /**
     * Uses the same 4096 + localId formula as getCurrentTableScreenId, and gives -1 when the table
     * is not open.
     */
    static int getTableScreenId(int gameId) {
        GameBase table = findTableByGameId(gameId);
        return table == null ? -1 : (4096 + table.localId);
    }

    /**
     * Only re-enters ids saved by saveOpenedTables. It does not collect open tables or raise the
     * reconnect request count.
     */
    static void restoreTablesAfterConnect() {
        restoreOpenedTables();
    }

    /**
     * Leaves the table (request 21); the reply comes to onLeaveSpectatorResponse.
     */
    public static void leave(Integer tableId) {
        GameServiceManager.sendLeaveTable(tableId);
    }
}
