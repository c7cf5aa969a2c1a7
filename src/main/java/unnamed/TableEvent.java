package unnamed;

/**
 * One event for TableManager's queue: a game-service event (field 5) or a reply turned into an
 * event. Types below zero and 30 are made by TableManager itself.
 */
public final class TableEvent {
    public int type;
    public Integer tableId;
    public Integer value;
    public Boolean flag;
    public Boolean flag1;
    public Boolean flag2;
    public Integer index;
    public GameEvent gameEvent;
    public GameEvent[] gameEvents;
    public DataBlock dataBlock;
    public DataBlock[] dataBlocks;
    public GameResponse response;
    public String title;
    public ChannelInfo player;
    public EntryRecord[] actions;
    public byte[] data;
    public Integer requestId;
    public String message;
    public int timerType;
    public Long longValue;
    public Long extraValue;
    public Record record;
    public String notificationText;
}
