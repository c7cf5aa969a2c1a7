package unnamed;

/**
 * Receives the game-service replies and events that RequestDispatcher decodes, one callback per
 * kind (the envelope field number is given). GameServiceManager implements it.
 */
public interface MessageListener {
    /** 2: authorization result and the module ids in sub-fields 2 and 3. */
    void onAuthResponse(GameResponse response, int[] forbiddenModuleIds, int[] notStartedModuleIds);

    /** 4: service status; response is null when absent. */
    void onErrorResponse(GameResponse response);

    /** 5: table or game event. */
    void onGameDataEvent(int type, Integer tableId, String title, Integer value, Long longValue, GameEvent gameEvent, DataBlock dataBlock, EntryRecord[] entries, ChannelInfo player, Integer requestId, String message, int timerType, byte[] data, Long extraValue, Record record, Integer index, String notificationText);

    /** 7 */
    void onMoveError(GameResponse response, Integer tableId);

    /** 10: table list. */
    void onTableList(GameResponse response, GameEvent[] events, Integer tlfVersion);

    /** 12 */
    void onTableEvent(GameResponse response, GameEvent event);

    /** 14 */
    void onCreateTableResponse(GameResponse response, GameEvent event);

    /** 16 */
    void onFilterKeysType2(GameResponse response, ScoreData[] keys);

    /** 18 */
    void onUpdateTableProfileResponse(GameResponse response, GameEvent event);

    /** 20: enter table. */
    void onEnterTableResponse(GameResponse response, GameEvent event, DataBlock block);

    /** 22 */
    void onLeaveTableResponse(GameResponse response, Integer tableId);

    /** 24 */
    void onSitDownResponse(GameResponse response, Integer tableId, Integer place, Boolean flag);

    /** 26 */
    void onStartGameResponse(GameResponse response, Integer tableId);

    /** 28: players of a table. */
    void onPlayersResult(GameResponse response, ChannelInfo[] players, Integer tableId);

    /** 30 */
    void onBuyInResponse(GameResponse response, Integer tableId);

    /** 32 */
    void onFilterKeys(ScoreData[] keys, GameResponse response);

    /** 34 */
    void onFilterParams(ScoreData[] params, GameResponse response, Integer tlfVersion);

    /** 36 */
    void onSavedGames(GameResponse response, DataBlock[] blocks);

    /** 38 */
    void onLoadGameResponse(GameResponse response);

    /** 40 */
    void onInvitationMessage(GameResponse response, int presence, String nick);

    /** 42 */
    void onKickResponse(GameResponse response, String nick);

    /** 44 */
    void onPlayerOperation(GameResponse response, ChannelInfo[] channels);

    /** 46 */
    void onSitDownTableResponse(GameResponse response, Integer tableId, Integer index, Boolean flag);

    /** 48: session parameter. */
    void onSessionParameterResponse(GameResponse response, Integer tableId, Record record);

    /** 50 */
    void onSeatFlagResponse(GameResponse response, Integer tableId, Integer place, Boolean flag, Boolean animated);

    /** 52 */
    void onTablePasswordResponse(GameResponse response, Long tableId);

    /** 54 */
    void onInvitationAnswerResponse(GameResponse response);

    /** 56 */
    void onFilterKeysType3(GameResponse response, ScoreData[] keys);

    /** 58 */
    void onQuickGameResponse(GameResponse response);

    /** 62 */
    void onPlayersList(GameResponse response, GameEvent[] events, String playerName);

    /** 64 */
    void onSeatResult(Integer seat);

    /** 66 */
    void onPlayerStateEvent(ChannelInfo[] channels);

    /** 68 */
    void onTableClosed();

    /** 70: user presence groups. */
    void onUsers(GameResponse response, Group[] groups);
}
