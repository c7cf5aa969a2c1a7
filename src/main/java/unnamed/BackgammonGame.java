/*
 * Runs one two-player game of the NardsEngine or ClassicEngine type as a bot game, a hotseat game
 * or a server table. handleMessage decodes every MoveMessage, whether it came from the server or
 * from the local loopback in sendMove, and updates dice, move history, cube and board phase.
 * update is called with the elapsed milliseconds on each frame; it ticks seat clocks on server
 * tables, runs queued events, and acts on the board phase: it waits out dice, picks the side to
 * move, animates moves through processEnemyMove and shows results. saveState and restoreState
 * encode and decode the whole position as a DataBlock. The autoroll and automove flags live in
 * Storage and, on server tables, in player session parameters.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The class is registered as the board's listener in onPartyStart and restoreState, so phase
 * changes made anywhere come back through onPhaseChanged.
 */
public final class BackgammonGame extends GameBase implements GameListener
{
    /**
     * These two keys are used both as Storage keys and as session parameter names, so restoreState
     * and onSessionParameterChanged find the flags by comparing names with these constants.
     */
    static final String AUTOROLL = "autoroll";
    static final String AUTOMOVE = "automove";

    /**
     * Flag indicating that the game was restored from a saved state
     */
    public boolean restoredGame;

    /**
     * Flag indicating auto roll dice
     */
    public boolean autoRoll;

    /**
     * Flag indicating auto move checkers
     */
    public boolean autoMove;

    /**
     * Requested AutoMove setting, applied when the current turn allows it
     */
    public boolean autoMoveSetting;

    public boolean autoRollSetting;

    /**
     * Flag indicating need to confirm move
     */
    public boolean confirmMove;

    /**
     * Flag indicating enabled animation
     */
    public boolean animation;

    /**
     * Auto flip setting
     */
    public boolean autoFlip;

    /**
     * Flag indicating that the double confirmation dialog is to be shown
     */
    private boolean doubleOfferPending = false;

    /**
     * Enable doubling
     */
    public boolean doublingEnabled = true;

    /**
     * Skip single tick for 1st roll
     */
    private boolean skipTick;

    /**
     * Recomputed from GameLogic.hasSingleOutcome after every roll that has moves, and
     * isAutoMoveActive requires it as well as autoMove. Automove therefore acts only on rolls
     * where that check returned true.
     */
    private boolean autoMoveReady = false;

    /**
     * Flag indicating need to show log messages into chat
     */
    boolean showLogsInChat = true;

    /**
     * Current game type
     */
    public int gameType;

    /**
     * Counter of ticks spent without a possible move
     */
    private int idleCounter;

    /**
     * 1 while seats are being filled: update returns early and updateActionButtons shows seating
     * buttons. -1 once a party is started or restored, which is what isActive reports.
     */
    private int partyState;

    /**
     * Frame deltas are summed here so the seat clocks are processed about once per second; the
     * clocks themselves use wall time since each seat's lastTick.
     */
    private int elapsedMs = 0;
    /**
     * Set when dice values arrive in handleMessage; update holds the dice on screen until 1000 ms
     * have passed since this time.
     */
    private long lastRollTime;

    /**
     * Game engine
     */
    private GameLogic rules;

    /**
     * Game board
     */
    public Game board = null;

    /**
     * Player information
     */
    public Player myPlayer;

    /**
     * Static and created lazily by getPartyData, so one counter set is shared by every instance.
     * processEnemyMove increments its win, loss, gammon and backgammon keys on local tables.
     */
    private static VariantStakeIncreaser partyData;

    /**
     * Game settings
     */
    private byte[] settings = null;

    /**
     * Result of the last finished game
     */
    GameResult gameResult;

    /**
     * Match result
     */
    public MatchState matchResult;

    /**
     * Source of local dice in sendMove; server tables get their dice from the server instead.
     */
    DieRoller dieRoller;

    /**
     * Set by showAutoRollBox on each call; applyAutoRoll updates its check mark only when it is
     * non-null.
     */
    public CheckBoxItem autoRollBox = null;

    /**
     * Pending rematch request timeout
     */
    public Long pendingTimeout = null;

    /**
     * With no saved state, the board comes from the session settings through initGame; with a
     * saved state, restoreState rebuilds the engine, board, players and match from it. The flags
     * that do not depend on the game are read last, after either path.
     */
    public BackgammonGame(int mode, GameEvent event, DataBlock savedState)
    {
        super(2, event);
        gameMode = mode;

        dieRoller = new DieRoller();

        partyState = 1;
        super.viewMode = 2;

        String gameServiceName = Constants.GAME_SERVICE_NAME;
        String gameVersion = "1.0.0";

        // Must run before initGame, because it sets gameType, and initGame needs gameType 1 or 2
        // to choose an engine.
        settings = readSettings(event);

        // Enable or disable logging game messages into chat
        Boolean showLogs = SettingsReader.readBoolean(event.params, "showlogsingamechat");
        // The chat-log flag keeps its default of true unless the event names it.
        if( showLogs != null )
        {
        	showLogsInChat = showLogs.booleanValue();
        }

        // These values are only the starting point: restoreState later replaces both flags with
        // the player's session parameters, or sets them to false when a parameter is absent.
        autoRoll = Storage.readBoolean(gameServiceName, gameVersion, AUTOROLL, true, true);
        GameBase.logDebug(">>>> Load AutoRoll from RMS: " + autoRoll);

        autoMove = Storage.readBoolean(gameServiceName, gameVersion, AUTOMOVE, true, true);
        // Starting the requested and effective automove values equal means the sync check in
        // handleMessage's move case sees no pending change.
        autoMoveSetting = autoMove;
        GameBase.logDebug(">>>> Load AutoMove from RMS: " + autoMove);

        restoredGame = false;
        if( savedState == null )
        {
            initGame();
        }
        else
        {
        	// Marks the game as restored, so onSitDown keeps the restored colours and refreshes
        	// the buttons and mover instead of assigning a colour from the seat number.
        	restoredGame = true;

            try
            {
                restoreState(savedState, null);
            }
            catch(IOException e)
            {
                // A decoding failure is logged here and not rethrown, so the constructor still
                // completes and reads the common settings below.
                e.printStackTrace();
                GameBase.logError("MidletGameLogic: Can't load game state!"); // $NON-NLS-1$
            }
        }

        // Switch off animation by default
        animation = Storage.readBoolean(Storage.COMMON_SERVICE_NAME, "1.0.0", "animation", false, false);
        // Switch on confirm move by default
		confirmMove = Storage.readBoolean(Storage.COMMON_SERVICE_NAME, "1.0.0", "confirmmove", true, false);
		// Animation, move confirmation and auto flip are read from the common service rather than
		// from this game's own service name.
		autoFlip = Storage.readBoolean(Storage.COMMON_SERVICE_NAME, "1.0.0", "autoflip", false, false);
    }

    /**
     * Chooses NardsEngine for gameType 1 and ClassicEngine for gameType 2; any other value leaves
     * rules as it was. It builds a fresh board from the settings bytes with the cube owner and
     * level cleared. It is called at construction, on reloadState, on onNewGame and after a server
     * game that is not part of a match.
     */
    final void initGame()
    {
        switch( gameType )
        {
            case 1:
                rules = new NardsEngine(AppContext.getInstance());
                break;
            case 2:
                rules = new ClassicEngine(AppContext.getInstance());
                break;
            default:
                break;
        }

        board = (Game)rules.createGame(settings);
        board.clearCubeOwner();
        board.clearCubeLevel();
    }

    public final void onPartyStart(TableEvent event)
    {
        // Set before the try block, so update runs the phase logic even if the setup below throws.
        partyState = -1;
        try
        {
            // In bot and hotseat games, board player 0 is always the local player and player 1 is
            // the opponent. Both are written into seats 0 and 1, because no server assigns them.
            if( isBotGame() || isHotseat() )
            {
                board.setListener(this);

                myPlayer = board.getPlayer(0);
                super.myPlace = myPlayer.getId();

                // create other player
                Player player2 = board.getPlayer(1);

                if (isBotGame())
                {
                    // The bot's move search records the starting position before play begins;
                    // restoreState does the same after rebuilding a board.
                    board.getMoveSearch().saveStart(board);

                    // set players names here
                    myPlayer.name = Storage.getUserName();
                    player2.name = "BOT";
                }
                else
                {
                    myPlayer.name = "Player1";
                    player2.name = "Player2";
                }

                // Assign players to places (always)
                Seat place = (Seat)seats.elementAt(0);
                place.player = myPlayer;
                place.name = myPlayer.name;

                place = (Seat)seats.elementAt(1);
                place.player = player2;
                place.name = player2.name;

            }
            else if( isServerTable() )
            {
                restoreState(event.dataBlock, null);
                updateActionButtons();
            }

            // A locked board marks a running party: canRoll returns it, showAutoRollBox needs it,
            // setAutoMove defers changes during the player's own turn while it is set, and
            // onSitDown then marks the seat with state 2.
            board.setInputLocked(true);
        }
        catch(Exception e)
        {
            // Any failure is written to the log and to the screen instead of propagating to the
            // caller.
            String text = "Error handling party start: " + e.toString();
            GameBase.logError(text);
            screen.showMessage(text);
            e.printStackTrace();
        }
    }

    /**
     * Read game settings and prepare board for new game
     * @param gameEvent event describing new party start
     */
    private byte[] readSettings(GameEvent gameEvent)
    {
        // Load settings from session parameters
        gameType = SettingsReader.readInteger(gameEvent.params, "gtype").intValue();

        // Doubling defaults to true when the event has no doubling parameter.
        Boolean doubling = SettingsReader.readBoolean(gameEvent.params, "doubling");
        doublingEnabled = doubling != null ? doubling.booleanValue() : true;
        GameBase.logDebug("Play with doubling: " + doublingEnabled);

        // The five bytes are the same for every event: only gameType and doublingEnabled depend on
        // the parameters.
        byte[] settings = new byte[5];

        settings[0] = 0;
        settings[1] = 1;
        settings[2] = 0;
        settings[3] = 0;
        settings[4] = (byte)0xFF;

        return settings;
    }

    /**
     * Gives every seat the full party time, a zero move time and no last action, so clocks start
     * fresh for the new party.
     */
    public final void startParty()
    {
        GameBase.logDebug("startParty - set partyTime to " + partyTime + "; moveTime to " + moveTime);
        Seat place;
        for (int i = 0; i < seats.size(); i++)
        {
        	place = (Seat)seats.elementAt(i);
            place.setPartyTime(partyTime);
            place.setMoveTime(0L);
            place.lastAction = null;
        }
    }

    /**
     * Decodes the message by hand as protobuf fields and then branches on its type. Both networked
     * and local play arrive here, because sendMove loops local messages back with the id of the
     * side to move.
     */
    public final void handleMessage(byte[] data, int player) throws ProtoException
    {
    	MoveMessage moveMessage = new MoveMessage();
        GameBoardCanvas view = (GameBoardCanvas)screen;

        // Parse the move message
        ProtoReader reader = ProtoReader.wrap(data);
        boolean hasType = false;
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag())
        {
            // The field number is the tag shifted right by three bits: tag 8 is field 1 and tag 18
            // is field 2. Unknown fields are skipped, and a tag of 0 ends the loop.
            int field = tag >>> 3;
            if (field == 1)
            {
                moveMessage.type = reader.readEnum();
                hasType = true;
            }
            else if (field == 2)
            {
                moveMessage.data = reader.readMessage();
            }
            else if (field == 3)
            {
                moveMessage.code = new Integer(reader.readInt32());
            }
            else
            {
                reader.skipField(tag);
            }
        }
        // A message without a type is rejected before any state changes; data and code are
        // optional at this point and are checked per type below.
        if (!hasType)
        {
            throw ProtoException.invalidMessage();
        }

        // The sender's seat name is used in the log and chat lines; in bot and hotseat games the
        // double-accept case replaces it with the cube owner's name.
        String name = getSeat(player).name;
        GameBase.logDebug("handle move for player "+ name + " (#" + player + ") type = " + moveMessage.type);

        switch(moveMessage.type)
        {
            // Dice roll results
            case 2:
            case 4:
            	// Dice results need at least two bytes; only the first two are read.
            	if (moveMessage.data == null || moveMessage.data.length < 2)
            	{
            		throw ProtoException.invalidMessage();
            	}

            	view.updateDicePositions();

            	if(moveMessage.type == 2)
            	{
            		GameBase.logDebug("ROLL_1ST_DICES_RES: stop");
            	}

                setClockRunning(false);

                // Type 2 leads to phase 7, which update treats as the opening roll and uses to
                // pick the first mover; type 4 leads to phase 9, an ordinary turn.
                board.getBoard().setDiceValues(moveMessage.data[0], moveMessage.data[1]);
                board.getBoard().setDiceState(-1, (byte)3);
                board.setPhase(moveMessage.type == 2 ? 7 : 9);

                // setup timer for delayed dice dissolve
                lastRollTime = System.currentTimeMillis();
                // Move index 0 keeps move selection off while update waits for the dice delay to
                // pass.
                board.setMoveIndex(0);
                break;

            // Move
            case 5:

            	// My move received - skip without updating checkers
                if(myPlayer != null && myPlayer.getId() == player && !isAutoMoveActive())
                {
                	GameBase.logDebug("My move received - skipping");

                	// Synchronize automove settings
                	if(autoMoveSetting != autoMove)
                	{
                		autoMove = autoMoveSetting;
                		GameBase.logDebug("Change autoMove by MOVE event: " + autoMove);
                		applyAutoMove();
                	}
                	break;
                }

                // Move data needs at least five bytes: index 1 holds the move count and index 4
                // the point of the first moving checker.
                if (moveMessage.data == null || moveMessage.data.length < 5)
                {
                    throw ProtoException.invalidMessage();
                }

                setClockRunning(false);
                GameBase.logDebug("MOVE received");

                board.setMovesHistory(moveMessage.data);
                board.setTotalMoves(moveMessage.data[1]);
                board.setMovesMade(0);

                // With animation on, any running slide is stopped; with it off, the mover is put
                // into dragging mode instead.
                if(animation)
                {
                    view.mover.stopSlide();
                }
                else
                {
                    view.mover.dragging = true;
                }

                // The first checker is lifted through selectChecker, which moves the phase on;
                // update then animates each move and calls processEnemyMove until the history is
                // used up.
                view.mover.setPoint(moveMessage.data[4]);
                selectChecker(moveMessage.data[4]);
                view.mover.show();
                break;

            // Double request
            case 6:
            	// Players and spectators alike skip their own echo of a double offer; the phase
            	// change to 14 makes onPhaseChanged set doubleOfferPending, and update then shows
            	// the confirm dialog once.
            	if( !isStaleEcho(player, false) )
            	{
	            	// Reset current dice state
	            	resetTurnState();

	            	board.setPhase(14);

	            	if(showLogsInChat)
	            		view.showMessage(name + ": " + Strings.translate("_doublereqlog"));
            	}
            	break;

            // Double refused
            case 7:
            	// Spectators still handle a refusal; only the refusing player's own echo is
            	// skipped.
            	if( isStaleEcho(player, true) )
            	{
            		GameBase.logDebug("My DOUBLE_CANCELLED received - skipping");
                    break;
            	}

            	stopClocks();

            	// Off the server, a refused double ends the game at once with the winner from
            	// GameLogic.declareWinner; on a server table it is only logged to chat.
            	if(!isServerTable())
            	{
	            	gameResult = GameLogic.declareWinner(board);

	            	// Switch game to game over state
	            	board.setPhase(5);
	            	break;
            	}

        		if(showLogsInChat)
            		view.showMessage(name + ": " + Strings.translate("_capit"));
            	break;

            // Double accepted
            case 8:
            	if( !isStaleEcho(player, true) && Alerts.isActive(screen) )
            	{
            		stopClocks();
            		screen.showNotify("_gammon", "_doubleconfirmed", -1, 2000);
            	}

                // The cube goes to the side that is not on move: with sideToMove 0 the owner
                // becomes 1. cubeLevel is then incremented, and updateActionButtons stops offering
                // doubles once it reaches 5.
                board.cubeOwner = (byte)(1 - board.sideToMove);

                board.cubeLevel++;

                // Request new dice state only for us, for enemy it will arrive automatically
                if( (isMyTurn() || board.getPlayer(board.getSideToMove()).isComputer()) && !autoRoll )
                {
                    requestRoll(12);
                }

                if( isBotGame() || isHotseat() )
                {
                	name = board.getPlayer(board.cubeOwner).name;
                }

                if(showLogsInChat)
            		view.showMessage(name + ": " + Strings.translate("_doubleconfirmed"));

                break;

            // Capitulation request
            case 9:
            	// Only the seated player who is not the sender is asked to confirm; the chat line
            	// below is shown to everyone.
            	if( !isStaleEcho(player, false) )
            	{
                    stopClocks();
                    view.confirmCapitulate(name + " _capitulatereq\n_capitulatereq2", 2500, 2700);
            	}

            	if(showLogsInChat)
            		view.showMessage(name + ": " + Strings.translate("_giveuplog"));

                break;

            // Capitulation declined
        	case 10:
    		// Types 10 and 14 are handled alike: the clocks stop unless this is the sender's own
    		// echo.
    		case 14:
            	if( !isStaleEcho(player, false) )
            	{
                    stopClocks();
            	}

            	if(showLogsInChat)
            		view.showMessage(name + ": " + Strings.translate("_giveupdeclinelog"));

            	break;

            // Capitulation accepted
    		case 11:
    		case 13:
                stopClocks();

            	view.showMessage(name + ": " + Strings.translate("_giveupconfirmedlog"));
            	// Type 11 scores 1 point and type 13 scores 2. capitulate does nothing on server
            	// tables.
            	capitulate(moveMessage.type == 11 ? 1 : 2);

            	break;

            // Gammon capitulation request
            case 12:
            	// Wait for request confirmation in simple backgammon
            	if( !isStaleEcho(player, false) && gameType == 2 )
            	{
                    stopClocks();
                    view.confirmCapitulate(name + " _capitulatereq" + " _capitulateconfg" + "\n_capitulatereq2", 2600, 2800);
            	}

            	// For gameType 2 the request waits for the opponent's confirmation; for any other
            	// type the resignation takes effect at once with 2 points.
            	if(gameType == 2)
            	{
            		if(showLogsInChat)
                		view.showMessage(name + ": " + Strings.translate("_giveupgammonlog"));
            	}
            	else
            	{
            		if(showLogsInChat)
                		view.showMessage(name + ": " + Strings.translate("_giveupgammonlogrn"));
            		capitulate(2);
            	}

                break;

            // Backgammon capitulation
            case 15:
            	stopClocks();

            	view.showMessage(name + ": " + Strings.translate("_giveupbackgammonlog"));
            	// A backgammon resignation ends a local game at once with 3 points.
            	capitulate(3);

            	break;

            default:
                break;
        }
    }

    /**
     * A local game ends by an accepted resignation, as the server ends a town game: the side that
     * resigned loses the points.
     */
    private void capitulate(int points)
    {
        // Server tables get their result through onGameOver, so no result is built here.
        if( isServerTable() )
        {
            return;
        }
        // In a bot game the local player is always the loser, since only the human resigns;
        // otherwise the player whose colour is on move loses. The winner is the other colour: a
        // loser of colour 0 gives a winner of colour 1. Phase 5 makes update show the result on
        // its next call.
        Player loser = isBotGame() ? myPlayer : board.getPlayerByColor(board.sideToMove);
        gameResult = new GameResult(board.getPlayerByColor((byte)(1 - loser.getColor())), loser);
        gameResult.points = points;
        board.setPhase(5);
    }

    /**
     * Determine if given event is echo from current player
     * @param playerIndex player index who sent event
     * @return true if it's echo, false otherwise
     */
    private boolean isStaleEcho(int playerIndex, boolean spectatorHandles)
    {
        // It can't be echo if not in town game
        if( !isServerTable() )
        {
        	// Off server tables every player's events run locally, so none of them is a stale
        	// echo.
        	return false;
        }

        // Or it's player's own echo in town game
        if( myPlayer != null && myPlayer.getId() == playerIndex ||
        		!spectatorHandles && myPlayer == null )
        {
        	// On a server table the seated sender's own event is an echo. When spectatorHandles is
        	// false, a spectator (myPlayer null) also treats the event as an echo, so it skips the
        	// dialogs and clock stops.
        	return true;
        }

        return false;
    }

    /**
     * Called with the milliseconds since the last call. It returns true only from the game-over
     * branches, which move the board back to phase 0; every other path returns false.
     */
    final boolean update(int delta)
    {
    	try
    	{
    		if(isServerTable())
    		{
    			elapsedMs += delta;
    			// The clock pass runs once at least 1000 ms of deltas have built up, and then the
    			// counter is zeroed.
    			if(elapsedMs >= 1000)
    			{
    				Seat place;
    				for (int i = 0; i < seats.size(); i++)
    				{
    					place = (Seat)seats.elementAt(i);
    					if(place != null && place.timerRunning)
    					{
    						boolean ticked;
    		                if (!place.timerRunning)
    		                {
    		                	ticked = false;
    		                }
    		                else
    		                {
    		                    long milliSecs = System.currentTimeMillis();
    		                    // Time is charged by wall clock since the seat's last tick, not by
    		                    // the summed deltas, so a late update still charges the full
    		                    // elapsed time.
    		                    long dt = milliSecs - place.lastTick;
    		                    switch (place.timerType)
    		                    {
    		                        case 1:   // Normal Time

    		                            place.lastTick = milliSecs;
    		                            place.normalTime -= dt;

    		                            // Overflow from normal time passes into extra time: with
    		                            // normalTime 200 and dt 500, normalTime becomes -300,
    		                            // extraTime drops by 300, and the seat switches to type 2
    		                            // with normalTime 0.
    		                            if (place.normalTime < 0L)
    		                            {
    		                            	place.extraTime += place.normalTime;
    		                            	place.timerType = 2;
    		                            	place.normalTime = 0L;
    		                            }

    		                            ticked = true;
    		                            break;

    		                        case 2:   // Extra Time

    		                            place.lastTick = milliSecs;
    		                            place.extraTime -= dt;

    		                            if( place.extraTime < 0L )
    		                            {
    		                            	place.extraTime = 0L;
    		                            }

    		                            ticked = true;
    		                            break;

    		                        case 4:   // Additional Time, First Step

    		                            place.lastTick = milliSecs;
    		                            place.firstAdditionalTime -= dt;

    		                            if (place.firstAdditionalTime < 0L)
    		                            {
    		                            	place.firstAdditionalTime = 0L;
    		                            }

    		                            ticked = true;
    		                            break;

    		                        case 5:   // Additional Time, Second Step

    		                            place.lastTick = milliSecs;
    		                            place.secondAdditionalTime -= dt;

    		                            if (place.secondAdditionalTime < 0L)
    		                            {
    		                            	place.secondAdditionalTime = 0L;
    		                            }

    		                            ticked = true;
    		                            break;

    		                        default:
    		                        	ticked = false;
    		                        	break;
    		                    }
    		                }

    		                // Only a seat whose clock actually ticked repaints its label:
    		                // placeNumber 1 maps to label 0, and any other place number maps to
    		                // label 1.
    		                if(ticked)
    		                {
	    		 				GameBoardCanvas view = (GameBoardCanvas)screen;
	    		 				view.repaintRegion(view.getPlayerLabelRect(place.placeNumber == 1 ? 0 : 1));
    		                }
    					}
    				}
    				elapsedMs = 0;
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// A failure in the clock pass is logged, so queued events and the phase handling below
    		// still run.
    		GameBase.logError("gameUpdate() error update Timers: " + e.toString());
    	}

		// Run pending timeout
		if(startupDone)
		{
			// At most one queued event runs per update, and only after startup is done.
			TableEvent timeout = nextQueuedEvent();
			if(timeout != null)
			{
				runQueuedEvent(timeout);
			}
		}

        GameBoardCanvas gameBoardCanvas = (GameBoardCanvas)screen;

        // While seats are still being filled, no board logic runs.
        switch(partyState)
        {
            case 1:
                return false;
            default:
                break;
        }

        Board brd = board.getBoard();

        switch( board.getPhase() )
        {
            // Phase 2 animates only when automove is active; otherwise the player moves the
            // checker by hand and nothing happens here.
            case 2:
                if( !isAutoMoveActive() )
                {
                    return false;
                }
                // fall through
            case 4:
            	// While a slide is in progress, the mover advances it by delta. Once it has
            	// stopped, the mover goes to the move's target and processEnemyMove applies that
            	// move.
            	if( gameBoardCanvas.mover.animX != null )
                {
                    gameBoardCanvas.mover.select(-1, delta);
                }
            	else
            	{
            		// Moves are read in steps of four bytes: with movesMade 0 the target is at
            		// index 5, with 1 it is at index 9.
            		gameBoardCanvas.mover.setPoint(board.getMoveAt(4 * (board.getMovesMade() + 1) + 1));
                    GameBase.logDebug("G_ENEMY_MOVING -> moveCounter: " + board.getMovesMade());

                    processEnemyMove();

                    GameBase.logDebug("G_ENEMY_MOVE complete");
                }
                return false;

            case 5:
            	// Show match result
            	if( matchResult != null )
            	{
            		// Points are the game result times the cube value: a gammon (2) with a cube
            		// value of 4 scores 8. If the winner's last score of 3 plus 8 reaches a target
            		// of 7, the match is complete, no dialog is shown, and control falls through
            		// to reset the phase to 0.
            		int winnerPoints = gameResult.getPoints() * board.getCubeValue();

            		int winnerScore;
            		if( ((Player)gameResult.getWinner()).getId() == matchResult.firstPlayerId.intValue() )
            		{
            			winnerScore = lastValue(matchResult.firstPlayerScores);
            		}
            		else
            		{
            			winnerScore = lastValue(matchResult.secondPlayerScores);
            		}
            		// lastValue returns 0 for an empty score list, so the first game of a match
            		// compares the points alone with the target.
            		boolean matchComplete = (winnerScore + winnerPoints >= matchResult.targetScore.intValue());

	            	if( !matchComplete && canShowResults() )
	            	{
	                    setClockRunning(false);
	            		GameScreen gameScreen = screen;
	                    StringBuffer message = new StringBuffer();
	                    message.append("_game " + matchResult.gameNumber + ":\n"); // $NON-NLS-1$
	                    int gamePoints = gameResult.getPoints() * board.getCubeValue();
	                    Player winner = (Player)gameResult.getWinner();
	                    Player loser = (Player)gameResult.getLoser();
	                    message.append(winner.name + " - " + loser.name + "\n");
	                    // The loser scores nothing for a single game, so the game line always
	                    // reads points against 0.
	                    message.append(gamePoints + " - " + 0 + "\n");
	                    message.append("_commonmatchres:\n");
	                    int winnerTotal = gamePoints;
	                    int loserTotal = 0;
	                    // Show match results in gammon style
	                    if(matchResult.firstPlayerScores.length > 0)
	                    {
	                    	// Running totals use the last recorded scores, and this game's points
	                    	// go to the winner's side. With no recorded scores the totals stay at
	                    	// this game's points against 0.
	                    	if( winner.getId() == matchResult.firstPlayerId.intValue() )
	                    	{
	                    		winnerTotal = matchResult.firstPlayerScores[matchResult.firstPlayerScores.length - 1] + gamePoints;
	                    		loserTotal = matchResult.secondPlayerScores[matchResult.secondPlayerScores.length - 1];
	                    	}
	                    	else
	                    	{
	                    		loserTotal = matchResult.firstPlayerScores[matchResult.firstPlayerScores.length - 1];
	                    		winnerTotal = matchResult.secondPlayerScores[matchResult.secondPlayerScores.length - 1] + gamePoints;
	                    	}
	                    }
	                    message.append(winner.name + " - " + loser.name + "\n");
	                    message.append(winnerTotal + " - " + loserTotal + "\n");

	                    gameScreen.showNotify("_gammon",  // $NON-NLS-1$
	                    	message.toString(),
	                        10 * 1000,
	                        5 * 1000);

	                    GameBase.logDebug("G_GAMEOVER set G_IDLE and Game started false");
	                    board.setPhase(0);
	                    board.setInputLocked(false);

	                    return true;
	            	}
            	}

                // A result outside a match shows the result form. On a server table it then resets
                // the table for seating, with a fresh board, partyState 1, empty seats and new
                // buttons, so the phase reset below is not reached.
                if( matchResult == null )
                {
                    showGameResult(null);

                    // Start new county match
                	if(isServerTable())
                	{
                        initGame();

            			// Reset game
            			super.gameResults = null;

            			// Reset state
                        partyState = 1;

                        // Free all seats for join
                        for( int i = 0; i < seats.size(); i++ )
                        {
                        	((Seat)seats.elementAt(i)).player = null;
                        }

                        // Unlock input
                        board.setInputLocked(false);
                        updateActionButtons();

                        return true;
                    }
                }

            	// The local path and the finished-match path both land here, returning the board
            	// to phase 0 with input unlocked.
            	GameBase.logDebug("G_GAMEOVER set G_IDLE and Game started false");
                board.setPhase(0);
                board.setInputLocked(false);

                return true;

            case 6:
            	if(!isServerTable())
            	{
                    // Local games roll the opening dice themselves: requestRoll(11) sends type 1,
                    // and sendMove answers it with distinct dice of type 2.
                    requestRoll(11);
            	}
            	return false;

            case 7:
            case 9:
            {
                // Both roll phases share this code; firstRoll records whether this roll decides
                // who moves first.
                boolean firstRoll = (board.getPhase() == 7);

                // Shut up for 1st dice state
                if( System.currentTimeMillis() - lastRollTime < 1000L )
                {
                    // Within 1000 ms of the roll, the dice stay on screen and skipTick is armed,
                    // so the first update after the wait only resets the dice state and repaints.
                    // The turn starts on the update after that.
                    skipTick = true;
                }
                else
                {
	                byte dices[] = brd.getDiceValues();

	                // Determine player to move
	                if( board.getPhase() == 7 )
	                {
	                    // The higher first die moves first: dice 5 and 3 give side 0, dice 3 and 5
	                    // give side 1. The dice are always distinct on local tables.
	                    if( dices[0] > dices[1] )
	                    {
	                    	board.setSideToMove((byte)0);
	                    }
	                    else
	                    {
	                    	board.setSideToMove((byte)1);
	                    }
	                }

	                brd.setDiceState(-1, (byte)0);

	                if( skipTick )
	                {
	                    skipTick = false;
	                    gameBoardCanvas.repaintDiceArea();
	                    return false;
	                }

	                // Legal moves are computed except on the opening roll of gameType 1, where the
	                // roll only decides the first mover.
	                if( board.getPhase() != 7 || gameType != 1 )
	                {
	                	rules.playTurn(board);
	                    gameBoardCanvas.mover.setPoint(brd.getRearmostPoint(board.getSideToMove()));
	                }

	                String name;

	                if( board.getPhase() == 7 )
	                    name = Strings.getText("_rozigr");
	                else name = board.getPlayer(board.sideToMove).name;

	                if(showLogsInChat)
	                	gameBoardCanvas.showMessage(name + ": " + dices[1] + ":" + dices[0]);

	                GameBase.logDebug("moves amount = " + board.getTotalMoves());

	        		// With no legal move the turn moves to phase 10, and update's idle counter
	        		// ends it after about 30 more calls.
	        		if(board.getTotalMoves() == 0 && (board.getPhase() != 7 || gameType != 1))
	        		{
	        			board.setPhase(10);
	        			board.setMoveIndex(0);

	                	if(showLogsInChat)
	                		screen.showMessage(board.getPlayer(board.sideToMove).name + Strings.translate(": _nomove"));

	        			setClockRunning(false);
	                }
	        		else
	        		{
	        			// hasSingleOutcome is evaluated on every roll that has moves, so automove
	        			// readiness never carries over from a previous turn.
	        			autoMoveReady = GameLogic.hasSingleOutcome(board);
	        			switch(gameMode)
	        			{
	        				// Game mode 4 sends every roll to move selection whichever side is on
	        				// move, with no bot or automove handling.
	        				case 4:
	                            board.setPhase(1);
	                            // Switch to waiting move selection
	                            board.setMoveIndex(1);
	                            gameBoardCanvas.mover.show();
	        					break;

	        				default:
	                            // my turn
	                            if( isMyTurn() )
	                            {
	                                // In gameType 1 the winner of the opening roll does not move
	                                // with those dice; startPlayerMove(false) keeps the dice state
	                                // and goes to the roll phase 8.
	                                if( board.getPhase() == 7 && gameType == 1 )
	                                {
	                                    startPlayerMove(false);
	                                    break;
	                                }

	                                board.setPhase(1);

	                                // Switch to no move selection mode in automove
	                                if(isAutoMoveActive())
	                                {
	                                	// Under automove, selection stays off; local tables play
	                                	// the best move through makeAiMove, which sends it back
	                                	// through handleMessage to be animated.
	                                	board.setMoveIndex(0);
	                                	// the server plays the forced move of a town game
	                                	if( !isServerTable() )
	                                	{
	                                		makeAiMove();
	                                	}
	                                	break;
	                                }

	                                board.setMoveIndex(1);
	                                gameBoardCanvas.mover.show();
	                                break;
	                            }

	                            // On the opponent's turn the board waits in phase 3. In a bot game
	                            // the computer rolls again after winning the gameType 1 opening
	                            // roll, and otherwise moves at once with makeAiMove.
	                            board.setPhase(3);

	                            // Reset auto move flag for enemy move
	                            board.setMoveIndex(0);

	                            if( isBotGame() )
	                            {
	                                // in long nards the winner of the opening roll rolls again
	                                if( firstRoll && gameType == 1 )
	                                {
	                                    requestRoll(12);
	                                    break;
	                                }
	                                makeAiMove();
	                            }
	        					break;
	        			}

	        			if(firstRoll) GameBase.logDebug("ROLL_1ST_DICES: start");

	        			// Every roll that has moves starts the clock.
	        			setClockRunning(true);
	        		}

	        		gameBoardCanvas.repaintDiceArea();
	        		gameBoardCanvas.updateDicePositions();
                }

                gameBoardCanvas.repaintDiceArea();
                return false;
            }

            case 10:
            	// Switch turn automatically after a while
            	if(++idleCounter > 30)
            	{
            		// idleCounter rises once per update in phase 10, so the turn changes on the
            		// 31st call. The real delay depends on how often update is called.
            		idleCounter = 0;

	        		completeUserMove();
            	}
        		return false;

            case 11:
            case 12:
            	gameBoardCanvas.repaintDiceArea();
            	return false;

            case 14:
            	// The double dialog opens on a call with a non-zero delta, once for each offer,
            	// since the flag is cleared after showing it.
            	if(delta != 0 && doubleOfferPending)
            	{
            		screen.showConfirm("_double", "_confdouble", new String[0], new int[0], 1600, 1700, GameScreen.getWidth() / 2);

            		doubleOfferPending = false;
            	}
            	return false;

            default:
            	return false;
        }
    }

    /**
     * Returns the last score, or 0 for an empty list: {2, 5} gives 5.
     */
    public static int lastValue(int[] matchValues) {
		int value=0;
		if (matchValues.length>0) {
			value=matchValues[matchValues.length-1];
		}
		return value;
	}

    private void showGameResult(EntryRecord[] winners)
    {
        // Show game result log only if need
        if( !canShowResults() ) return;

        // The clock stops only when results can be shown, because the method returns before this
        // otherwise.
        setClockRunning(false);
        // The match type comes from the first stored entry, or "ordinary" when there are no stored
        // results, as for a local game.
        String matchType = super.gameResults != null ? super.gameResults[0].matchType : "ordinary";

        GameOverForm form = new GameOverForm(352, 374, this, matchType, winners);
        Alerts.addScreen(form, screen);
        Alerts.showScreen(form, false, 8, true);
    }

    private void makeAiMove()
    {
        // The move search picks the full move for the side on move, and it is sent as type 5 with
        // move code -1.
        byte[] moves = board.getMoveSearch().computeBestMove(board);

        String log = "";
        for( int i = 0; i < moves.length; i++ )
        {
            log += moves[i] + " ";
        }
        GameBase.logDebug("AI returned move: " + log);
        // In bot and hotseat games sendMove replays this through handleMessage with the mover's
        // id; on a server table the message goes to the server.
        sendMove(5, moves, (short)-1);
    }

    final boolean isMyTurn()
    {
        // A spectator never has a turn.
        if( myPlayer == null )
        	return false;

        // In hotseat play the one local user owns both sides, so any turn is theirs; otherwise the
        // player's colour must match the side to move.
        if( !isHotseat() )
        {
            if( myPlayer.getColor() != board.getSideToMove() )
            	return false;
        }

        return true;
    }

    public final void onPhaseChanged(int oldPhase, int newPhase)
    {
        String message = "======> GameLogic.onStateChanged(" + oldPhase + ", " + newPhase + ")";

        // Show double confirmation dialog
        if(newPhase == 14)
        {
        	// Only a flag is set here; update shows the dialog on its next call with a non-zero
        	// delta.
        	doubleOfferPending = true;
        }
        else if(newPhase == 3 && screen != null)
        {
        	// Entering the opponent's waiting phase refreshes the buttons, which clears them for
        	// the player whose turn has ended. The null check covers phase changes made before a
        	// screen exists.
        	updateActionButtons();
        }

        GameBase.logDebug(message);
    }

    public final void onSeatsChanged()
    {
        super.onSeatsChanged();
        // Buttons are refreshed only when a seat is selected.
        if( selectedPlaceIdx != -1 ) updateActionButtons();
    }

    public final void onSpectatorSat(Seat place)
    {
    	GameBase.logDebug("Gammon(): Handle spectator sat...");
    	place.setState(1);

        GameBase.logDebug("Gammon(): " + "selectedPlaceIdx = " + selectedPlaceIdx);
        GameBase.logDebug("Gammon(): " + "place.placeNumber = " + place.placeNumber);

        // If a seat was being chosen when a spectator sat, another free seat is picked; with none
        // left, seatState becomes 2.
        if( seatState == 1 && selectedPlaceIdx != -1 )
        {
            selectedPlaceIdx = findFreePlace();
            if( selectedPlaceIdx == -1 ) seatState = 2;
            updateActionButtons();
        }
    }

    public final void checkSeatRefresh()
    {
        // Only a viewer without a seat needs its buttons refreshed here.
        if( super.myPlace == -1 ) updateActionButtons();
    }

    final void updateActionButtons()
    {
        GameBase.logDebug("setGameActionButtons().....");

        // Buttons are cleared first, so each branch below shows only its own set, or none.
        screen.removeActionButtons();

        GameBoardCanvas gameView = (GameBoardCanvas)screen;

        switch(partyState)
        {
            case 1:
            {
                int freePlaces = getFreePlaceCount();
                GameBase.logDebug("freePlaces = " + freePlaces);
                // With no free seat, only seated players get the start, new game, ready and leave
                // buttons. With one or two free seats, anyone may sit or leave. Any other count
                // shows nothing.
                switch(freePlaces)
                {
                    case 0:
                        gameView.removeActionButtons();
                        // a seated player starts the party, asks for a new game, is ready or leaves
                        if( isSeated() )
                        {
                            gameView.showButtons(new Object[]
                                {
                                    GameScreen.label("1.", "_startgame"),
                                    GameScreen.label("2.", "_newgame"),
                                    GameScreen.label("3.", "_ready"),
                                    GameScreen.label("4.", "_leavetable")
                                },
                                new int[] { 1, 2, 3, 10 },
                                new int[] { 49, 50, 51, 52 },
                                true);
                        }
                        return;

                    case 1:
                    case 2:
                        gameView.showButtons(new Object[]
                            {
                                GameScreen.label("1.", "_sit"),
                                GameScreen.label("3.", "_leavetable")
                            },
                            new int[] { 2000, 10 },
                            new int[] { 49, 51 },
                            true);
                        break;

                    default:
                        break;
                }
                return;
            }

            default:
        	    // During a party the autoroll box comes first, before the turn check, so it is
        	    // shown on either side's turn.
        	    showAutoRollBox();

                // disable all buttons in not my turn
                if( !isMyTurn() )
                {
                	// On the opponent's turn a seated player keeps the cleared set; the extra
                	// removal applies only to a viewer without a seat.
                	if( super.myPlace == -1 )
                	{
                		screen.removeActionButtons();
                	}
                	return;
                }

                switch( board.getPhase() )
                {
                    case 1:
                        // Undo appears only after at least one checker has been moved this turn.
                        if( board.getMovesMade() > 0 )
                        {
                            gameView.showButtons(new Object[]
                                {
                                    GameScreen.label("3.", "_btundo")
                                },
                                new int[] { 1100 },
                                new int[] { 51 },
                                true);
                            return;
                        }
                        break;

                    case 8:
                        // A double is offered only when doubling is enabled, the position is worth
                        // it, the cube level is below 5, and the cube is either centred (-1) or
                        // owned by the side on move.
                        if( doublingEnabled && isWorthDoubling() && board.cubeLevel < 5 &&
                            (board.cubeOwner == -1 || board.cubeOwner == board.sideToMove) )
                        {
                            gameView.showButtons(new Object[]
                                {
                                    GameScreen.label("1.", "_btndouble"),
                                    GameScreen.label("3.", "_btnroll")
                                },
                                new int[] { 1200, 1300 },
                                new int[] { 49, 51 },
                                true);
                            return;
                        }
                        // When no double can be offered, this call itself requests the roll, so
                        // refreshing the buttons in phase 8 moves the game on.
                        requestRoll(12);
                        return;

                    case 15:
                        gameView.showButtons(new Object[]
                            {
                            	GameScreen.label("1.", "_confirmmove"),
                                GameScreen.label("3.", "_btundo")
                            },
                            new int[] { 3000, 1100 },
                            new int[] { 49, 51 },
                            true);
                        break;

                    default:
                        break;
                }
                return;
        }
    }

    public final void onSitDown(Seat place)
    {
        GameBase.logDebug("I'am sit down " + place.name + " on place #" + place.placeNumber);

        // seatState 3 marks the player as seated; the seat number is also the id used to look up
        // the board player.
        super.myPlace = place.placeNumber;
        seatState = 3;

        // detect which side we are
        myPlayer = board.getPlayerById(super.myPlace);
        // No board player with this id: the seat goes back to state 1 and nothing else changes.
        if( myPlayer == null )
        {
        	// Reset state
        	place.setState(1);
        	return;
        }

        if( !restoredGame )
        {
        	// In a fresh game the colour is the seat number minus one: seat 1 plays colour 0 and
        	// seat 2 plays colour 1.
        	myPlayer.setColor((byte)(super.myPlace - 1));
        }
        else
		{
        	// A restored game keeps the restored colours, refreshes the buttons and shows the
        	// mover only when it is this player's turn.
        	updateActionButtons();

            if( !isMyTurn() ) ((GameBoardCanvas)screen).mover.hide();
            else ((GameBoardCanvas)screen).mover.show();
		}

        // invert table if black side selected by seated player
        GameBase.logDebug("handlePlayerSitDown: color = " + myPlayer.getColor() + " flipped = " + ((GameBoardCanvas)screen).boardFlipped);
        // The board is flipped whenever the view does not match the player's colour: colour 1
        // needs it flipped, colour 0 needs it unflipped.
        if( (myPlayer.getColor() == 1 && !((GameBoardCanvas)screen).boardFlipped) ||
            (myPlayer.getColor() == 0 && ((GameBoardCanvas)screen).boardFlipped) )
        {
            ((GameBoardCanvas)screen).toggleFlip();
            GameBase.logDebug("rotating table detected!");
        }

        // set state
        if( board.isInputLocked() )
        {
        	// Sitting down during a running party (locked input) gives the seat state 2.
        	place.setState(2);
        }
    }

    public final void onGameOver(EntryRecord[] results)
    {
    	// Force hide exit confirm form
    	Alerts.showScreen(1, true);

        // The first entry whose result is "win" names the winner. Board player 0 becomes the
        // winner only if its name matches; otherwise player 1 is the winner, and that includes the
        // case where no entry says "win".
        super.gameResults = results;

        String winnerName = "";
        for( int i = 0; i < results.length; i++ )
        {
        	if( results[i].result.equals("win") )
        	{
        		winnerName = results[i].name;
        		break;
        	}
        }

        Player winner;
        Player loser;
        if( board.getPlayer(0).name.equals(winnerName) )
        {
        	winner = board.getPlayer(0);
        	loser = board.getPlayer(1);
        }
        else
        {
        	winner = board.getPlayer(1);
        	loser = board.getPlayer(0);
        }
        gameResult = new GameResult(winner, loser);

        // Find points of the game
        Record[] params = results[0].params;
        String key = "points";
        // Points are read from the first entry's "points" parameter and stay 0 if it is absent.
        int points = 0;
        boolean found = false;
        for( int i = 0; i < params.length; i++ )
        {
        	System.out.println(">>>>>>>>>>>>>>> Parameter found: " + params[i].name);
        	if( params[i].name.equals(key) )
        	{
        		points = params[i].value.intValue;
        		found = true;
        		break;
        	}
        }
        if( !found )
        {
        	System.out.println(">>>>>>>>>>>>>>> Parameter " + key + " not found!");
        }
        gameResult.setPoints(points);

        // For a timeout ending, the first entry whose result is "loose" is announced as the one
        // whose time ran out.
        if( results[0].matchType.equals("timeout") )
        {
        	for( int i = 0; i < results.length; i++ )
        	{
        		if( results[i].result.equals("loose") )
        		{
        			screen.showMessage(Strings.translate("_timeexp " + results[i].name));
        			break;
        		}
        	}
        }

        String text = winnerName + Strings.translate(" _won");
        // A score of 2 adds the gammon text and 3 adds the backgammon text; any other score shows
        // only the winner line.
        switch( points )
        {
        	case 2:
        		text = text + Strings.translate(" _wgammon");
        		break;
        	case 3:
        		text = text + Strings.translate(" _wbackgammon");
        		break;
        	default:
        		break;
        }
        screen.showMessage(text + "\n");

        // Phase 5 lets update show the match or game result; every seat then goes back to state 1
        // with its clocks zeroed.
        board.setPhase(5);

        Seat place;
        for( int i = 0; i < seats.size(); i++ )
        {
        	place = (Seat)seats.elementAt(i);
        	place.setState(1);
        	place.setPartyTime(0L);
        	place.setMoveTime(0L);
        }
    }

    public final void onNewGame(EntryRecord[] winners)
    {
        // A spectator who came after the game over has no result yet: the entries name the players
        if( gameResult == null )
        {
        	// A spectator who arrived after the game ended has no result yet. The first two
        	// entries name board players 0 and 1, and onGameOver builds the result from them, so
        	// at least two entries are needed.
        	board.getPlayer(0).name = winners[0].name;
        	board.getPlayer(1).name = winners[1].name;
        	onGameOver(winners);
        }

        // Store game over data
        super.gameResults = winners;

        // The result is shown before initGame replaces the board, while the finished game's
        // players and cube value are still there.
        showGameResult(winners);
        initGame();

        // Reset state
        matchResult = null;
        // Clearing the match and going back to partyState 1 returns the table to seating, with
        // every seat's player removed.
        partyState = 1;

        // Free all seats for join
        for( int i = 0; i < seats.size(); i++ )
        {
        	((Seat)seats.elementAt(i)).player = null;
        }

        // Unlock input
        board.setInputLocked(false);
        updateActionButtons();
    }

    /**
     * Rolling is allowed only while the board is locked, which is the state of a running party.
     */
    public final boolean canRoll()
    {
    	return board.isInputLocked();
    }

    public final void reloadState(GameEvent config)
    {
        super.reloadState(config);

        // New settings are read before the board is rebuilt, so a changed game type picks its own
        // engine.
        settings = readSettings(config);
        initGame();

        // Any open overlay with id 800 is closed, because it belongs to the replaced board.
        OverlayForm form = (OverlayForm)Alerts.getScreen(800);
        if( form != null )
        {
        	form.hide();
        	form.dispose();
        }

        // Enable or disable logging game messages into chat
        Boolean showLogs = SettingsReader.readBoolean(config.params, "showlogsingamechat");
        if( showLogs != null )
        {
        	showLogsInChat = showLogs.booleanValue();
        }

        screen.refresh();
    }

    /**
     * Returns a single record naming the game type: gameType 1 uses the "_rn" label and every
     * other type "_bg".
     */
    public final Vector buildParameters()
    {
    	Vector fields = new Vector();
    	Record field = null;
    	String value;

        // Backgammon Type

        if( gameType == 1 )
        {
            value = Strings.getText("_rn");
        }
        else
        {
            value = Strings.getText("_bg");
        }

        field = new Record("_gtype", null, -1, "_gtype", value);
        fields.addElement(field);

        return fields;
    }

    public final byte[] saveState()
    {
    	DataBlock saved = new DataBlock();

        StateMessage gameState = new StateMessage();

        // In phase 2 this drops the lifted checker back on its square through processEnemyMove, so
        // the saved position has no checker in hand.
        highlightFirstChecker();

        // Each value is written to the field that restoreState reads back with the same meaning.
        gameState.phase = new Integer(board.getPhase());
        gameState.moveIndex = new Integer(board.getMoveIndex());

        gameState.gameType = new Integer(gameType);
        gameState.sideToMove = new Integer(board.getSideToMove());
        gameState.setupDone = new Boolean(board.setupDone);
        gameState.gameOver = new Boolean(board.gameOver);

        gameState.cubeOwner = new Integer(board.cubeOwner);
        gameState.chainLength = new Integer(board.chainLength);
        gameState.movesMade = new Integer(board.getMovesMade());
        gameState.cubeLevel = new Integer(board.cubeLevel);

        gameState.movesHistory = board.movesHistory;

        gameState.checkerState = board.getBoard().checkerState;
        gameState.diceValues = board.getBoard().diceValues;
        gameState.diceStates = board.getBoard().diceStates;

        // PLAYERS
        saved.players = new PlayerEntry[2];

        // Players are stored by colour, 0 then 1, with the player id and name beside the encoded
        // player message.
        for( int i = 0; i < 2; i++ )
        {
            PlayerEntry entry = new PlayerEntry();

            PlayerMessage playerData = new PlayerMessage();
            Player player = board.getPlayerByColor((byte)i);

            playerData.color = new Integer(player.getColor());
            playerData.computer = new Boolean(player.isComputer());

            ChannelInfo channel = new ChannelInfo();
            channel.name = player.name;

            entry.channel = channel;
            entry.data = playerData.encode();
            entry.id = new Integer(player.getId());

            saved.players[i] = entry;
        }
        saved.gameData = gameState.encode();

        return saved.encode();
	}

    public final String getTitle()
    {
    	String title = null;

        // Extract title
        if(gameType == 1) title = Strings.getText("_rnpref");
    	else title = Strings.getText("_bgpref");

        // The title is the game-type prefix followed by the current date.
        String suffix = DateText.formatDate(System.currentTimeMillis());

        return title + " " + suffix;
    }

    private void restoreState(DataBlock saved, StateMessage data) throws ProtoException {
    	// When no state is passed in, the game fields are decoded from the saved block. Player
    	// messages in field 4 are collected but not used later; the players are read from
    	// saved.players instead.
    	if( data == null )
        {
    		data = new StateMessage();
            ProtoReader reader = ProtoReader.wrap(saved.gameData);
	        int tag = reader.readTag();
	        Vector playerList = new Vector();
	        while (tag != 0) {
	            switch (tag >>> 3) {
	                case 1:
	                    data.phase = new Integer(reader.readInt32());
	                    break;
	                case 2:
	                    data.moveIndex = new Integer(reader.readInt32());
	                    break;
	                case 3:
	                    data.gameType = new Integer(reader.readInt32());
	                    break;
	                case 4:
	                    PlayerMessage playerData = new PlayerMessage();
	                    playerData.decode(reader.readMessage());
	                    playerList.addElement(playerData);
	                    break;
	                case 5:
	                    data.sideToMove = new Integer(reader.readInt32());
	                    break;
	                case 6:
	                    data.setupDone = new Boolean(reader.readBool());
	                    break;
	                case 7:
	                    data.cubeOwner = new Integer(reader.readInt32());
	                    break;
	                case 8:
	                    data.chainLength = new Integer(reader.readInt32());
	                    break;
	                case 9:
	                    data.movesMade = new Integer(reader.readInt32());
	                    break;
	                case 10:
	                    data.cubeLevel = new Integer(reader.readInt32());
	                    break;
	                case 11:
	                    data.movesHistory = reader.readMessage();
	                    break;
	                case 12:
	                    data.checkerState = reader.readMessage();
	                    break;
	                case 13:
	                    data.diceValues = reader.readMessage();
	                    break;
	                case 14:
	                    data.diceStates = reader.readMessage();
	                    break;
	                case 15:
	                    data.gameOver = new Boolean(reader.readBool());
	                    break;
	                case 16:
	                    data.points = new PointsMessage();
	                    data.points.decode(reader.readMessage());
	                    break;
	                case 17:
	                    data.note = reader.readString();
	                    break;
	                case 18:
	                    data.flags = new Integer(reader.readInt32());
	                    break;
	                default:
	                    reader.skipField(tag);
	                    break;
	            }
	            tag = reader.readTag();
	        }
	        data.players = new PlayerMessage[playerList.size()];
	        for (int i = 0; i < playerList.size(); i++) {
	            data.players[i] = (PlayerMessage) playerList.elementAt(i);
	        }
        }

        // Restore match result
        if(saved.matchData != null)
        {
            // Match data is optional. Fields 3 and 5 repeat, and each occurrence adds one score,
            // so the arrays keep the order of the games.
            matchResult = new MatchState();
            ProtoReader reader = ProtoReader.wrap(saved.matchData);
	        int tag = reader.readTag();
	        Vector firstScores = new Vector();
	        Vector secondScores = new Vector();
	        while (tag != 0) {
	            switch (tag >>> 3) {
	                case 1:
	                    matchResult.gameNumber = new Integer(reader.readInt32());
	                    break;
	                case 2:
	                    matchResult.firstPlayerId = new Integer(reader.readInt32());
	                    break;
	                case 3:
	                    firstScores.addElement(new Integer(reader.readInt32()));
	                    break;
	                case 4:
	                    matchResult.secondPlayerId = new Integer(reader.readInt32());
	                    break;
	                case 5:
	                    secondScores.addElement(new Integer(reader.readInt32()));
	                    break;
	                case 6:
	                    matchResult.targetScore = new Integer(reader.readInt32());
	                    break;
	                case 7:
	                    matchResult.doublingAllowed = new Boolean(reader.readBool());
	                    break;
	                default:
	                    reader.skipField(tag);
	                    break;
	            }
	            tag = reader.readTag();
	        }
	        matchResult.firstPlayerScores = new int[firstScores.size()];
	        for (int i = 0; i < firstScores.size(); i++) {
	        	matchResult.firstPlayerScores[i] = ((Integer) firstScores.elementAt(i)).intValue();
	        }
	        matchResult.secondPlayerScores = new int[secondScores.size()];
	        for (int i = 0; i < secondScores.size(); i++) {
	        	matchResult.secondPlayerScores[i] = ((Integer) secondScores.elementAt(i)).intValue();
	        }
        }

        // Restore game type
        gameType = data.gameType;
        // The restored game type is also written to Storage under "gtype".
        Storage.writeInt(Constants.GAME_SERVICE_NAME, "1.0.0", "gtype", gameType);

        // Engine and board are rebuilt for the saved type; types other than 1 and 2 leave the
        // previous engine and board in place.
        switch( gameType )
        {
            case 1:
                rules = new NardsEngine(AppContext.getInstance());
                board = new NardsGame(AppContext.getInstance());
                break;
            case 2:
                rules = new ClassicEngine(AppContext.getInstance());
                board = new ClassicGame(AppContext.getInstance());
                break;
            default:
                break;
        }

        // The listener is set before the phase is restored, so onPhaseChanged runs for the
        // restored phase.
        board.setListener(this);

        board.setPhase(data.phase);
        board.setMoveIndex(data.moveIndex);

        board.setSideToMove((byte)data.sideToMove.intValue());
        board.setupDone = data.setupDone;

        if ( data.gameOver != null )
        {
            board.gameOver = data.gameOver;
        }

        board.cubeOwner = (byte)data.cubeOwner.intValue();
        board.chainLength = data.chainLength;
        board.setMovesMade(data.movesMade);
        board.cubeLevel = (byte)data.cubeLevel.intValue();

        if (data.movesHistory != null )
        {
            // Saved move history needs at least two bytes, because byte 1 is the move count.
            if (data.movesHistory.length < 2)
            {
                throw ProtoException.invalidMessage();
            }
            board.movesHistory = data.movesHistory;
            board.totalMoves = data.movesHistory[1];
        }

        board.getBoard().checkerState = data.checkerState;
        board.getBoard().diceValues = data.diceValues;
        board.getBoard().diceStates = data.diceStates;

        // The search records the restored position. Moves are counted only outside phases 6 and 8,
        // which come before the next roll in this code.
        board.getMoveSearch().saveStart(board);

        if( board.getPhase() != 6 && board.getPhase() != 8 )
        {
        	board.getMoveSearch().countMoves(board, -1);
        }

        board.getBoard().resetState();

        // Parse player session parameters
    	boolean autoRollFound = false, autoMoveFound = false;

        // Exactly two player entries are read. Each is decoded into a new Player, placed on the
        // board by colour and attached to its seat.
        for(int i = 0; i < 2; i++)
        {
            PlayerEntry entry = saved.players[i];

            PlayerMessage playerData = new PlayerMessage();
            playerData.decode(entry.data);

            byte color = (byte)playerData.color.intValue();
           	int id = entry.id;

       		Player player = new Player(id, color, playerData.computer);

            // When table state exists, the matching player's name and autoroll and automove
            // session parameters are taken from it; otherwise the name comes from the saved entry.
            if(super.state != null)
            {
                for(int y = 0; y < super.state.players.length; y++)
                {
	                if(super.state.players[y].id.intValue() == id)
	                {
	            		Record[] sessionParameters = super.state.players[y].sessionParams;
	            		if(sessionParameters != null)
	            		{
		                    for(int k = 0; k < sessionParameters.length; k++)
			                {
		                		if(sessionParameters[k].name.equals(AUTOROLL))
		                		{
		                			GameBase.logDebug(">>>>>> AutoRoll player session parameter found. Set autoroll to " + sessionParameters[k].value.boolValue);
		                			setAutoRoll(sessionParameters[k].value.boolValue.booleanValue());
		                            autoRollFound = true;
		                		}
		                		else if(sessionParameters[k].name.equals(AUTOMOVE))
		                		{
		                			GameBase.logDebug(">>>>>> AutoMove player session parameter found. Set autoMove to " + sessionParameters[k].value.boolValue);
		                			setAutoMove(sessionParameters[k].value.boolValue.booleanValue());
		                			autoMoveFound = true;
		                		}
			                }
	            		}
	            		else
	            		{
	            			GameBase.logDebug("loadGameState(): player session parameters not found");
	            		}

	            		if(super.state.players[y].channel != null)
	            		{
	            			player.name = super.state.players[y].channel.name;
	            		}

	            		break;
	                }
                }
            }
            else
            {
       		    player.name = entry.channel.name;
            }

            try
            {
                board.setPlayer(player, color);
            }
	        catch(IllegalArgumentException e)
	        {
	            e.printStackTrace();
	            GameBase.logError(e.toString()); // $NON-NLS-1$
	        }
            Seat place = getSeat(player.getId());
            place.player = player;
            // A seat that already has a name keeps it.
            if(place.name.equals(""))
            {
            	place.name = player.name;
            }

            // Restore party time
            if(entry.partyTime != null)
            {
            	place.setPartyTime(entry.partyTime.longValue());
            }

            // pendingTimeout is overwritten for each entry, so it ends up holding the second
            // player's rematch timeout.
            pendingTimeout = entry.rematchTimeout;
            if(pendingTimeout != null)
            {
            	place.setRematchTimeout(pendingTimeout.longValue());
            }
        }

    	// Reset flags for missed in session parameters
    	if(!autoRollFound)
    	{
    		// A flag missing from the session parameters is forced to false and stored that way,
    		// so Storage no longer decides it.
    		GameBase.logDebug("autoRoll absent in session - set it to false");
			setAutoRoll(false);
    	}

    	if(!autoMoveFound)
    	{
    		GameBase.logDebug("autoMove absent in session - set it to false");
		    setAutoMove(false);
    	}

    	// determine my color
        if( isBotGame() || isHotseat() )
        {
            // In bot and hotseat games board player 0 is the local player, and the shared
            // statistics object is made ready.
            myPlayer = board.getPlayer(0);
            partyData = (VariantStakeIncreaser)getPartyData();
        }
        else
        {
        	// Obtain local player by his id
        	myPlayer = board.getPlayerById(super.myPlace);
	        // On a server table the local player is found by seat id; a spectator gets null and no
	        // seat change.
	        if(myPlayer != null)
	        {
	        	getSeat(super.myPlace).setState(2);
	        }
        }

        // Lock after restore game state
        board.setInputLocked(true);
        // A restored game is a running party: input is locked and partyState is -1.
        this.partyState = -1;

    	// Update profile timers
        if(super.state != null)
        {
        	// Set party time
        	Long time = SettingsReader.getPartyTime(super.state.params);
        	// Party and move times are taken from the table parameters when they are present, and
        	// otherwise keep their current values.
        	if(time != null)
        	{
                partyTime = time;
        	}

        	// Set move time
        	time = SettingsReader.getMoveTime(super.state.params);
        	if(time != null)
        	{
        		moveTime = time;
        	}

            System.out.println(">>> profilePartyTime = " + partyTime);
            System.out.println(">>> profileMoveTime = " + moveTime);
        }
    }

    /**
     * Stores the new autoroll value in Storage at once, with no turn check.
     */
    private void setAutoRoll(boolean enabled)
    {
		autoRoll = enabled;
		Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", AUTOROLL, autoRoll, true);
    }

    private void setAutoMove(boolean enabled)
    {
    	// The requested value is always kept here. It becomes the effective value, and is stored,
    	// only while input is unlocked or it is not this player's turn; otherwise handleMessage
    	// applies it when the player's own move is echoed.
    	autoMoveSetting = enabled;

    	// Do not change automove during own turn with locked input
    	if(!board.isInputLocked() || !isMyTurn())
    	{
    		autoMove = autoMoveSetting;
    		Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", AUTOMOVE, autoMove, true);
    	}
    }

    /**
     * Creates the shared statistics object on first use and returns the same one after that.
     */
    private static PartyDataBase getPartyData(){
        if (partyData == null){
            partyData = new VariantStakeIncreaser();
        }
        return partyData;
    }

    final void selectChecker(int point)
    {
        GameBase.logDebug("select checker: cI = " + point + " cmu = " + board.sideToMove);

        // Search all moves if automove was not used
        if(board.getMovesMade() == 0)
        {
	        GameBase.logDebug("selectChecker(): get All moves for index " + point);
	        board.getMoveSearch().countMoves(board, point);
        }

        board.getBoard().liftChecker(point);

        // From phase 1 (the active player's selection) the board goes to phase 2. Under automove
        // the checker slides to its recorded target; otherwise move index 2 waits for the player
        // to choose a target.
        if( board.getPhase() == 1 )
        {
            board.setPhase(2);

            if(isAutoMoveActive())
            {
            	((GameBoardCanvas)screen).mover.setPoint(point);
                ((GameBoardCanvas)screen).mover.startSlide(board.getMoveAt(4 * (board.getMovesMade() + 1) + 1));
            }
            else
            {
            	// Switch to no move selection mode
            	board.setMoveIndex(2);
            }
        }
        else
        {
            ((GameBoardCanvas)screen).mover.setPoint(point);
            ((GameBoardCanvas)screen).mover.startSlide(board.getMoveAt(4 * (board.getMovesMade() + 1) + 1));
            // From any other phase, as when the opponent's move arrives in phase 3, the checker
            // slides and the board goes to phase 4, which update animates.
            board.setPhase(4);

            // Switch to no move selection mode
            board.setMoveIndex(0);
        }

        ((GameBoardCanvas)screen).mover.setPoint(((GameBoardCanvas)screen).mover.currentPoint);

        // The mover is re-aimed at its current point before the repaint, whichever branch ran.
        screen.refresh();
    }

    /**
     * Applies the move that ends at the mover's current point, for either side. It then either
     * chains to the next recorded move, returns control to a player still choosing, or ends the
     * turn.
     */
    final void processEnemyMove()
    {
        Board brd = board.getBoard();
        CheckerMover mover = ((GameBoardCanvas)screen).mover;
        int point = mover.currentPoint;

        int[] dices = brd.getReachableSquares();

        // When the mover stands on the first reachable square, the lifted checker is dropped there
        // and nothing is recorded.
        if( point == dices[0] )
        {
            brd.dropChecker(point);
            mover.setPoint(point);
            screen.refresh();
            return;
        }

        Vector chains = board.getMoveSearch().getCurrentChains();
        // The step is written to the move history against the current chains, and the resulting
        // actions are used for the chain history below.
        short[] actions = brd.updateMovesHistory(dices[0], point, chains);

        if( board.getPhase() == 4 ||
            (board.getPhase() == 2 && isAutoMoveActive()) )
        {
        	((GameBoardCanvas)screen).highlightDice(point);
        }

        // A non-null result from evaluateState means the game is over.
        gameResult = rules.evaluateState(board);

        if( gameResult != null )
        {
            // A hand-made winning move is sent before the game ends, because completeUserMove,
            // which normally sends it, is not reached.
            if( board.getPhase() == 2 && !isAutoMoveActive() )
            {
                sendMove(5, board.getMovesHistory(), board.getBoard().getMoveCode());
            }

            // update stats by game result
            if( !isServerTable() )
            {
                // Local tables count the finished game and a win or loss for the local player,
                // with an extra count for 2 points (gammon) or 3 points (backgammon), and then
                // show the result in phase 5.
                partyData = (VariantStakeIncreaser)getPartyData();

                String resultKey = ((Player)gameResult.getWinner()).equals(this.myPlayer) ? "_totalwins" : "_totalloose";
                partyData.increase("_totalgame");
                partyData.increase(resultKey);

                int points = gameResult.getPoints();
                String pointsKey = null;
                switch(points)
                {
                    case 2:
                        pointsKey = resultKey.equals("_totalwins") ? "winsg" : "looseg";
                        break;

                    case 3:
                        pointsKey = resultKey.equals("_totalwins") ? "winsbg" : "loosebg";
                        break;

                    default:
                        break;
                }

                if(pointsKey != null)
                {
                	partyData.increase(pointsKey);
                }

                board.setPhase(5);
                return;
            }

            // On a server table the board returns to phase 0 with the clock running; the final
            // result arrives through onGameOver.
            board.setPhase(0);
            setClockRunning(true);
            return;
        }

        if( board.getMovesMade() < board.getTotalMoves() )
        {
            // With fewer than three moves, every die in state 2 goes back to state 1. With three
            // or more moves, die 0 is set to state 1 once two moves are made.
            if( board.getTotalMoves() < 3 )
            {
                byte[] diceStates = board.getBoard().getDiceStates();
                for (int i = 0; i < diceStates.length; i++)
                {
                    if (diceStates[i] == 2)
                    {
                        diceStates[i] = 1;
                    }
                }
            }
            else if(board.getMovesMade() == 2)
            {
                board.getBoard().setDiceState(0, (byte)1);
            }

            // The tails of the chains that remain possible after this step are pushed, so later
            // steps search only what is still legal.
            board.getMoveSearch().chainHistory.addElement(MoveSearch.extractChainTails(chains, new MoveChain(actions)));

            if(board.getPhase() != 2 || isAutoMoveActive())
            {
            	// Move next checker
                mover.setPoint(board.getMoveAt(4 * (board.getMovesMade() + 1)));

                // For the opponent or under automove, the next recorded point is lifted at once.
                // The phase is set first, 1 or 3, so that selectChecker chooses the right branch.
                if( isMyTurn() ) board.setPhase(1);
                else board.setPhase(3);

    		    selectChecker(mover.currentPoint);

                screen.refresh();
                return;
            }

            // A player moving by hand gets control back with selection on, and the undo button
            // appears because a move has been made.
            board.setPhase(1);
            board.setMoveIndex(1);

            updateActionButtons();

            if( brd.countOnBar(brd.getCheckerState(), board.getSideToMove()) > 0 )
            {
                // Checkers on the bar must enter first, so the mover goes to that side's bar
                // square: barIndexA for side 0 and barIndexA + 1 for side 1.
                mover.setPoint(brd.getBarIndexA() + board.getSideToMove());
                screen.refresh();
                return;
            }

            // After bearing a checker off, the mover jumps to the side's rearmost point; otherwise
            // it stays where the move ended.
            if( point == brd.getOffIndexA() + board.getSideToMove() )
            {
                mover.setPoint(brd.getRearmostPoint(board.getSideToMove()));
            }
            else
            {
                mover.setPoint(point);
            }
        }
        else
        {
        	// Reset steps amount at end of turn
            byte[] diceStates = brd.getDiceStates();
            // Every die is set back to state 1 at the end of the turn.
            for (int i = 0; i < diceStates.length; i++)
            {
            	diceStates[i] = 1;
            }

            // Confirm move at end turn only for human players
            if(confirmMove && isMyTurn() && !isAutoMoveActive())
    		{
                // Only a hand-made move of the local player waits in phase 15 for confirmation;
                // bot moves, opponent moves and automoves end the turn at once.
                board.setPhase(15);
                updateActionButtons();
    		}
            else
            {
            	completeUserMove();
            }
        }

        // Reachable squares are cleared on every path that reaches this point.
        brd.clearReachableSquares();

        screen.refresh();
    }

    final void requestRoll(int phase)
    {
        // The phase chooses the request type: phase 11 sends type 1 (opening roll, distinct dice
        // locally) and any other phase sends type 3.
        board.setPhase(phase);
        board.setMoveIndex(0);

        ((GameBoardCanvas)screen).updateDicePositions();

        // The dice are set to state 3 before the roll goes out, the same state handleMessage sets
        // when the dice arrive.
        board.getBoard().setDiceState(-1, (byte)3);

        sendMove(board.getPhase() == 11 ? 1 : 3, null, (short)-1);
    }

    private void startPlayerMove(boolean rollDices)
    {
    	GameBase.logDebug("startPlayerMove()...");
    	// Only a new turn resets the dice state; the gameType 1 opening winner keeps the dice from
    	// the opening roll.
    	if(rollDices)
    	{
    		resetTurnState();
    	}

        // Both branches go to phase 8. With autoroll on, the buttons are cleared and the autoroll
        // box is shown, and local tables roll at once (on server tables the server rolls). With it
        // off, updateActionButtons either offers a double or requests the roll itself.
        if(autoRoll)
        {
            board.setPhase(8);
            board.setMoveIndex(0);

            screen.removeActionButtons();

            GameBase.logDebug("startPlayerMove() after removeActionButtons()");

            showAutoRollBox();
            GameBase.logDebug("startPlayerMove() after setAutomoveCheckBox()");

            // the server rolls for a town game
            if( !isServerTable() )
            {
                requestRoll(12);
            }
        }
        else
        {
            board.setPhase(8);
            board.setMoveIndex(1);

            updateActionButtons();

            GameBase.logDebug("startPlayerMove() autoRoll = false");
        }
    }

    final void completeUserMove()
    {
        GameBase.logDebug("userMoveComplete()...");

        // The side changes first, so isMyTurn below asks about the player who moves next.
        board.toggleSideToMove();

        GameBoardCanvas gameView = (GameBoardCanvas)screen;

        // send move to opponent
        if(board.getPhase() == 2 || board.getPhase() == 15)
        {
        	// Phases 2 and 15 mean the local player's hand-made or confirmed move has just been
        	// finished.
        	screen.removeActionButtons();

            if( !isHotseat() )
            {
                // Outside hotseat the finisher waits in phase 3. The move is sent unless this is a
                // bot game or automove is active, because an automove was already sent by
                // makeAiMove or is played by the server. In a bot game the computer's turn then
                // starts with its roll.
                board.setPhase(3);
                board.setMoveIndex(0);

                gameView.mover.hide();

                // Send only if autoMove is off
                if( !isBotGame() && !isAutoMoveActive() )
                {
                	sendMove(5, board.getMovesHistory(), board.getBoard().getMoveCode());
                }

                // the computer's turn starts with its roll
                if( isBotGame() )
                {
                	requestRoll(12);
                }
            }
            else
            {
                // switch to new player
                startPlayerMove(true);
            }
        }
        else
        {
        	// After a turn with no move, when the next side is not the local player, the board
        	// waits in phase 3 and a bot rolls; in every other case, including the end of an
        	// opponent's move, the local player's turn starts.
        	if(board.getPhase() == 10 && !isHotseat() && !isMyTurn())
        	{
	            board.setPhase(3);
	            board.setMoveIndex(0);

	            gameView.mover.hide();

	            if( isBotGame() ) { requestRoll(12); }
        	}
        	else
        	{
        		// switch to new player
        		startPlayerMove(true);
        	}
        }

        // Restore board
        board.getBoard().cancelMove();

        // The board's move state is reset and the clock restarts for the next side.
        setClockRunning(true);
    }

    public final byte getPlayerColor()
    {
        // Spectators are treated as colour 0.
        if( myPlayer == null) return 0;

        return myPlayer.getColor();
    }

    public final void sendMove(int moveType, byte[] moves, short moveCode)
    {
        MoveMessage message = new MoveMessage();
        message.type = moveType;

        switch(moveType)
        {
            // Off the server, an opening roll request becomes a type 2 result; both dice are drawn
            // again until they differ, so the first mover can always be decided.
            case 1:
            	// Roll distinct dice locally
            	if( !isServerTable() )
            	{
            		message.type = 2;
            		message.data = new byte[2];
            		do
					{
						message.data[0] = (byte)(dieRoller.nextDieRoll() + 1);
						message.data[1] = (byte)(dieRoller.nextDieRoll() + 1);
					}
					while(message.data[0] == message.data[1]);
            	}

                break;

            case 3:

            	if( !isServerTable() )
            	{
            		// An ordinary local roll becomes a type 4 result, and here doubles are
            		// allowed.
            		message.type = 4;
            		message.data = new byte[2];
            		message.data[0] = (byte)(dieRoller.nextDieRoll() + 1);
            		message.data[1] = (byte)(dieRoller.nextDieRoll() + 1);
            	}

                break;

            // Moves carry the history bytes and the move code.
            case 5:
                message.data = moves;
                message.code = new Integer(moveCode);

                break;

            default:
                break;
        }

        // Bot games always loop back locally. Networked tables send to the server and return. A
        // hotseat move made by hand also returns here, without a replay, because it is already on
        // the board; other hotseat messages loop back.
        if( !isBotGame() && (!isHotseat() || moveType == 5 && !isAutoMoveActive()) )
        {
            if( isServerTable() )
            {
                GameServiceManager.sendDataRequest(super.state.tableId, message.encode(), new Long(requestId));
            }
            return;
        }

        // Handle locally
        try
        {
            // The looped-back message is handled with the id of the player on move, so echo checks
            // and chat names refer to the mover.
            this.handleMessage(message.encode(), board.getPlayer(board.getSideToMove()).getId());
        }
        catch (Exception e)
        {
            String text = "Error handle move! " + e.toString();
            GameBase.logError(text);
            screen.showMessage(text);
            e.printStackTrace();
        }
    }

    public final void requestAutoRoll(boolean enabled)
    {
    	// On server tables the change goes out as a session parameter; locally the current flag is
    	// flipped, stored and shown.
    	if( isServerTable() )
    		sendAutoRoll(enabled);
    	else
    	{
    		autoRoll = !autoRoll;
    		applyAutoRoll();
    	}
    }

    public final void requestAutoMove(boolean enabled)
    {
    	// On server tables the change goes out as a session parameter; locally setAutoMove applies
    	// it with the turn rule.
    	if( isServerTable() )
    		sendAutoMove(enabled);
    	else
    		setAutoMove(enabled);
    }

    /**
     * Stores autoroll, shows its on or off message, and updates the check box if one exists.
     */
    private void applyAutoRoll()
    {
    	// Store autoroll flag and show info message
		Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", AUTOROLL, autoRoll, true);
		String result = autoRoll ? "_autorollon" : "_autorolloff";
		screen.showMessage(Strings.translate(result));

        // Show autoroll flag state
    	if(autoRollBox != null)
    	{
            autoRollBox.setChecked(autoRoll);
        }
    }

    private void applyAutoMove()
    {
    	// Store automove flag
		Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", AUTOMOVE, autoMove, true);
    }

    /**
     * Sends autoroll as a boolean session parameter to this table.
     */
    final void sendAutoRoll(boolean enabled)
    {
    	ParamMessage value = new ParamMessage();
    	value.boolValue = new Boolean(enabled);
    	Record parameter = new Record(AUTOROLL, value, 4, "", "");
    	GameServiceManager.sendSessionParameter(super.state.tableId, parameter);
    }

    /**
     * Sends automove as a boolean session parameter to this table.
     */
    public final void sendAutoMove(boolean enabled)
    {
    	ParamMessage value = new ParamMessage();
    	value.boolValue = new Boolean(enabled);
    	Record parameter= new Record(AUTOMOVE, value, 4, "", "");
    	GameServiceManager.sendSessionParameter(super.state.tableId, parameter);
    }

    public final void onSessionParameterChanged(Record parameter)
    {
		// Autoroll takes effect at once. Automove shows its message at once but becomes effective
		// only under the same rule as setAutoMove: input unlocked, or not this player's turn.
		if(parameter.name.equals(AUTOROLL))
		{
			autoRoll = parameter.value.boolValue;
			GameBase.logDebug(">>>>> playerSessionParameter changed for autoRoll: " + autoRoll);
			applyAutoRoll();
		}
		else if(parameter.name.equals(AUTOMOVE))
		{
			autoMoveSetting = parameter.value.boolValue;

	    	// Show info message
			String result = autoMoveSetting ? "_automoveon" : "_automoveoff";
			screen.showMessage(Strings.translate(result));

			if(!board.isInputLocked() || !isMyTurn())
	    	{
	    		autoMove = autoMoveSetting;
	    		GameBase.logDebug(">>>>> playerSessionParameter changed for autoMove: " + autoMove);
				applyAutoMove();
			}
		}
    }

    final void highlightFirstChecker()
    {
        // Only acts in phase 2, where a checker is in hand: the mover goes to the first reachable
        // square, that die is highlighted, and processEnemyMove drops the checker there.
        if( board.getPhase() == 2 )
        {
            // Get first available dice
            int currentDice = board.getBoard().getReachableSquares()[0];

            ((GameBoardCanvas)screen).highlightDice(currentDice);
            ((GameBoardCanvas)screen).mover.setPoint(currentDice);
            processEnemyMove();
        }
    }

    private boolean isWorthDoubling()
    {
        // Outside a match, doubling is worth it while the cube value is below minbuyin divided by
        // stake: 100 / 10 gives 10, so cube values below 10 qualify. If either parameter cannot be
        // read, doubling is allowed.
        if (matchResult == null)
        {
            // town game
            try{
                // min win points required to double
                int cubeLimit = SettingsReader.readInteger(super.state.params, "minbuyin").intValue() / SettingsReader.readInteger(super.state.params, "stake").intValue();

                if (board.getCubeValue() < cubeLimit) return true;
                else return false;
            }
            catch (Exception e)
            {
                GameBase.logDebug("Error while min buyIn or stake retrieving in isWorthDoubling() methods!");
                return true;
            }
        }

        // In a match, doubling must be allowed and the trailing player's need must be neither
        // smaller than the cube nor equal to it. With target 7 and scores 3 and 5, the need is 4:
        // a cube value of 2 allows it, 4 is equal and 8 is larger, so neither allows it.
        int lowerScore = Math.min(lastValue(matchResult.firstPlayerScores),lastValue(matchResult.secondPlayerScores));

        // If no current match needed points, dont allow to double
        if (this.matchResult.doublingAllowed && ((this.matchResult.targetScore.intValue() - lowerScore)/this.board.getCubeValue() != 0) &&
                (this.matchResult.targetScore.intValue() - lowerScore != this.board.getCubeValue())) return true;
        else return false;
    }

    /**
     * Format milliseconds into HH:MM:SS or MM:SS string
     * @param time milliseconds
     * @return String HH:MM:SS or MM:SS
     */
    static String formatTime(long time){

        String result = "";
        // Values are split by integer division: 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s
        // and 2 min remain, so the result is "1:02:05". With zero hours the hour part is dropped,
        // and 65000 ms gives "01:05".
        long seconds = time/1000;
        long minutes = seconds/60;
        int hours = (int)(minutes/60);
        seconds = seconds - 60*minutes;
        minutes = minutes - 60*hours;
        result += hours==0?"":(hours+":");
        String minutesStr = minutes+"";
        if (minutesStr.length()==1) minutesStr = "0"+minutesStr;
        result += (minutesStr)+ ":";
        String secondsStr = seconds+"";
        if (secondsStr.length()==1) secondsStr = "0"+secondsStr;
        result += (secondsStr);
        return result;
    }

    public final void onStatusChanged(GameResponse response)
    {
        // Every status code except 1 refreshes the buttons.
        if(response.code != 1)
        	updateActionButtons();
    }

    public final void showAutoRollBox()
    {
    	// The box appears only during a running party (locked input), for a seated player, with
    	// doubling enabled. Each call makes a new box showing the current autoroll value.
    	if(board.isInputLocked() && isSeated() && doublingEnabled)
    	{
			autoRollBox = screen.createCheckBox(GameScreen.label("1.", "_autoroll"), autoRoll, screen.getItemListener());
    		screen.addItem(autoRollBox);
    	}
    }

    public final boolean isActive()
    {
        return partyState == -1;
    }

    /**
     * Reset current dice state
     */
    private void resetTurnState()
    {
        // Sets all dice back to state 1 at the start of a turn and when a double is offered.
        board.getBoard().setDiceState(-1, (byte)1);
    }

    public final boolean isAutoMoveActive()
    {
    	// Check automove flag for match
    	if( autoMove && autoMoveReady)
    	{
    		// Automove needs both the effective flag and a roll whose outcome hasSingleOutcome
    		// found to be single.
    		return true;
    	}

    	return false;
    }
}
