package unnamed;

/**
 * Receives the game-service replies and events that RequestDispatcher decodes, one callback per
 * kind (the envelope field number is given). GameServiceManager implements it.
 */
public interface MessageListener {
    /** 2: authorization result and the module ids in sub-fields 2 and 3. */
    void onAuthResponse(GameResponse response, int[] first, int[] second);

    /** 4: service status; response is null when absent. */
    void onErrorResponse(GameResponse response);

    /** 5: table or game event. */
    void onGameDataEvent(int type, Integer tableId, String name, Integer seat, Long time, GameEvent event, DataBlock block, EntryRecord[] entries, ChannelInfo channel, Integer count, String text, int code, byte[] data, Long stamp, Record record, Integer extra, String note);

    /** 7 */
    void onIdResponse(GameResponse response, Integer id);

    /** 10: table list. */
    void onTableList(GameResponse response, GameEvent[] events, Integer count);

    /** 12 */
    void onTableEvent(GameResponse response, GameEvent event);

    /** 14 */
    void onGameEvent(GameResponse response, GameEvent event);

    /** 16 */
    void onScoreList(GameResponse response, ScoreData[] scores);

    /** 18 */
    void onSeResult(GameResponse response, GameEvent event);

    /** 20: enter table. */
    void onGameRoomEvent(GameResponse response, GameEvent event, DataBlock block);

    /** 22 */
    void onResultWithId(GameResponse response, Integer id);

    /** 24 */
    void onFlaggedResult(GameResponse response, Integer first, Integer second, Boolean flag);

    /** 26 */
    void onTableResult(GameResponse response, Integer id);

    /** 28: players of a table. */
    void onPlayersResult(GameResponse response, ChannelInfo[] channels, Integer count);

    /** 30 */
    void onIdResult(GameResponse response, Integer id);

    /** 32 */
    void onScores(ScoreData[] scores, GameResponse response);

    /** 34 */
    void onScoresWithId(ScoreData[] scores, GameResponse response, Integer id);

    /** 36 */
    void onRoomList(GameResponse response, DataBlock[] blocks);

    /** 38 */
    void onCloseResponse(GameResponse response);

    /** 40 */
    void onInvitationMessage(GameResponse response, int code, String text);

    /** 42 */
    void onStringResponse(GameResponse response, String text);

    /** 44 */
    void onPlayerOperation(GameResponse response, ChannelInfo[] channels);

    /** 46 */
    void onFlaggedResponse(GameResponse response, Integer first, Integer second, Boolean flag);

    /** 48: session parameter. */
    void onTableInfoResult(GameResponse response, Integer id, Record record);

    /** 50 */
    void onDoubleFlaggedResult(GameResponse response, Integer first, Integer second, Boolean flag, Boolean otherFlag);

    /** 52 */
    void onLongResult(GameResponse response, Long value);

    /** 54 */
    void onUnsubscribeResponse(GameResponse response);

    /** 56 */
    void onScoreListAlt(GameResponse response, ScoreData[] scores);

    /** 58 */
    void onErrorResponseLocal(GameResponse response);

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
