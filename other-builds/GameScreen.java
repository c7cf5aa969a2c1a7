/*
 * Draws and drives the table screen of a two-player race game with 24 points, two bars and two out
 * areas, and turns key presses, screen taps and dialog answers into requests on the
 * GameController. initialize loads the shared sprites and fonts, builds the BoardView and lays out
 * the dice; it must run before painting because paintGame reads diceX, board and the fonts it sets
 * up. Input flows through handleKeyPressed, handlePointerPressed and onAction2 into performAction,
 * which either sends the selected point or commits the move. paintGame then redraws in layers,
 * from the board background up to the BoardView. The mirrored flag is shared by every coordinate
 * mapping here and swaps the top and bottom halves.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Kept in a two-way link with its controller: the constructor stores itself as game.screen, so the
 * controller can call refresh, closeDialog and showPending back on this screen.
 */
public final class GameScreen extends BaseScreen {

    /**
     * When false, both input handlers stop after the global shortcuts and swallow the event.
     */
    private boolean inputEnabled = true;
    /**
     * Set only by flipBoard; when true, the top and bottom halves, the two bars, the two out areas
     * and the two player rows change places on screen.
     */
    public boolean mirrored = false;
    /**
     * Left x of the two dice, indexed like the board's dice array; filled by layoutDice and read
     * when painting the dice strip.
     */
    private int[] diceX;
    /**
     * Cached width of dieImage, used for the dice layout and for the bar's middle line in hit
     * testing.
     */
    private int dieWidth;
    /**
     * Both fields hold y coordinates: x is the upper player and score row and y the lower one, as
     * getInfoPosition arranges them.
     */
    private Point infoPos;

    private GameController game;
    public BoardView board;

    /**
     * The sprites and fonts are static and loaded at most once, so every instance of this screen
     * shares them.
     */
    private static Sprite boardImage;
    static Sprite dieImage;
    private static Sprite cubeImage;
    private static Sprite turnArrowImage;

    private static TextFont titleFont;
    private static TextFont infoFont;


    public GameScreen(GameController game) {
        GameCore.log("GameCanvas constructor...");
        this.game = game;
        // Registers this screen with the controller so that the controller's callbacks reach this
        // instance.
        this.game.screen = this;
    }

    /**
     * Performs initialization of the screen
     *
     * @param game game controller
     */
    public final void initialize(GameController game) {
        // Replaces the controller given to the constructor, so initialize can also rebind the
        // screen.
        this.game = game;
        final GameScreen self = this;

        // Each resource loads only while its field is still null, so a second initialize reuses
        // the loaded sprites.
        if (GameScreen.boardImage == null) GameScreen.boardImage = Resources.loadSprite(37);
        if (GameScreen.dieImage == null) GameScreen.dieImage = Resources.loadSprite(38);
        if (GameScreen.cubeImage == null) GameScreen.cubeImage = Resources.loadSprite(39);
        if (GameScreen.turnArrowImage == null) GameScreen.turnArrowImage = Resources.loadSprite(40);
        if (self.font == null) self.font = Resources.loadFont(1);
        if (GameScreen.titleFont == null) GameScreen.titleFont = Resources.loadFont(0);
        if (GameScreen.infoFont == null) GameScreen.infoFont = Resources.loadFont(0);

        self.board = new BoardView(self.game);
        // The board view draws with dieImage, which it receives through its font field.
        self.board.font = GameScreen.dieImage;
        self.diceX = new int[2];
        // dieWidth has to be set here, before layoutDice, because layoutDice adds it to every dice
        // position.
        self.dieWidth = GameScreen.dieImage.getWidth();

        Layout.fit(32, self.font.getHeight());

        // initialize game state
        if (!game.isObserver() && !game.ready) {
            // A participant whose game is not ready yet starts it here; observers never dispatch.
            // layoutDice below returns at once while game.state is null.
            game.dispatch(null);
        }
        self.layoutDice();

        // if game already started - adjust GUI
        if (game.ready) {
            // The game is already running, for example when the screen is rebuilt, so the dice and
            // the cursor are brought in line with the current state.
            GameState state = this.game.state;
            Board b = state.getBoard();

            switch (this.game.state.getState()) {
                case 3:
                    // In states 3, 6 and 8 the dice get state 1, which highlightDice2 later leaves
                    // unchanged.
                    b.setDieState(-1, (byte) 1);
                    break;
                case 6:
                case 8:
                    b.setDieState(-1, (byte) 1);
                    break;
            }

            // Puts the board cursor on the point that the board reports for the player on turn.
            self.board.setDie(b.getMoveDie(state.getTurn()));

            // An observer of a game it does not play in gets the board revealed.
            if (this.game.isObserver() && !this.game.isActive()) self.board.reveal();
        }

        // Runs last, after the board view and dice positions exist.
        this.game.showPending();
    }

    /**
     * Advances the controller by the elapsed time and repaints only when update reports a change.
     * Any exception is logged, shown in the log, printed and then ends the application through
     * Shutdown.exit, so a failing update never leaves the game running.
     */
    protected final void updateGame(final int time) {
        try {
            if (this.game.update(time)) this.refresh();
        } catch (Exception e) {
            String msg = "gameUpdate Error! " + e.toString();
            GameCore.logError(msg);
            this.showMessage(msg);
            e.printStackTrace();
            Shutdown.exit(this.game.table.midlet);
        }
    }

    /**
     * Always returns true, so every key counts as handled even when it changes nothing. Shortcuts
     * come first and bypass the turn check: 3 during state 4 cancels the animation, 1 toggles
     * auto-roll, and 7 flips the board. Only after that are navigation and fire gated on an active
     * game, enabled input and a nonzero substate. gs and us fall back to -1 when there is no state
     * yet.
     */
    public final boolean handleKeyPressed(int keyCode) {
        int gs = game.state != null
                ? game.state.getState()
                : -1;
        int us = game.state != null
                ? game.state.getSubState()
                : -1;

        GameCore.log("keyPressed: gs = " + gs + " us = " + us);

        // Cancel the running animation
        if (gs == 4 && keyCode == Canvas.KEY_NUM3) {
            this.board.cancelAnimation();
            this.showMessage(Text.localize("_animcancel"));
            return true;
        }

        // Switch autoroll
        if (keyCode == Canvas.KEY_NUM1) {
            // If the check box exists it is toggled instead of sending a request, which keeps the
            // box and the setting in step; onAction2 event 9 sends the request when it is told of
            // a box change. Without auto-roll enabled the key does nothing but is still consumed.
            if (game.autoRollEnabled) {
                if (game.autoRollBox != null) {
                    game.autoRollBox.setChecked(!game.autoRollBox.isChecked());
                } else {
                    GameCore.log(">>>>>>>>>> Send AutoRoll request from KeyPressed with value: " + !game.autoRoll);
                    game.requestAutoRoll(!game.autoRoll);
                }
            }
            return true;
        }

        // Flip board
        if (keyCode == Canvas.KEY_NUM7) {
            this.flipBoard();
            return true;
        }

        // A substate of 0 blocks board input, just as an inactive game does.
        if (!game.isActive() || !inputEnabled || us == 0) {
            return true;
        }

        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case Canvas.UP:
                // Move up
                this.board.moveCursor(0, -1);
                break;

            case Canvas.KEY_NUM4:
            case Canvas.LEFT:
                // Move left
                this.board.moveCursor(3, -1);
                break;

            case Canvas.KEY_NUM5:
            case Canvas.FIRE:
                performAction();
                break;

            case Canvas.KEY_NUM6:
            case Canvas.RIGHT:
                // Move right
                this.board.moveCursor(1, -1);
                break;

            case Canvas.KEY_NUM8:
            case Canvas.DOWN:
                // Move down
                this.board.moveCursor(2, -1);
                break;
        }

        return true;
    }

    /**
     * Acts on the current selection according to the game state. In state 1 it sends the selected
     * point, and if the controller then switches to state 2 with a single possible target, it
     * commits at once. In state 2 it commits the pending move. Any other state is only logged.
     */
    private void performAction() {
        GameState state = game.state;

        switch (state.getState()) {
            case 1:
                this.game.sendSelection(this.board.selectedDie);

                if (this.game.state.getState() == 2) {
                    // moves[0] is the starting point and the rest are targets. Length 2, or length
                    // 3 with equal targets, means one destination. For example, moves {13, 9}
                    // commits to point 9 without a second press.
                    int[] moves = this.game.state.getBoard().getMoves();

                    // Only one move possible - commit
                    if (moves.length == 2 || (moves.length == 3 && moves[1] == moves[2])) {
                        this.highlightDice2(moves[1]);
                        this.board.setDie(moves[1]);
                        this.game.commitMove();
                    }
                    return;
                }
                break;
            case 2:
                // Commit move
                this.game.commitMove();
                return;

            default:
                GameCore.logError("handleAction(): Wrong game state: " + state.getState());
        }
    }

    /**
     * Routes UI events by type. Type 1 is a button press from the action bar or a screen button.
     * Type 2 is an answer from a dialog Button, whose id picks the request code for the
     * controller. Type 9 is a change of the auto-roll check box. Button ids 4 to 9 form the
     * on-screen pad and map to the same cursor moves and action as the keys.
     */
    public final void onAction2(final int eventType, final UiComponent source) {
        GameCore.log("onAction(" + eventType + ")");
        switch (eventType) {

            case 1: {
                switch (source.getId()) {
                    case 6:
                        // Up
                        board.moveCursor(0, -1);
                        break;
                    case 9:
                        // OK
                        performAction();
                        break;
                    case 7:
                        // Right
                        board.moveCursor(1, -1);
                        break;
                    case 5:
                        // Left
                        board.moveCursor(3, -1);
                        break;
                    case 8:
                        // Down
                        board.moveCursor(2, -1);
                        break;
                    case 4:
                        this.handleKeyPressed(Canvas.KEY_NUM0);
                        break;
                    default: {
                        // Every other button first closes the open dialog and is then dispatched
                        // by its id.
                        GameCore.log("Button with id #" + source.getId() + " has been pressed");
                        this.closeDialog();

                        switch (source.getId()) {
                            case 1:
                                // Sends the auto-roll and auto-move settings before the start
                                // request, then clears the local player's turn mark and clock and
                                // repaints.
                                this.game.sendAutoRoll(this.game.autoRoll);
                                GameCore.log(">>>>> Send autorol When BTN_START_GAME pressed: " + this.game.autoRoll);
                                this.game.sendAutoMove(this.game.autoMove);
                                GameCore.log(">>>>> Send automove When BTN_START_GAME pressed: " + this.game.autoMove);
                                TableRequests.requestStart(this.game.table.midlet);
                                this.game.getPlayer(this.game.localIndex).turnMark = false;
                                this.game.getPlayer(this.game.localIndex).setTime(0L);
                                this.game.screen.refresh();
                                return;

                            case 2:
                                TableRequests.requestStandUp(this.game.table.midlet);
                                return;

                            case 3: {
                                // Flips the local player's ready flag and reports it. Without a
                                // local player nothing is sent and the event ends at the outer
                                // return.
                                Player local = this.game.getPlayer(this.game.localIndex);
                                if (local != null) {
                                    local.ready = !local.ready;
                                    TableRequests.sendReady(this.game.table.midlet,
                                            new Integer(local.playerId), new Boolean(local.ready));
                                    return;
                                }
                                break;
                            }

                            case 1100:
                                // Takes back the pending move: state 15 returns to state 1, the
                                // move is reset and the cursor goes back to the selected point.
                                // With a count of 0 the dialog closes and the buttons are rebuilt;
                                // otherwise the pending prompt is shown again.
                                if (this.game.state.getState() == 15) {
                                    this.game.state.setState(1);
                                }
                                this.game.resetMove();
                                ((GameScreen) this.game.screen).board.setDie(this.game.state.getBoard().getSelectedPoint());
                                if (this.game.state.getCount() == 0) {
                                    this.game.screen.closeDialog();
                                    this.game.updateButtons();
                                } else {
                                    this.game.showPending();
                                }
                                this.game.screen.refresh();
                                return;

                            case 1200:
                                // Asks for confirmation; the yes and no answers come back as event
                                // 2 with ids 1400 and 1500.
                                this.showConfirm("_double", "_doubleconf", new String[0], new int[0], 1400, 1500,
                                        BaseScreen.getWidth() / 2);
                                this.game.updateButtons();
                                return;

                            case 1300:
                                this.game.cancelAction(12);
                                this.game.updateButtons();
                                return;

                            case 1800:
                            case 1900:
                                // 1800 chooses place 0 and 1900 chooses place 1.
                                this.game.selectedPlace = source.getId() == 1800 ? 0 : 1;
                                this.game.sitDown();
                                return;

                            case 2000:
                                // In seat mode 1 a free place is chosen automatically, and
                                // findFreePlace returning -1 is only logged. In mode 2 the user
                                // picks a side; the key codes 49 and 51 are '1' and '3', matching
                                // the "1." and "3." labels and leading back here as 1800 or 1900.
                                // Other modes do nothing.
                                switch (this.game.getSeatMode()) {
                                    case 1:
                                        this.game.selectedPlace = this.game.findFreePlace();
                                        if (this.game.selectedPlace != -1) {
                                            this.game.sitDown();
                                            return;
                                        }
                                        GameCore.logError(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
                                        return;
                                    case 2: {
                                        Object[] options = new Object[2];
                                        options[0] = BaseScreen.makeLabel("1.", "_playw");
                                        options[1] = BaseScreen.makeLabel("3.", "_playb");
                                        this.showChoice(options, new int[]{1800, 1900}, new int[]{49, 51}, true);
                                        return;
                                    }
                                    default:
                                        return;
                                }

                            case 3000:
                                this.game.confirmExit();
                                return;
                        }
                        return;
                    }
                }
            }
            break;

            case 2: {
                // The id is read from the Button field and selects which request code goes to the
                // controller. The second switch below then checks getId() separately for the chat
                // and mute actions.
                int id = ((Button) source).id;

                switch (id) {
                    case 1400:
                        // The request line is logged only for players, not spectators, and only in
                        // verbose mode; an observer also moves the state to 13.
                        if (!this.game.isSpectator() && this.game.verbose) {
                            this.showMessage(this.game.self.name + ": " + Text.localize("_doublereqlog"));
                        }
                        this.game.sendRequest(6, null, (short) -1);
                        if (this.game.isObserver()) {
                            this.game.state.setState(13);
                        }
                        break;

                    case 1500:
                        this.game.cancelAction(12);
                        break;

                    case 1600:
                        this.game.sendRequest(8, null, (short) -1);
                        break;

                    case 1700:
                        if ((game.isObserver())) {
                            Screens.playSound(Sounds.click, null);
                        }

                        if (this.game.verbose) {
                            this.showMessage(this.game.self.name + ": " + Text.localize("_capit"));
                        }

                        this.game.sendRequest(7, null, (short) -1);
                        break;

                    case 2100:
                        this.game.sendRequest(9, null, (short) -1);
                        break;

                    case 2200:

                        if (game.modeFlag == 1)
                            Screens.playSound(Sounds.click, null);

                        this.game.sendRequest(12, null, (short) -1);
                        break;

                    case 2300:
                        Screens.playSound(Sounds.click, null);
                        this.game.sendRequest(15, null, (short) -1);
                        break;

                    case 2350:
                        Screens.playSound(Sounds.click, null);
                        this.game.sendRequest(16, null, (short) -1);
                        break;

                    case 2500:
                        Screens.playSound(Sounds.click, null);
                        this.game.sendRequest(11, null, (short) -1);
                        break;

                    case 2600:
                        Screens.playSound(Sounds.click, null);
                        this.game.sendRequest(13, null, (short) -1);
                        break;

                    case 2700:
                        this.game.sendRequest(10, null, (short) -1);
                        break;

                    case 2800:
                        this.game.sendRequest(14, null, (short) -1);
                        break;
                    case 10001:
                        // Restarts the game locally: a non-observer resets the controller,
                        // dispatches again and repaints. Observers ignore it.
                        if (!game.isObserver()) {
                            game.reset();
                            game.dispatch(null);
                            refresh();
                        }
                        break;
                    case 10002:
                        this.setPage(0);
                        break;
                }

                switch (source.getId()) {
                    case 3: {
                        // Opens the chat dialog with id 800 and resets it before showing; if it
                        // cannot be found, the event ends without an effect.
                        BaseScreen.openScreen(800, false, 16, true);

                        Dialog chat = (Dialog) Screens.get(800);
                        if (chat != null) {
                            chat.reset();
                            chat.show();
                            return;
                        }
                        break;
                    }

                    case 10000:
                        this.game.setMuted(true);
                        break;
                }
            }
            return;

            case 9: {
                boolean isChecked = ((CheckBox) source).isChecked();

                // check if AutoRoll feature has changed
                if (isChecked != this.game.autoRoll) {
                    // A request is sent only when the box differs from the stored setting. If the
                    // box is set to the value already stored, for instance after the controller
                    // reports the change, nothing is sent again.
                    GameCore.log(">>>>>>>>>> Send AutoRoll request from ON_CHANGED with value: " + isChecked);
                    this.game.requestAutoRoll(isChecked);
                }

            }
            break;
        }
    }

    /**
     * Shows the capitulation confirmation, half the screen wide, with the caller's answer codes
     * for yes and no.
     */
    public final void showCapitulate(final String message, final int bar1, final int bar2) {
        showConfirm("_capitulate", message, new String[]{}, new int[]{}, bar1, bar2, BaseScreen.getWidth() / 2);
    }

    /**
     * Paints in layers, so a later layer covers an earlier one: the board image, the stacks on
     * each point, the dice strip, the observer progress bars, the table info line, the players,
     * the cube, the scores, the move targets and finally the BoardView. Without a game state only
     * the board image is drawn. Each section skips itself when its rectangle is outside the clip.
     */
    public final void paintGame(Graphics g) {
        GameScreen.boardImage.paint(g, 0, 0);

        if (game.state == null) {
            GameCore.logError("GameStatie is NULL in drawGameState()!");
            return;
        }

        // Each point on the board can have a number of dice. For visual
        // representation we draw either full die or lines for consequent
        // dice.
        Board b = game.state.getBoard();
        for (int i = 0; i < b.getPointCount(); i++) {
            // drawDie also covers the bar and out indices; the loop runs over every point the
            // board reports.
            drawDie(g, i);
        }

        // Draw dice, if applicable
        if (this.game.isWaiting()) {
            // The dice strip is 46 pixels high from y 310 across the full width, the same area
            // that repaintDiceArea invalidates.
            if (ClipRegion.isVisible(g, new Rect(0, 310, 480, 46))) {
                // Dice state 3 on die 0 draws both dice centered at diceX, with the frame taken
                // from the dice's current value. Otherwise each board die is drawn with its own
                // state and frame value - 1, so a 6 uses frame 5.
                byte[] states = game.state.getBoard().getDiceStates();

                if (states[0] == 3) {
                    GameScreen.cubeImage.setState(0);
                    GameScreen.cubeImage.setFrame(this.game.dice.getDieValue());
                    GameScreen.cubeImage.paintCentered(g, diceX[0], 310);

                    GameScreen.cubeImage.setFrame(this.game.dice.getDieValue());
                    GameScreen.cubeImage.paintCentered(g, diceX[1], 310);
                }
                else {
                    byte[] dice = new byte[2];

                    for (int i = 0; i < 2; i++) {
                        GameScreen.cubeImage.setState(states[i]);
                        // show actual board dice
                        dice[i] = game.state.getBoard().getDice()[i];
                        GameScreen.cubeImage.setFrame(dice[i] - 1);
                        GameScreen.cubeImage.paint(g, diceX[i], 310);
                    }

                    // draw double counter
                    if (this.game.isActive() && dice[0] == dice[1]) {
                        // The counter shows moves done against the maximum, for example "2/4", and
                        // is left out in states 6, 7, 8 and 13.
                        int gs = this.game.state.getState();
                        if (gs != 8 && gs != 6 && gs != 7 && gs != 13) {
                            String status = this.game.state.getCount() + "/" + this.game.state.maxCount;
                            int counterX = Layout.fit(240, this.font.getStringWidth(status));

                            // The counter is placed within the left 240-pixel half and moves 240
                            // pixels right when side 1 is seen unmirrored or side 0 is seen
                            // mirrored.
                            if ((mirrored && game.getSide() == 0) || (!mirrored && game.getSide() == 1)) {
                                counterX += 240;
                            }
                            int y = Layout.fit(46, this.font.getHeight()) + 310;
                            this.font.drawString(g, counterX, y, 0, status);
                        }
                    }
                }
            }
        }


        // Draw player progress
        if (this.game.isObserver()) {
            this.drawProgressBars(g);
        }


        // Draw table info
        if (ClipRegion.isVisible(g, new Rect(0, 0, 480, 27))) {
            // Special modes show a localized table message. Otherwise the text is built from the
            // table number (only without a positive "to" value), the table name and score, and
            // then either the match score with its target or the limit.
            String infoText = "";

            if (Modes.isSpecial()) {
                infoText = Text.localize(MessageKeys.getTableMessage());
            }
            else {
                Integer to = TableStats.getTo(this.game.table.settings);
                if (to == null || to <= 0) {
                    infoText += Text.localize("_table ") + this.game.table.number + "  ";
                }

                Integer points = TableStats.getScore(this.game.table.settings);
                if (this.game.tableName.length() > 0 && points != null) {
                    infoText += this.game.tableName + ": " + TableStats.getScore(this.game.table.settings) + " ";
                }

                if (to != null && to > 0) {
                    int matchTo = to;

                    // The match score appears only when both players of the match have non-empty
                    // names.
                    if (this.game.match != null) {
                        Player leftPlayerInfo = this.game.getPlayer(this.game.match.leftId);
                        Player rightPlayerInfo = this.game.getPlayer(this.game.match.rightId);

                        if (leftPlayerInfo.name.length() > 0 && rightPlayerInfo.name.length() > 0) {
                            int left = GameController.formatScore(this.game.match.leftScore);
                            int right = GameController.formatScore(this.game.match.rightScore);

                            // add score info
                            infoText += leftPlayerInfo.name + "-" + rightPlayerInfo.name + ": " + left + "-" + right;
                        }
                    }

                    infoText += " (" + Text.lookup("_to") + " " + matchTo + ")";
                }
                else if (TableStats.getLimit(this.game.table.settings) != null) {
                    infoText += "(" + Text.lookup("_limit") + ": " + TableStats.getLimit(this.game.table.settings) + ")";
                }
            }

            int x = Layout.fit(480, GameScreen.titleFont.getStringWidth(infoText));

            titleFont.drawString(g, x, 0, 0, infoText);
        }

        // Player info
        this.drawPlayers(g);


        // Draw cube
        if (this.game.state.getDie() != -1) {
            // The cube sits at y 567 when the die side is 0 and at y 60 otherwise, and mirroring
            // swaps the two; its x of 223 is 16 pixels left of 239.
            int y;
            if (this.game.state.getDieSide() == 0) {
                y = 567;
            }
            else {
                y = 60;
            }

            // mirror board
            if (mirrored) {
                y = (y == 567) ? 60 : 567;
            }

            GameScreen.cubeImage.setState(3);
            GameScreen.cubeImage.setFrame(this.game.state.getDie());
            GameScreen.cubeImage.paint(g, 239 - 16, y);
        }

        // Draw board scores
        this.infoPos = this.getInfoPosition(32, 610);

        Board b2 = this.game.state.getBoard();
        String scoreT = String.valueOf(b2.getScoreA());
        String scoreB = String.valueOf(b2.getScoreB());

        // swap scores according to the side
        if (this.game.getSide() == 1) {
            // For side 1 the two scores swap, so score A then appears on the lower row instead of
            // the upper one.
            String tmp = scoreT;

            scoreT = scoreB;
            scoreB = tmp;
        }
        int x;

        // score T
        x = this.font.getStringWidth(scoreT);
        // The scores are right-aligned to x 467; a 20-pixel-wide score starts at 447. infoPos.x is
        // the upper row's y.
        this.font.drawString(g, 467 - x, this.infoPos.x, 0, scoreT);
        // score B
        x = this.font.getStringWidth(scoreB);
        this.font.drawString(g, 467 - x, this.infoPos.y, 0, scoreB);


        this.drawTargets(g);

        // Board view on top
        this.board.paint(g);
    }

    /**
     * Hit-tests a tap in screen coordinates, after the superclass has had the first chance at it.
     * Top and bottom out strips are tested before the bar because their x ranges overlap at 259
     * and 260. A tap outside every region returns false; any other tap is consumed even when it
     * selects nothing. In an inactive game, with input disabled or with substate 0, every tap is
     * consumed without effect.
     */
    public final boolean handlePointerPressed(final PointerEvent pe) {
        Logger.getInstance().log("GameCanvas.handleMousePressed()");

        // Let superclass handle the event first
        if (super.handlePointerPressed(pe)) return true;
        Logger.getInstance().log("GameCanvas.handleMousePressed - gammon code");

        int tx = pe.x;
        int ty = pe.y;
        int us = game.state != null
                ? game.state.getSubState()
                : 0;

        if (!game.isActive() || !inputEnabled || us == 0) return true;

        Board b = game.state.getBoard();
        int targetPoint = -1;
        int middleY = 333 - (this.dieWidth >> 1);

        // Top out
        if (tx >= 259 && ty >= 27 && ty <= 59) {
            // When mirrored the screen's top strip is the bottom out, and the reverse.
            targetPoint = mirrored
                    ? b.getBottomOut()
                    : b.getTopOut();
        }

        // Bottom out
        else if (tx >= 259 && ty >= 604 && ty <= 636) {
            targetPoint = mirrored
                    ? b.getTopOut()
                    : b.getBottomOut();
        }

        // Bar
        else if (tx >= 225 && tx <= 260 && ty >= 27 && ty <= 636) {
            // The bar is split at middleY, which is 333 minus half the die width; the halves swap
            // when mirrored.
            if (ty < middleY) {
                targetPoint = mirrored
                        ? b.getRightBar()
                        : b.getLeftBar();
            }
            else {
                targetPoint = mirrored
                        ? b.getLeftBar()
                        : b.getRightBar();
            }
        }

        // Regular point
        else if (ty >= 59 && ty <= 604) {
            // When mirrored, the tap's half is flipped by replacing y with a fixed coordinate on
            // the other side of middleY (552 or 83), and x is flipped with b.mirror.
            int relX = tx;
            int relY = ty;

            // mirror position
            if (mirrored) {
                relY = ty < middleY ? 552 : 83;
                relX = b.mirror(relX, 480);
            }

            // Columns are 35 pixels wide. On the left, x 81 gives (81 - 11) / 35 = 2, so point 14
            // on the top row or 9 on the bottom. On the right, x 333 gives (333 - 263) / 35 = 2,
            // so 20 on top or 3 below. Integer division truncates toward zero.
            if (relX <= 221) {
                if (relY < middleY) {
                    targetPoint = 12 + (relX - 11) / 35;
                }
                else {
                    targetPoint = 11 - (relX - 11) / 35;
                }
            }
            else if (relX <= 473) {
                if (relY < middleY) {
                    targetPoint = 18 + (relX - 229 - 34) / 35;
                }
                else {
                    targetPoint = 5 - (relX - 229 - 34) / 35;
                }
            }
        }
        else {
            return false;
        }

        // check whether the touched point can be selected
        boolean accepted = false;
        // In state 1 the board decides whether the point can be picked. In state 2 a tap on a
        // listed target is accepted. Any other tap moves the cursor back to the origin moves[0],
        // calls commitMove, and then tries the tapped point as a new selection, returning to state
        // 1 if that succeeds.
        if (targetPoint != -1) {
            Board current = this.board.game.state.getBoard();
            int[] targets = current.getMoves();

            switch (this.board.game.state.getState()) {
                case 1:
                    accepted = this.board.selectPoint(targetPoint, current);
                    break;
                case 2:
                    for (int i = 0; i < targets.length; i++) {
                        if (targets[i] == targetPoint) {
                            accepted = true;
                            break;
                        }
                    }
                    if (accepted) break;

                    this.board.setDie(targets[0]);
                    this.board.game.commitMove();
                    if (this.board.selectPoint(targetPoint, current)) {
                        this.board.game.state.setState(1);
                        accepted = true;
                    }
                    break;
            }
        }

        // An accepted tap highlights the dice it would use, moves the cursor there and runs the
        // same action as the fire key.
        if (accepted) {
            // highlight the dice used for this move
            if (b.getMoves() != null) {
                this.highlightDice2(targetPoint);
            }

            this.board.setDie(targetPoint);

            this.performAction();
        }

        return true;
    }

    /**
     * Toggles mirroring and reapplies everything that depends on it: the dice positions and the
     * cursor position of the selected point. Then it repaints.
     */
    final void flipBoard() {
        mirrored = !mirrored;
        this.layoutDice();
        this.board.setDie(this.board.selectedDie);
        this.refresh();
    }

    /**
     * Calculates $diceX array
     * (Calculates positions of the dice on the screen)
     */
    final void layoutDice() {
        // Fills diceX; does nothing before there is a game state.
        if (game.state == null) return;

        // In states 6 and 7 the two dice sit in different halves. With dieWidth 46, diceX[1] = 22
        // and diceX[0] = 274, each plus the same Layout.fit offset.
        switch (game.state.getState()) {
            case 6:
            case 7:
                diceX[1] = 186 + this.dieWidth - 210;
                diceX[1] += Layout.fit(210, 46);

                diceX[0] = 438 + this.dieWidth - 210;
                diceX[0] += Layout.fit(210, 46);
                break;
            default:
                // Otherwise both dice share one half, chosen from the turn and the mirror flag.
                // With dieWidth 46 the left half gives diceX[1] = 71 and diceX[0] = 140; the right
                // half gives 323 and 392.
                if (mirrored == (game.state.getTurn() == 0)) {
                    diceX[1] = 186 + this.dieWidth - 46 - 92 - 23;
                    diceX[0] = 186 + this.dieWidth - 46 - 46;
                }
                else {
                    diceX[1] = 438 + this.dieWidth - 46 - 92 - 23;
                    diceX[0] = 438 + this.dieWidth - 46 - 46;
                }
        }
    }

    /**
     * Maps a board index to screen coordinates. Bars are at x 225, one die height inside rows 83
     * or 552. Points 0 to 11 use the lower row and 12 to 23 the upper row, and mirroring swaps the
     * two. The out areas are at x 438. Any coordinate not matched by a rule stays -1.
     */
    final Point getDiePosition(int pointIndex) {
        Board b = game.state.getBoard();
        Point point = Point.of(-1, -1);

        // right bar
        if (pointIndex == b.getRightBar()) {
            // The right bar sits at the bottom unless mirrored, and the left bar at the top unless
            // mirrored.
            point.x = 225;
            point.y = mirrored
                    ? 83 + GameScreen.dieImage.getHeight()
                    : 552 - GameScreen.dieImage.getHeight();
            return point;
        }

        // left bar
        if (pointIndex == b.getLeftBar()) {
            point.x = 225;
            point.y = mirrored
                    ? 552 - GameScreen.dieImage.getHeight()
                    : 83 + GameScreen.dieImage.getHeight();
            return point;
        }

        // lower half of the board
        if (pointIndex >= 0 && pointIndex <= 11) {
            point.y = mirrored ? 83 : 552;
        }

        // upper half of the board
        if (pointIndex >= 12 && pointIndex <= 23) {
            point.y = mirrored ? 552 : 83;
        }

        // The row is chosen from the original index above, and only then is the index converted
        // for mirroring to pick the column.
        if (pointIndex <= 23) {
            pointIndex = mirrored
                    ? b.toRelative(1, pointIndex)
                    : pointIndex;
        }

        // Columns are 35 pixels apart: 0 is at x 438 and 5 at 263, 6 is at 186 and 11 at 11, 12 is
        // at 11 and 17 at 186, 18 is at 263 and 23 at 438.
        if (pointIndex < 6) {
            point.x = 438 - pointIndex * 35;
        }
        else if (pointIndex >= 6 && pointIndex <= 11) {
            point.x = 186 - (pointIndex - 6) * 35;
        }
        else if (pointIndex >= 12 && pointIndex < 18) {
            point.x = 186 - (17 - pointIndex) * 35;
        }
        else if (pointIndex >= 18 && pointIndex <= 23) {
            point.x = 438 - (23 - pointIndex) * 35;
        }

        // if out index
        if (pointIndex == b.getBottomOut()) {
            point.x = 438;
            point.y = mirrored ? 27 : 605;
        }
        else if (pointIndex == b.getTopOut()) {
            point.x = 438;
            point.y = mirrored ? 605 : 27;
        }
        return point;
    }

    /**
     * Marks which dice a move from moves[0] to moveTo would use, giving them state 2 and resetting
     * the others to 0. A die with state 1 is never changed. Board indices up to 23 are first
     * converted relative to the player on turn. Every path ends by repainting the dice strip.
     */
    final void highlightDice2(int moveTo) {
        GameCore.log("highlightDice()...");

        Board b = game.state.getBoard();
        int leftBar = b.getLeftBar();
        int rightBar = b.getRightBar();

        if (moveTo <= 23)
            moveTo = b.toRelative(game.state.getTurn(), moveTo);

        int firstMoveTo = b.toRelative(game.state.getTurn(), b.getMoves()[0]);
        byte[] dice = b.getDice();
        byte[] states = b.getDiceStates();

        // move from or to an out position
        if ((moveTo > 23 || firstMoveTo > 23) && firstMoveTo != rightBar && firstMoveTo != leftBar) {
            // A move to or from an out area, unless it starts on a bar, takes its distance from
            // the board.
            int dist = game.state.getBoard().getDistance(firstMoveTo, moveTo);

            // A distance of at least the sum of the dice highlights both. Exception: with doubles
            // and a distance exactly equal to the sum, only one die is highlighted, die 0 unless
            // it has state 1.
            if (dist >= (dice[0] + dice[1])) {
                if (dice[0] == dice[1] && dist <= (dice[0] + dice[1])) {
                    // select one or two dice
                    if (states[0] != 1) {
                        b.setDieState(0, (byte) 2);

                        if (states[1] != 1) {
                            b.setDieState(1, (byte) 0);
                        }
                    }
                    else {
                        b.setDieState(1, (byte) 2);

                        if (states[0] != 1) {
                            b.setDieState(0, (byte) 0);
                        }
                    }
                }
                else {
                    b.setDieState(0, (byte) 2);
                    b.setDieState(1, (byte) 2);
                }
                this.repaintDiceArea();
                return;
            }

            // The dice are searched in ascending value. With dice {5, 3} the search starts at
            // index 1, so for a distance of 2 the 3 is highlighted and die 0 goes to state 0.
            int start = 0, finish = dice.length, inc = 1;

            if (dice[1] < dice[0]) {
                start = dice.length - 1;
                finish = -1;
                inc = -1;
            }

            for (int i = start; i != finish; i += inc) {
                if (dice[i] >= dist && states[i] != 1) {
                    b.setDieState(i, (byte) 2);

                    int next = (i == 0) ? 1 : 0;
                    b.setDieState(next,
                            (states[next] == 1) ? (byte) 1 : (byte) 0);
                    break;
                }
            }
        }
        else if (firstMoveTo == moveTo) {
            // Tapping the starting point again clears every highlight.
            for (int i = 0; i < dice.length; i++) {
                b.setDieState(i, (states[i] == 1)
                        ? (byte) 1
                        : (byte) 0);
            }
        }
        else {
            // get max distance
            int dist;

            // From the right bar the distance is firstMoveTo - moveTo, from the left bar it is
            // moveTo + 1, and otherwise the absolute difference, so 12 to 8 gives 4.
            if (firstMoveTo == rightBar) {
                dist = firstMoveTo - moveTo;
            }
            else if (firstMoveTo == leftBar) {
                dist = moveTo + 1;
            }
            else {
                dist = Math.abs(firstMoveTo - moveTo);
            }

            // check maximum
            if (dist >= (dice[0] + dice[1])) {
                if (dice[0] == dice[1] && dist <= (dice[0] + dice[1])) {
                    if (states[0] != 1) {
                        b.setDieState(0, (byte) 2);

                        if (states[1] != 1) {
                            b.setDieState(1, (byte) 0);
                        }
                    }
                    else {
                        b.setDieState(1, (byte) 2);

                        if (states[0] != 1) {
                            b.setDieState(0, (byte) 0);
                        }
                    }
                }
                else {
                    b.setDieState(0, (byte) 2);
                    b.setDieState(1, (byte) 2);
                }
                this.repaintDiceArea();
                return;
            }

            // Without doubles, a die matching the distance exactly is highlighted and the other is
            // cleared. With doubles {4, 4} and states {1, 0}, a distance of 4 leaves die 0 at
            // state 1 and highlights die 1.
            for (int i = 0; i < dice.length; i++) {
                if (dice[i] == dist) {
                    if (dice[0] == dice[1]) {
                        // if dice are same - select either one or two
                        b.setDieState(i, (states[i] == 1)
                                ? (byte) 1
                                : (byte) 2);

                        int next = (i == 0) ? 1 : 0;
                        if (states[next] != 1 && states[next] == 2) {
                            b.setDieState(next, (byte) 0);
                            break;
                        }

                        if (states[i] == 1) {
                            b.setDieState(next, (byte) 2);
                        }
                        break;
                    }
                    else {
                        // select only one die
                        b.setDieState(i,
                                (states[i] == 1) ? (byte) 1 : (byte) 2);
                    }
                }
                else {
                    // just repaint old
                    b.setDieState(i,
                            (states[i] == 1) ? (byte) 1 : (byte) 0);
                }
            }
        }

        this.repaintDiceArea();
    }

    /**
     * In state 2 marks every move target the board lists. Bars are skipped, and an out area gets a
     * white frame over its strip, swapped when mirrored. A point gets frame 4 of dieImage: state 0
     * at y 69 in the upper half, state 1 at y 585 in the lower half.
     */
    private void drawTargets(final Graphics g) {
        Board b = game.state.getBoard();
        int[] moves = b.getMoves();

        // mark possible targets while moving
        if (game.state.getState() == 2 && moves != null) {
            for (int i = 0; i < moves.length; i++) {
                int moveTo = moves[i];

                // skip bars
                if (moveTo == b.getRightBar() || moveTo == b.getLeftBar()) {
                    continue;
                }

                if (moveTo == b.getBottomOut() || moveTo == b.getTopOut()) {
                    if (mirrored) {
                        moveTo = (moveTo == b.getTopOut()) ? b.getBottomOut() : b.getTopOut();
                    }
                }

                // bottom out
                if (moveTo == b.getBottomOut()) {
                    g.setColor(0xFFFFFF);
                    g.drawRect(259, 604, 210, 32);
                    continue;
                }
                // top out
                if (moveTo == b.getTopOut()) {
                    g.setColor(0xFFFFFF);
                    g.drawRect(259, 27, 210, 32);
                    continue;
                }

                // regular point
                Point pt = this.getDiePosition(moveTo);

                // draw arrow according to the direction
                int diePos = moveTo;

                // The half is decided from 23 - moveTo when mirrored, while x still comes from
                // getDiePosition.
                if (mirrored) {
                    diePos = 23 - moveTo;
                }

                if (diePos <= 23 && diePos >= 12) {
                    GameScreen.dieImage.setState(0);
                    pt.y = 69;
                }
                else if (diePos >= 0 && diePos <= 11) {
                    GameScreen.dieImage.setState(1);
                    pt.y = 585;
                }

                GameScreen.dieImage.setFrame(4);
                GameScreen.dieImage.paint(g, pt.x, pt.y);
            }
        }
    }

    /**
     * Draws both player rows: the viewer's side on the row in infoPos.y and the opposite side on
     * infoPos.x. Each row gets the name at x 39, a color marker for players other than the local
     * one, and the status line. When the game is doubled and the player carries the turn mark, a
     * yellow frame is added.
     */
    private void drawPlayers(final Graphics g) {
        byte side = game.getSide();

        this.infoPos = this.getInfoPosition(32, 610);

        // draw bottom player
        if ((side == 0 || side == 1) && ClipRegion.isVisible(g, new Rect(9 + 30, this.infoPos.y, 210, 32))) {
            // The screen side is mapped to a player index through the game state before the record
            // is looked up.
            int recordIdx = game.state.getPlayerSide(side).getPlayerIndex();
            Player record = game.getPlayer(recordIdx);
            String name = record.name;
            this.font.drawString(g, 9 + 30, this.infoPos.y, 0, name);

            if (name.length() > 0 && recordIdx != game.localIndex) {
                int y1 = this.infoPos.y + Layout.fit(10, this.font.getHeight());
                this.drawPlayerMarker(record, g, y1);
            }

            this.drawPlayerName(g, record, this.infoPos.y);

            // draw turn box
            if (game.state.isDoubled() && record.turnMark) {
                // The frame uses the rows 27 and 604, which getPlayerRect also uses, in the same
                // order as infoPos.
                Point cur = this.getInfoPosition(27, 604);

                g.setColor(0xFFFF00);
                g.drawRect(9, cur.y, 210, 32);
            }
        }

        // The other side is computed as 1 minus the viewer's side, so 0 and 1 swap.
        side = (byte) (1 - game.getSide());

        // draw upper player
        if ((side == 0 || side == 1) && ClipRegion.isVisible(g, new Rect(9 + 30, this.infoPos.x, 210, 32)))
        {
            int playerIndex = game.state.getPlayerSide(side).getPlayerIndex();
            Player record = game.getPlayer(playerIndex);
            String name = record.name;

            this.font.drawString(g, 9 + 30, this.infoPos.x, 0, name);

            if (name.length() > 0 && playerIndex != game.localIndex) {
                int y2 = this.infoPos.x + Layout.fit(10, this.font.getHeight());
                this.drawPlayerMarker(record, g, y2);
            }

            this.drawPlayerName(g, record, this.infoPos.x);

            // draw turn box
            if (game.state.isDoubled() && record.turnMark) {
                Point cur = this.getInfoPosition(27, 604);

                g.setColor(0xFFFF00);
                g.drawRect(9, cur.x, 210, 32);
            }
        }
    }

    /**
     * Draws nothing when the player has no status text. The arrow and text go below the name row,
     * except on row 610 where they go above it and use arrow state 1. Row 32 moves the text down
     * by 2 more pixels. The text is positioned within the arrow's box with Layout.fit.
     */
    private static void drawPlayerName(final Graphics g, final Player info,
                                       final int y) {
        String message;

        if ((message = info.statusText) == null) return;

        int spriteFrame = 0;
        int spriteY = y + GameScreen.titleFont.getHeight();

        if (y == 610) {
            spriteFrame = 1;
            spriteY = y - GameScreen.turnArrowImage.getHeight();
        }

        // Draw status marker
        GameScreen.turnArrowImage.setState(spriteFrame);
        GameScreen.turnArrowImage.paint(g, 9 + 30, spriteY);

        int textOffsetY = 0;
        if (y == 32) {
            textOffsetY = 2;
        }

        int messageX = 9 + 30 + Layout.fit(GameScreen.turnArrowImage.getWidth(),
                GameScreen.infoFont.getStringWidth(message));

        // Draw status text
        int textY1 = spriteY + textOffsetY + Layout.fit(
                GameScreen.turnArrowImage.getHeight(),
                GameScreen.infoFont.getHeight());

        GameScreen.infoFont.drawString(g, messageX, textY1, 0, message);
    }

    /**
     * Color code 1 and values of 0 or less draw nothing. Code 2 fills yellow and 3 red; any other
     * positive code fills with the color that is already set. The square is 10 by 10 at x 19.
     */
    private static void drawPlayerMarker(final Player record, final Graphics g, final int y) {
        int color = record.colorCode;

        if (color == 1) return;

        if (color > 0) {
            switch (color) {
                case 2:
                    g.setColor(0xFFFF00);
                    break;
                case 3:
                    g.setColor(0xFF0000);
                    break;
            }
            g.fillRect(19, y, 10, 10);
        }
    }

    /**
     * Used only for observers. In a doubled game each visible side shows its points right-aligned
     * four pixels left of x 219; without a doubling object a red bar is also drawn, 208 pixels at
     * full score. Progress 50 of a total of 100 gives 104 pixels. In other games with a known
     * self, a bar scaled against maxProgress is drawn.
     */
    private void drawProgressBars(final Graphics g) {
        if (game.state.isDoubled()) {
            for (byte i = 0; i < 2; i++) {
                if (ClipRegion.isVisible(g, this.getPlayerRect(i))) {
                    g.setColor(0xFF0000);

                    PlayerSide side = game.state.getPlayerSide(i);
                    Player record = game.getPlayer(side.getPlayerIndex());

                    // View side 0 draws at the bottom (bar y 630, text 610) and 1 at the top (52
                    // and 32); mirroring swaps them.
                    int viewSide = mirrored ? 1 - i : i;

                    if (game.doubling == null) {
                        // draw progress bar
                        int barY = viewSide == 0 ? 630 : 52;
                        // The product is computed as a long and cast to int before dividing by the
                        // total.
                        int barWidth = (int) (record.pointsProgress * 208L) / (int) game.totalScore;

                        g.fillRect(9, barY, barWidth, 6);

                        String points = GameController.formatPoints(record.points);
                        int pointsY = viewSide == 0 ? 610 : 32;

                        this.font.drawString(g,
                                219 - this.font.getStringWidth(points) - 4, pointsY,
                                0, points);
                    }
                    else {
                        String points = GameController.formatPoints(record.matchPoints);
                        int pointsY = viewSide == 0 ? 610 : 32;

                        this.font.drawString(g,
                                219 - this.font.getStringWidth(points) - 4, pointsY,
                                0, points);
                    }
                }
            }
        }
        else if (this.game.self != null) {
            byte side;

            for (byte i = 0; i < 2; i++) {
                if (ClipRegion.isVisible(g, this.getPlayerRect(i))) {
                    PlayerSide side1 = this.game.state.getPlayerSide(i);
                    Player record = this.game.getPlayer(side1.getPlayerIndex());

                    // A player with no progress gets no bar at all.
                    if (record.progress != 0) {
                        side = i;
                        // mirror side if not in normal view
                        if (mirrored) side = (byte) (1 - side);
                        int pointsY = side == 0 ? 630 : 52;

                        g.setColor(0xFF0000);
                        g.fillRect(9, pointsY,
                                (int) (record.progress * 208L) / (int) this.game.maxProgress, 6);
                    }
                }
            }
        }
    }

    /**
     * Get info positions
     *
     * @param top    line
     * @param bottom line
     * @return info position
     */
    private Point getInfoPosition(final int top, final int bottom) {
        // Returns (top, bottom) when a spectator or side 0 views unmirrored, or side 1 views
        // mirrored; otherwise the values are swapped. For (32, 610), side 1 unmirrored gets x 610
        // and y 32.
        Point pt = new Point();

        if (game.isSpectator() || game.getSide() == 0) {
            if (!mirrored) {
                pt.x = top;
                pt.y = bottom;
                return pt;
            }
        }
        else {
            if (mirrored) {
                pt.x = top;
                pt.y = bottom;
                return pt;
            }
        }
        pt.x = bottom;
        pt.y = top;

        return pt;
    }

    /**
     * Draws the stack at one board index. Points and the owner's target bar are stacked vertically
     * from getDiePosition. On side 0 the stack grows upward, on side 2 downward. Out areas show
     * one frame-2 sprite per piece, 13 pixels apart from x 261.
     */
    private void drawDie(final Graphics g, final int di) {
        int amtTop = game.state.getBoard().getTopOut();
        int amtBot = game.state.getBoard().getBottomOut();

        Point rp = this.getDiePosition(di);

        int side;

        // Side 0 grows upward from the lower row and side 2 downward from the upper row; mirroring
        // swaps them. Bars follow the same rule, and side 1 means an out area.
        if (di >= 0 && di <= 11) {
            side = this.mirrored ? 2 : 0;
        }
        else if (di >= 12 && di <= 23) {
            side = this.mirrored ? 0 : 2;
        }
        else {
            Board b = game.state.getBoard();
            if (di == b.getRightBar()) {
                side = this.mirrored ? 2 : 0;
            }
            else if (di == b.getLeftBar()) {
                side = this.mirrored ? 0 : 2;
            }
            else {
                side = 1;
            }
        }

        Board b = this.game.state.getBoard();

        Point pt = rp;
        int pos = di;

        int count = Board.countAt(b.getPoints(), di);
        byte status = Board.getOwner(b.getPoints(), di);

        GameScreen.dieImage.setState(status);

        int spread = 0;
        int sh = GameScreen.dieImage.getHeight();
        // The target bar is the right bar when the owner is 0 and the left bar otherwise.
        int target = status == 0 ? b.getRightBar() : b.getLeftBar();

        // The step between stacked sprites shrinks until twice the stack fits the space of 454 -
        // sh. With sh 40 and count 5 the space is 414, and the spread grows to 6, since 34 * 6 * 2
        // = 408 fits. The loop runs at least once, so a step is never a full sprite height.
        if (di <= 23 || di == target) {
            int space = 473 - 19 - sh;

            // Identify spread needed
            do {
                spread++;
            } while (space < ((sh - spread) * (count + 1) << 1));

            GameScreen.dieImage.setFrame(0);

            int mh = (sh - spread);

            // Both cases test the clip against the whole stack's rectangle before drawing any
            // sprite.
            switch (side) {
                case 0:
                    // Draw count - 1 dice (starting from the top)
                    if (ClipRegion.isVisible(g, new Rect(rp.x, rp.y - ((count - 1) * mh) , this.dieWidth, (count - 1) * mh + sh))) {
                        // Draw top die and top lines
                        if (count > 0) GameScreen.dieImage.paint(g, rp.x, rp.y);

                        for (int i = 1; i < count; i++) {
                            GameScreen.dieImage.paint(g, rp.x, pt.y - i * mh);
                        }
                    }
                    break;

                case 2:
                    // Draw first die
                    if (ClipRegion.isVisible(g, new Rect(rp.x, rp.y, this.dieWidth, (count - 1) * mh + sh))) {
                        if (count > 0)
                            GameScreen.dieImage.paint(g, pt.x, pt.y);

                        for (int i = 1; i < count; i++) {
                            GameScreen.dieImage.paint(g, pt.x, pt.y + i * mh);
                        }
                    }
                    break;
            }
            return;
        }


        // When mirrored, the out index is switched to the opposite out area.
        int outIndex = pos;

        if (this.mirrored) {
            outIndex = (pos == amtTop) ? amtBot : amtTop;
        }

        // bottom out
        if (outIndex == amtBot) {
            GameScreen.dieImage.setFrame(2);
            if (count > 0 && ClipRegion.isVisible(g, new Rect(261, 605, 210, 32))) {
                for (int i = 1; i <= count; i++) {
                    GameScreen.dieImage.paint(g, 261 + 13 * (i - 1), 605);
                }
            }
        }

        // top out
        else if (outIndex == amtTop) {
            GameScreen.dieImage.setFrame(2);
            if (count > 0 && ClipRegion.isVisible(g, new Rect(261, 27, 210, 32))) {
                for (int i = 1; i <= count; i++) {
                    GameScreen.dieImage.paint(g, 261 + 13 * (i - 1), 27);
                }
            }
        }
    }

    /**
     * Invalidates the same 480 by 46 strip at y 310 where paintGame draws the dice.
     */
    public final void repaintDiceArea() {
        this.refreshArea(0, 310, 480, 46);
    }

    /**
     * The rectangle of a side's player row: side 0 is at y 604 and side 1 at y 27 unless mirrored.
     * It is used as the clip test for the progress bars.
     */
    public final Rect getPlayerRect(int side) {
        int textBoxY = mirrored ? 1 - side : side;
        textBoxY = (textBoxY == 0) ? 604 : 27;
        return new Rect(9, textBoxY, 210, 32);
    }
}
