package unnamed;

/**
 * A place at a table: who sits there, the player's state and clocks as the board screen shows them.
 */
public final class Seat
{
    /**
     * Place number, 1 or 2
     */
    public int placeNumber;

    /**
     * Player sitting here, null while the place is free
     */
    public Player player;

    public String name = "";

    /**
     * 1 idle, 2 in the running party
     */
    public int state = 1;

    public boolean timerRunning;
    public long lastTick;

    /**
     * 1 normal time, 2 extra time, 4 and 5 additional time steps
     */
    public int timerType;

    public long normalTime;
    public long extraTime;
    public long firstAdditionalTime;
    public long secondAdditionalTime;

    /**
     * Time left to wait for this player
     */
    public long waitTimeLeft;

    public Object lastAction;

    public boolean highlighted;
    public boolean ready;
    public String statusText;
    public int connectionState;
    public int role;
    public boolean sittingOut;
    public boolean pendingSitOut;
    public int current;
    public int previous;

    public Seat(int placeNumber)
    {
        this.placeNumber = placeNumber;
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    public final void setPartyTime(long time)
    {
        extraTime = time;
    }

    public final void setMoveTime(long time)
    {
        normalTime = time;
    }

    public final void setRematchTimeout(long time)
    {
        waitTimeLeft = time;
    }
}
