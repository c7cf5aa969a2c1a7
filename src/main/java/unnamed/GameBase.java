package unnamed;

import java.util.Vector;

/**
 * A table: its server profile, its places, the game mode, the players' clocks, and the events
 * TableManager hands to it, which reach the game's hooks in order from its frame tick.
 */
public abstract class GameBase
{
    /**
     * Local table number, given by TableManager
     */
    public int localId;

    /**
     * Profile of a server table (its id, parameters and players); null for a local table
     */
    public GameEvent state;

    /**
     * Board screen of the table
     */
    public GameScreen screen;

    /**
     * Places of the table (Seat), numbered from 1
     */
    public Vector seats;

    /**
     * Table events waiting for the game
     */
    public Vector queue = new Vector();

    /**
     * Players at the table (ChannelInfo)
     */
    public Vector players;

    /**
     * Place number of the local user, -1 while watching
     */
    public int myPlace = -1;

    /**
     * Index of the place chosen to sit down, -1 if none
     */
    public int selectedPlaceIdx = -1;

    /**
     * 1 choosing a place, 2 no place free, 3 seated
     */
    public int seatState;

    /**
     * Local game mode: 1 against the computer, 2 two players on one device
     */
    public int gameMode;

    public int viewMode;

    public boolean startupDone;

    public long requestId;

    public long partyTime;
    public long moveTime;
    public long waitTimeTotal;

    public EntryRecord[] gameResults;

    public String password;
    public boolean isSitOut;
    public String ratingLabel = "";
    public String currency = "";

    protected GameBase(int seatCount, GameEvent ev)
    {
        if (ev != null && ev.tableId != null)
        {
            state = ev;
        }

        seats = new Vector(seatCount);
        for (int i = 1; i <= seatCount; i++)
        {
            seats.addElement(new Seat(i));
        }
    }

    public static void logDebug(String message)
    {
        System.out.println(message);
    }

    public static void logError(String message)
    {
        System.err.println(message);
    }

    public final boolean isServerTable()
    {
        return state != null;
    }

    public final boolean isBotGame()
    {
        return !isServerTable() && gameMode == 1;
    }

    public final boolean isHotseat()
    {
        return !isServerTable() && gameMode == 2;
    }

    public final boolean isSeated()
    {
        return myPlace != -1;
    }

    public final boolean isSpectator()
    {
        return myPlace == -1;
    }

    public final boolean canCapitulate()
    {
        return isSeated();
    }

    public final boolean canAutoFlip()
    {
        return isSeated();
    }

    public final boolean canShowResults()
    {
        return Alerts.isActive(screen);
    }

    public abstract boolean isActive();

    public final Seat getSeat(int place)
    {
        for (int i = 0; i < seats.size(); i++)
        {
            Seat seat = (Seat)seats.elementAt(i);
            if (seat.placeNumber == place)
            {
                return seat;
            }
        }
        return null;
    }

    public final int getFreePlaceCount()
    {
        // a seated player takes no other place
        if (isSeated())
        {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < seats.size(); i++)
        {
            if (((Seat)seats.elementAt(i)).player == null)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * @return index of the first free place, or -1
     */
    public final int findFreePlace()
    {
        for (int i = 0; i < seats.size(); i++)
        {
            if (((Seat)seats.elementAt(i)).player == null)
            {
                return i;
            }
        }
        return -1;
    }

    public void onSeatsChanged()
    {
        if (screen != null)
        {
            screen.refresh();
        }
    }

    public final void setGameId(long id)
    {
        requestId = id;
    }

    public final String getGameType()
    {
        return SettingsReader.getStakeType(state.settings);
    }

    public final void initUserStatus()
    {
        state.userStatus = new Integer(seatState);
    }

    public final void setPlayers(Vector players)
    {
        this.players = players;
    }

    public void reloadState(GameEvent config)
    {
        state = config;
    }

    public final void refreshBuyIn()
    {
        GameServiceManager.sendBuyIn(state.tableId);
    }

    /**
     * Asks the server for the chosen place (request 23); the reply comes to
     * TableManager.onSitDownSpectatorResponse
     */
    public final void takeSelectedPlace()
    {
        GameServiceManager.sendSitDown(state.tableId, new Integer(((Seat)seats.elementAt(selectedPlaceIdx)).placeNumber));
    }

    /**
     * Closes the table: a server table is left, a local one is dropped
     */
    public final void finish(boolean close)
    {
        if (isServerTable())
        {
            TableManager.leave(state.tableId);
        }
        else
        {
            TableManager.removeTable(this);
        }
    }

    /**
     * Results of the last game for a player, from the "win"/"rake" result parameters
     */
    public final int[] getWinnings(Player player)
    {
        return new int[] { readResult(player, "win").intValue(), readResult(player, "rake").intValue() };
    }

    /**
     * Rating and its change for a player, or null if the results have none
     */
    public final int[] getRatingChange(Player player)
    {
        Integer rating = readResult(player, "rating");
        Integer change = readResult(player, "ratingchange");
        if (rating == null || change == null)
        {
            return null;
        }
        return new int[] { rating.intValue(), change.intValue() };
    }

    private Integer readResult(Player player, String key)
    {
        for (int i = 0; gameResults != null && i < gameResults.length; i++)
        {
            if (gameResults[i].name.equals(player.name))
            {
                return SettingsReader.readInteger(gameResults[i].params, key);
            }
        }
        return null;
    }

    /**
     * Starts or stops the clocks of the places that have a clock set
     */
    final void setClockRunning(boolean running)
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < seats.size(); i++)
        {
            Seat place = (Seat)seats.elementAt(i);
            place.timerRunning = running && place.timerType != 0;
            place.lastTick = now;
        }
    }

    final void stopClocks()
    {
        setClockRunning(false);
    }

    /**
     * Queues a table event; the game takes them in order from its frame tick
     */
    public final void handleEvent(TableEvent event)
    {
        synchronized (queue)
        {
            queue.addElement(event);
        }
    }

    final TableEvent nextQueuedEvent()
    {
        synchronized (queue)
        {
            if (queue.size() == 0)
            {
                return null;
            }
            TableEvent event = (TableEvent)queue.elementAt(0);
            queue.removeElementAt(0);
            return event;
        }
    }

    /**
     * Hands a table event to the game. Types: 3 party start (gameEvent the table's profile with
     * its players, dataBlock the party's state), 4 game data (data, sent by the place in value),
     * 5 a player sat down (place index, player), 6 a player stood up (place index), 7 game over
     * (actions), 8 new game (actions), 9 clock of a place (index, timerType, longValue normal time,
     * extraValue extra time), 30 session parameter (record); replies: -1 the local user sat down
     * (place value), -6 status (response), -10 the local user's ready or sit-out flag was taken.
     */
    final void runQueuedEvent(TableEvent event)
    {
        try
        {
            Seat place;
            switch (event.type)
            {
                case 3:
                    state = event.gameEvent;
                    onPartyStart(event);
                    startParty();
                    break;
                case 4:
                    handleMessage(event.data, event.value.intValue());
                    break;
                case 5:
                    place = getSeat(event.index.intValue());
                    place.name = event.player.name;
                    place.player = new Player(place.placeNumber, (byte)(place.placeNumber - 1), false);
                    place.player.name = place.name;
                    if (place.placeNumber != myPlace)
                    {
                        onSpectatorSat(place);
                    }
                    onSeatsChanged();
                    break;
                case 6:
                    place = getSeat(event.index.intValue());
                    place.name = "";
                    place.player = null;
                    checkSeatRefresh();
                    onSeatsChanged();
                    break;
                case 7:
                    onGameOver(event.actions);
                    break;
                case 8:
                    onNewGame(event.actions);
                    break;
                case 9:
                    for (int i = 0; i < seats.size(); i++)
                    {
                        ((Seat)seats.elementAt(i)).timerType = 0;
                    }
                    place = getSeat(event.index.intValue());
                    place.timerType = event.timerType;
                    place.normalTime = event.longValue.longValue();
                    place.extraTime = event.extraValue.longValue();
                    setClockRunning(true);
                    break;
                case 30:
                    onSessionParameterChanged(event.record);
                    break;
                case -1:
                    place = getSeat(event.value.intValue());
                    if (place.player == null)
                    {
                        place.player = new Player(place.placeNumber, (byte)(place.placeNumber - 1), false);
                    }
                    onSitDown(place);
                    break;
                case -6:
                    onStatusChanged(event.response);
                    break;
                case -10:
                    onSeatsChanged();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            logError("Error handling table event " + event.type + ": " + e.toString());
            e.printStackTrace();
        }
    }

    public abstract void onPartyStart(TableEvent event);

    public abstract void startParty();

    public abstract void handleMessage(byte[] data, int player) throws ProtoException;

    public abstract void onSitDown(Seat place);

    public abstract void onSpectatorSat(Seat place);

    public abstract void checkSeatRefresh();

    public abstract void onGameOver(EntryRecord[] results);

    public abstract void onNewGame(EntryRecord[] winners);

    public abstract void onSessionParameterChanged(Record parameter);

    public abstract void onStatusChanged(GameResponse response);
}
