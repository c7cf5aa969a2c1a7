/*
 * Draws a backgammon board from the game's board state and turns key presses, pointer presses and
 * button or form actions into cursor moves, checker selections and requests to the game. attach
 * must run before any drawing or input: it loads the static sprites and fonts once, creates the
 * CheckerMover cursor, sizes dicePos and reads checkerWidth, and for a restored game resets dice
 * state and places the cursor. Input reaches confirmSelection either through mover.select or
 * through the pixel-to-point map in handleMousePressed; confirmSelection then asks the game to
 * select a checker or finish the move, and highlightDice marks which dice that move would use.
 * drawBoard paints every layer in order and ends with the mover. The boardFlipped flag is shared
 * by every layout method, so toggleFlip recomputes dice positions and re-applies the cursor point
 * after flipping it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Board screen of a backgammon game.
 */
public final class GameBoardCanvas extends GameScreen {

    /**
     * Whether board input is accepted
     */
    private boolean inputEnabled = true;

    /**
     * Indicates whether the board is drawn flipped
     */
    public boolean boardFlipped = false;

    /**
     * X positions of the two dice
     */
    private int[] dicePos;

    /**
     * Width of a checker sprite frame
     */
    private int checkerWidth;

    /**
     * Label positions of the two players
     */
    private Point playerLabelPos;

    /**
     * Game controller for this screen; the constructor registers this screen as its screen, and
     * attach may replace the reference.
     */
    private BackgammonGame game;

    /**
     * Cursor over the board, created in attach; its currentPoint is the point that
     * confirmSelection acts on, and onAction reaches it through a cast of game.screen.
     */
    public CheckerMover mover;

    /**
     * The sprites are static, so they are shared by every board screen and loaded at most once;
     * each stays null until the first attach.
     */
    private static Sprite background;
    /**
     * Frame 0 draws a checker on a point, frame 2 a borne-off checker, and frame 4 a target mark;
     * the sprite state is set to the checker colour before drawing.
     */
    static Sprite checkerImage;
    private static Sprite diceImage;
    private static Sprite nameIcon;

    /**
     * Draws the title line and gives the height used to place the status badge below a name.
     */
    private static Config font;

    /**
     * Loaded from the same font resource as font, but kept in its own field; it draws the status
     * text inside the name icon.
     */
    private static Config smallFont;

    /**
     * Only links the game to this screen; no asset is loaded until attach runs.
     */
    public GameBoardCanvas(BackgammonGame game) {
        GameBase.logDebug("GameCanvas constructor...");
        this.game = game;
        this.game.screen = this;
    }

    /**
     * Prepares the on-screen assets and restores the state of a game in progress.
     */
    public final void attach(BackgammonGame game) {
        // The game passed here replaces the one given to the constructor.
        this.game = game;

        // Each guard loads its asset only while the static field is null, so a later attach reuses
        // the loaded sprites and fonts.
        if (background == null) {
            background = Resources.loadSprite(37);
        }
        if (checkerImage == null) {
            checkerImage = Resources.loadSprite(38);
        }
        if (diceImage == null) {
            diceImage = Resources.loadSprite(39);
        }
        if (nameIcon == null) {
            nameIcon = Resources.loadSprite(40);
        }

        // textFont follows the same load-once rule with font resource 1; it draws names, pip
        // counts, timers and the doubles counter.
        if (textFont == null) {
            textFont = Resources.loadFont(1);
        }
        if (font == null) {
            font = Resources.loadFont(0);
        }
        if (smallFont == null) {
            smallFont = Resources.loadFont(0);
        }

        // A new mover is built on every attach and bound to this game, drawing with the checker
        // sprite loaded above.
        mover = new CheckerMover(this.game);
        mover.image = checkerImage;

        // dicePos must exist before updateDicePositions writes into it, and checkerWidth feeds
        // both the dice x positions and the bar hit test in handleMousePressed.
        dicePos = new int[2];
        checkerWidth = checkerImage.getWidth();
        Messages.centerOffset(24, textFont.getHeight());

        // A local game that is not being restored starts its party here; server tables and
        // restored games skip this call.
        if (!game.isServerTable() && !game.restoredGame) {
            game.onPartyStart(null);
        }
        // Dice positions depend on the phase and the side to move, so they are computed after a
        // party may have been started.
        updateDicePositions();
        // For a restored game in phase 3, 6 or 8, every die (index -1) is set to state 1, the
        // value highlightDice leaves untouched when it re-marks dice.
        if (game.restoredGame) {
            Game current = this.game.board;
            Board b = current.getBoard();
            switch (this.game.board.getPhase()) {
                case 3:
                    b.setDiceState(-1, (byte) 1);
                    break;
                case 6:
                case 8:
                    b.setDiceState(-1, (byte) 1);
                    break;
                default:
                    break;
            }
            // The cursor starts on the rearmost point of the side to move.
            mover.setPoint(b.getRearmostPoint(current.getSideToMove()));
            // On a server table the cursor is hidden while it is the other player's turn.
            if (this.game.isServerTable() && !this.game.isMyTurn()) {
                mover.hide();
            }
        }
        // Action buttons are refreshed, and startupDone is set only after everything above has
        // finished.
        this.game.updateActionButtons();
        this.game.startupDone = true;
    }

    /**
     * Runs each tick: game.update reports whether anything changed, and only then is the screen
     * redrawn. Any exception is logged, shown to the user, printed and ends with leaving the
     * table, so a failing update closes the session at this table.
     */
    protected final void update(int processingTimePassed) {
        try {
            if (game.update(processingTimePassed)) {
                refresh();
            }
        } catch (Exception e) {
            String message = "gameUpdate Error! " + e.toString();
            GameBase.logError(message);
            showMessage(message);
            e.printStackTrace();
            TableManager.leave(game.state.tableId);
        }
    }

    /**
     * Handles key presses on the board.
     *
     * @param key the key code
     */
    public final boolean handleKeyPressed(int key) {
        // Both values are -1 when there is no board, so phase-dependent branches are skipped and
        // the move-index test below still lets input through.
        int phase = game.board != null ? game.board.getPhase() : -1;
        int moveIndex = game.board != null ? game.board.getMoveIndex() : -1;
        // The numbers match MIDP's digit key codes (48 for 0 up to 57 for 9) and game actions (UP
        // 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8).
        GameBase.logDebug("keyPressed: gs = " + phase + " us = " + moveIndex);

        // During phase 4 the 3 key stops the checker slide animation and reports the cancel.
        if (phase == 4 && key == 51) {
            mover.stopSlide();
            showMessage(Strings.translate("_animcancel"));
            return true;
        }
        // The 1 key acts only when doubling is enabled, but it is consumed in every case.
        if (key == 49) {
            // When the auto-roll box is shown, only its checked state is toggled. onAction action
            // 9 sends the request once the box differs from game.autoRoll.
            if (game.doublingEnabled) {
                if (game.autoRollBox != null) {
                    game.autoRollBox.setChecked(!game.autoRollBox.isChecked());
                } else {
                    GameBase.logDebug(">>>>>>>>>> Send AutoRoll request from KeyPressed with value: " + !game.autoRoll);
                    game.requestAutoRoll(!game.autoRoll);
                }
            }
            return true;
        }

        // flip the screen
        if (key == 55) {
            // The 7 key flips the board at any time, even when it is not the player's turn.
            toggleFlip();
            return true;
        }

        // Cursor keys only work on the player's own turn, with input enabled and a nonzero move
        // index. UP or 2 selects direction 0, LEFT or 4 direction 3, RIGHT or 6 direction 1, DOWN
        // or 8 direction 2, and FIRE or 5 confirms.
        if (game.isMyTurn() && inputEnabled && moveIndex != 0) {
            switch (key) {
                case 1:
                case 50:
                    mover.select(0, -1);
                    break;
                case 2:
                case 52:
                    mover.select(3, -1);
                    break;
                case 5:
                case 54:
                    mover.select(1, -1);
                    break;
                case 6:
                case 56:
                    mover.select(2, -1);
                    break;
                case 8:
                case 53:
                    confirmSelection();
                    break;
                default:
                    break;
            }
            return true;
        }

        // Every path returns true, so board keys are never passed on to another handler.
        return true;
    }

    /**
     * Confirms the current selection on the board.
     */
    private void confirmSelection() {
        // In phase 1 the checker under the cursor is selected. If that moves the game to phase 2,
        // targets[0] holds the source and the rest the destinations; when only one destination
        // exists (length 2, or length 3 with equal entries) the move is completed at once.
        // Example: targets {5, 9} marks the dice for 9, moves the cursor there and finishes the
        // move. In phase 2 the confirm finishes the move; other phases are only logged.
        Game current = game.board;
        switch (current.getPhase()) {
            case 1:
                game.selectChecker(mover.currentPoint);

                if (game.board.getPhase() == 2) {
                    int[] targets = game.board.getBoard().getReachableSquares();
                    if (targets.length == 2 || (targets.length == 3 && targets[1] == targets[2])) {
                        highlightDice(targets[1]);
                        mover.setPoint(targets[1]);
                        game.processEnemyMove();
                    }
                    return;
                }
                break;
            case 2:
                game.processEnemyMove();
                return;
            default:
                GameBase.logError("handleAction(): Wrong game state: " + current.getPhase());
                break;
        }

    }

    /**
     * Action 1 comes from a button (a CommandSet), action 2 from a confirm form, and action 9 from
     * the auto-roll check box.
     */
    public final void onAction(int actionId, CommandSet source) {
        GameBase.logDebug("onAction(" + actionId + ")");

        switch (actionId) {
            case 1:
                // Button ids 4 to 9 repeat the cursor keys: 5 is direction 3, 6 direction 0, 7
                // direction 1, 8 direction 2, and 9 confirms.
                switch (source.getId()) {
                    case 4:
                        handleKeyPressed(48);
                        return;
                    case 5:
                        mover.select(3, -1);
                        return;
                    case 6:
                        mover.select(0, -1);
                        return;
                    case 7:
                        mover.select(1, -1);
                        return;
                    case 8:
                        mover.select(2, -1);
                        return;
                    case 9:
                        confirmSelection();
                        return;
                    default:
                        GameBase.logDebug("Button with id #" + source.getId() + " has been pressed");
                        // Every other button first closes the open popups and then runs its
                        // command.
                        closePopups();
                        switch (source.getId()) {
                            case 1:
                                // The auto-roll and auto-move settings are sent before the start
                                // request, then this seat's highlight and rematch timeout are
                                // cleared and the screen redrawn.
                                game.sendAutoRoll(game.autoRoll);
                                GameBase.logDebug(">>>>> Send autorol When BTN_START_GAME pressed: " + game.autoRoll);
                                game.sendAutoMove(game.autoMove);
                                GameBase.logDebug(">>>>> Send automove When BTN_START_GAME pressed: " + game.autoMove);
                                Requests.sendStartGame(game.state.tableId);
                                game.getSeat(game.myPlace).highlighted = false;
                                game.getSeat(game.myPlace).setRematchTimeout(0L);
                                game.screen.refresh();
                                return;
                            case 2:
                                Requests.sendNewGame(game.state.tableId);
                                return;
                            case 10:
                                game.finish(true);
                                return;
                            case 3:
                                // Toggles this seat's ready flag and sends the new value; with no
                                // seat for myPlace nothing is sent.
                                Seat seat = game.getSeat(game.myPlace);
                                if (seat != null) {
                                    seat.ready = !seat.ready;
                                    Requests.sendReady(game.state.tableId, new Integer(seat.placeNumber),
                                            new Boolean(seat.ready));
                                    return;
                                }
                                break;
                            case 1100:
                                // Phase 15 is put back to phase 1 before the first checker is
                                // highlighted, and the cursor goes to the point from
                                // computeUndoSize. With no moves made yet the auto-roll box is
                                // shown again; otherwise only the buttons are refreshed.
                                if (game.board.getPhase() == 15) {
                                    game.board.setPhase(1);
                                }
                                game.highlightFirstChecker();
                                ((GameBoardCanvas) game.screen).mover.setPoint(game.board.getBoard().computeUndoSize());
                                if (game.board.getMovesMade() == 0) {
                                    game.screen.closePopups();
                                    game.showAutoRollBox();
                                } else {
                                    game.updateActionButtons();
                                }
                                game.screen.refresh();
                                return;
                            case 1200:
                                // Opens the double confirm; its yes reports action code 1400 and
                                // its no 1500, handled under action 2 below.
                                showConfirm("_double", "_doubleconf", new String[0], new int[0], 1400,
                                        1500, GameScreen.getWidth() / 2);
                                game.showAutoRollBox();
                                return;
                            case 1300:
                                game.requestRoll(12);
                                game.showAutoRollBox();
                                return;
                            case 1800:
                            case 1900:
                                // Button 1800 picks place index 0 and 1900 picks index 1.
                                game.selectedPlaceIdx = source.getId() == 1800 ? 0 : 1;
                                game.takeSelectedPlace();
                                return;

                            case 2000:
                                // With one free place it is taken directly; a -1 from
                                // findFreePlace is only logged. With two, the player chooses
                                // through buttons 1800 and 1900, bound to the 1 and 3 keys. Any
                                // other count does nothing.
                                switch (game.getFreePlaceCount()) {
                                    case 1:
                                        game.selectedPlaceIdx = game.findFreePlace();
                                        if (game.selectedPlaceIdx != -1) {
                                            game.takeSelectedPlace();
                                            return;
                                        }
                                        GameBase.logError(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
                                        return;
                                    case 2:
                                        showButtons(new Object[]{
                                                GameScreen.label("1.", "_playw"),
                                                GameScreen.label("3.", "_playb")
                                        },
                                                new int[]{1800, 1900},
                                                new int[]{49, 51}, true);
                                        return;
                                    default:
                                        return;
                                }

                            case 3000:
                                game.completeUserMove();
                                return;
                            default:
                                break;
                        }
                        return;
                }
            case 2:
                // Both switches below run in turn: the first one reads the form's action code, the
                // second one the form's id.
                switch (((FormScreen) source).actionCode) {
                    case 1400:
                        // The double request is written to chat only for a seated player with chat
                        // logs on, then sent as move 6; on a server table the phase becomes 13.
                        if (!game.isSpectator() && game.showLogsInChat) {
                            showMessage(game.myPlayer.name + ": " + Strings.translate("_doublereqlog"));
                        }
                        game.sendMove(6, null, (short) -1);
                        if (game.isServerTable()) {
                            game.board.setPhase(13);
                        }
                        break;
                    case 1500:
                        // Declining the double sends the same roll request as button 1300.
                        game.requestRoll(12);
                        break;
                    case 1600:
                        game.sendMove(8, null, (short) -1);
                        break;
                    case 1700:
                        if (game.isServerTable()) {
                            Alerts.playSound(Constants.CLICK_SOUND, null);
                        }
                        if (game.showLogsInChat) {
                            showMessage(game.myPlayer.name + ": " + Strings.translate("_capit"));
                        }
                        game.sendMove(7, null, (short) -1);
                        break;

                    case 2100:
                        game.sendMove(9, null, (short) -1);
                        break;
                    case 2200:
                        if (game.gameType == 1) {
                            Alerts.playSound(Constants.CLICK_SOUND, null);
                        }
                        game.sendMove(12, null, (short) -1);
                        break;
                    case 2300:
                        Alerts.playSound(Constants.CLICK_SOUND, null);
                        game.sendMove(15, null, (short) -1);
                        break;
                    case 2350:
                        Alerts.playSound(Constants.CLICK_SOUND, null);
                        game.sendMove(16, null, (short) -1);
                        break;
                    case 2500:
                        Alerts.playSound(Constants.CLICK_SOUND, null);
                        game.sendMove(11, null, (short) -1);
                        break;
                    case 2600:
                        Alerts.playSound(Constants.CLICK_SOUND, null);
                        game.sendMove(13, null, (short) -1);
                        break;
                    case 2700:
                        game.sendMove(10, null, (short) -1);
                        break;
                    case 2800:
                        game.sendMove(14, null, (short) -1);
                        break;
                    case 10001:
                        // A restart code only restarts local games, which are re-initialised and
                        // started again; server tables ignore it.
                        if (!game.isServerTable()) {
                            game.initGame();
                            game.onPartyStart(null);
                            refresh();
                        }
                        break;
                    case 10002:
                        showScreen(0);
                        break;
                    default:
                        break;
                }
                switch (source.getId()) {
                    case 3:
                        // Form id 3 opens overlay screen 800 and, when it exists, resets and
                        // redraws it.
                        Alerts.showScreen(800, false, 16, true);
                        OverlayForm overlay = (OverlayForm) Alerts.getScreen(800);
                        if (overlay != null) {
                            overlay.reset();
                            overlay.refresh();
                            return;
                        }
                        break;
                    case 10000:
                        game.finish(true);
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                // The request is sent only when the box differs from game.autoRoll, so setting it
                // back to the current value sends nothing.
                boolean autoRoll = ((CheckBoxItem) source).isChecked();
                if (autoRoll != game.autoRoll) {
                    GameBase.logDebug(">>>>>>>>>> Send AutoRoll request from ON_CHANGED with value: " + autoRoll);
                    game.requestAutoRoll(autoRoll);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows confirmation on capitolation
     */
    public final void confirmCapitulate(String textKey, int yesCode, int noCode) {
        // The last two arguments are action codes reported back through onAction, in the same
        // positions as 1400 and 1500 in the double confirm.
        showConfirm("_capitulate", textKey, new String[0], new int[0], yesCode, noCode,
                GameScreen.getWidth() / 2);
    }

    /**
     * Draws the board, checkers, dice, cube and player labels.
     */
    public final void drawBoard(Graphics g) {
        // The background is drawn even when there is no board, and then the method stops.
        background.draw(g, 0, 0);

        if (game.board == null) {
            GameBase.logError("GameStatie is NULL in drawGameState()!");
            return;
        }

        Board bs = game.board.getBoard();

        // Every board index is visited: 0 to 23 are points, and the bar and borne-off indices lie
        // above 23.
        for (int i = 0; i < bs.getStateSize(); i++) {
            Game current = game.board;
            Board pointBoard = game.board.getBoard();
            int homeB = current.getBoard().getOffIndexB();
            int homeA = current.getBoard().getOffIndexA();

            int stackDirection;
            Point base = getPointPosition(i);
            // stackDirection 0 stacks upward from the point's base, 2 stacks downward, and 1 draws
            // nothing. Points 0-11 and 12-23 use opposite directions, and flipping swaps them.
            if (i >= 0 && i <= 11) {
                stackDirection = boardFlipped ? 2 : 0;
            } else if (i >= 12 && i <= 23) {
                stackDirection = boardFlipped ? 0 : 2;
            } else {
                Board barBoard = game.board.getBoard();
                if (i == barBoard.getBarIndexA()) {
                    stackDirection = boardFlipped ? 2 : 0;
                } else if (i == barBoard.getBarIndexB()) {
                    stackDirection = boardFlipped ? 0 : 2;
                } else {
                    stackDirection = 1;
                }
            }

            // The count and owner both come from the checker state, and the sprite's state is set
            // to the owner colour before any checker of this index is drawn.
            int count = Board.getPointLow(pointBoard.getCheckerState(), i);
            byte color = Board.getPointOwner(pointBoard.getCheckerState(), i);
            checkerImage.setState(color);
            int overlap = 0;
            int height = checkerImage.getHeight();
            // Any index above 23 that is not the bar of its own checkers' colour is treated as a
            // borne-off tray; a bar whose owner byte names the other colour falls into that branch
            // but matches neither tray, so nothing is drawn for it.
            int colorBar = color == 0 ? pointBoard.getBarIndexA()
                    : pointBoard.getBarIndexB();

            if (i > 23 && i != colorBar) {
                int shownHome = i;
                // Flipping swaps the two trays on screen.
                if (boardFlipped) {
                    shownHome = i == homeB ? homeA : homeB;
                }
                if (shownHome == homeA) {
                    checkerImage.setFrame(2);
                    // Borne-off checkers use frame 2, placed 10 pixels apart from x 192; the A
                    // tray is at y 307 and the B tray at y 17. Example: the fifth checker sits at
                    // x 232.
                    if (count > 0 && Clip.intersects(g, new Rect(192, 307, 158, 24))) {
                        for (int j = 1; j <= count; j++) {
                            checkerImage.draw(g, 192 + (j - 1) * 10, 307);
                        }
                    }
                } else if (shownHome == homeB) {
                    checkerImage.setFrame(2);
                    if (count > 0 && Clip.intersects(g, new Rect(192, 17, 158, 24))) {
                        for (int j = 1; j <= count; j++) {
                            checkerImage.draw(g, 192 + (j - 1) * 10, 17);
                        }
                    }
                }

                continue;
            }

            // overlap checkers so the stack fits into the half-board
            int stackSpace = 224 - height;
            // The checkers on one point overlap so the stack fits in 224 pixels less one frame.
            // The step between checkers is height - overlap, and overlap grows until twice
            // (count + 1) steps fit in that space. It is always at least 1 because this is a
            // do-while. Example: with a 24-pixel frame the space is 200; for 5 checkers overlap
            // reaches 8, giving 16-pixel steps (16 * 6 * 2 = 192).
            do {
                overlap++;
            } while (stackSpace < ((height - overlap) * (count + 1)) << 1);
            // Frame 0 is the checker drawn on a point.
            checkerImage.setFrame(0);

            switch (stackDirection) {
                case 0:
                    // The clip rectangle covers the whole stack, from the top checker down to the
                    // base. Example: 3 checkers with 16-pixel steps and base y 254 are drawn at y
                    // 254, 238 and 222.
                    if (Clip.intersects(g, new Rect(base.x, base.y
                            - ((count - 1) * (height - overlap)), checkerWidth,
                            (count - 1) * (height - overlap) + height))) {
                        if (count > 0) {
                            checkerImage.draw(g, base.x, base.y);
                        }
                        for (int j = 1; j < count; j++) {
                            checkerImage.draw(g, base.x, base.y
                                    - (j * (height - overlap)));
                        }
                    }
                    break;
                case 2:
                    // A downward stack starts at the base and grows by one step for each checker
                    // below it.
                    if (Clip.intersects(g, new Rect(base.x, base.y, checkerWidth,
                            (count - 1) * (height - overlap) + height))) {
                        if (count > 0) {
                            checkerImage.draw(g, base.x, base.y);
                        }
                        for (int j = 1; j < count; j++) {
                            checkerImage.draw(g, base.x, base.y
                                    + (j * (height - overlap)));
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        // The dice strip is the same rectangle that repaintDiceArea invalidates.
        if (game.isActive() && Clip.intersects(g, new Rect(0, 159, 352, 31))) {
            byte[] diceStates = game.board.getBoard().getDiceStates();
            // When die 0 has state 3, the real values are not shown; both dice get random frames
            // from dieRoller in state 0 instead.
            if (diceStates[0] != 3) {
                byte[] diceValues = new byte[2];
                for (int i = 0; i < diceValues.length; i++) {
                    diceImage.setState(diceStates[i]);
                    diceValues[i] = game.board.getBoard().getDiceValues()[i];
                    // Player values 1-6 map to frames 0-5.
                    diceImage.setFrame(diceValues[i] - 1);
                    diceImage.draw(g, dicePos[i], 159);
                }

                if (game.isMyTurn()) {
                    // On the player's own turn with a double, outside phases 6, 7, 8 and 13, the
                    // counter movesMade/chainLength is drawn in the middle of one half of the
                    // strip. Example: "2/4" after two of four moves; it moves to the right half
                    // when flipped with colour 0 or unflipped with colour 1.
                    if (diceValues[0] == diceValues[1]
                            && game.board.getPhase() != 8
                            && game.board.getPhase() != 6
                            && game.board.getPhase() != 7
                            && game.board.getPhase() != 13) {
                        String s = game.board.getMovesMade() + "/" + game.board.chainLength;
                        int sx = Messages.centerOffset(176, textFont.getStringWidth(s));
                        if ((boardFlipped && (game.getPlayerColor() == 0)) || (!boardFlipped && (game.getPlayerColor() == 1))) {
                            sx += 176;
                        }
                        int sy = 159 + Messages.centerOffset(31, textFont.getHeight());
                        textFont.drawString(g, sx, sy, 0, s);
                    }
                }
            } else {
                diceImage.setState(0);
                diceImage.setFrame(game.dieRoller.nextDieRoll());
                diceImage.draw(g, dicePos[0], 159);
                diceImage.setFrame(game.dieRoller.nextDieRoll());
                diceImage.draw(g, dicePos[1], 159);
            }
        }

        // Timers are drawn only on server tables.
        if (game.isServerTable()) {
            drawTimers(g);
        }

        if (Clip.intersects(g, new Rect(0, 0, 352, 17))) {
            String title = "";

            // A busy presence status replaces the whole title.
            if (UserPresence.isBusy()) {
                title = Strings.translate(Constants.getStatusKey());
            } else if (game.isServerTable()) {
                Record[] settings = game.state.settings;
                Integer matchLength = SettingsReader.getMatchLength(settings);
                // The table number is shown only when there is no positive match length.
                if (matchLength == null || matchLength.intValue() <= 0) {
                    title += Strings.translate("_table ") + game.state.tableId
                            + "  ";
                }
                Integer rating = SettingsReader.getRating(settings);
                if (game.ratingLabel.length() > 0 && rating != null) {
                    title += game.ratingLabel + ": "
                            + SettingsReader.getRating(settings) + " ";
                }
                // Match tables show both names and their latest scores when both names are set,
                // then the match length, for example "(_to 7)"; tables without a match show the
                // limit instead, if there is one.
                if (matchLength != null && matchLength.intValue() > 0) {
                    int matchScore = matchLength;
                    if (game.matchResult != null) {
                        Seat playerA = game.getSeat(game.matchResult.firstPlayerId.intValue());
                        Seat playerB = game.getSeat(game.matchResult.secondPlayerId.intValue());
                        if (playerA.name.length() > 0 && playerB.name.length() > 0) {
                            int matchPointsA = BackgammonGame.lastValue(game.matchResult.firstPlayerScores);
                            int matchPointsB = BackgammonGame.lastValue(game.matchResult.secondPlayerScores);
                            title += playerA.name + "-" + playerB.name + ": " + matchPointsA + "-" + matchPointsB;
                        }
                    }
                    title += " (" + Strings.getText("_to") + " " + matchScore + ")";
                } else if (SettingsReader.getLimit(settings) != null) {
                    title += "(" + Strings.getText("_limit") + ": " + SettingsReader.getLimit(settings) + ")";
                }
            }

            int width = font.getStringWidth(title);
            int sx = Messages.centerOffset(352, width);
            font.drawString(g, sx, 1, 0, title);
        }

        // PLAYER NAMES
        drawPlayerNames(g);

        // DRAW CUBE VALUE
        if (game.board.getCubeLevel() != -1) {
            // The cube sits at y 296 when owner 0 holds it and at y 32 otherwise, swapped when
            // flipped; the cube level picks the frame, and level -1 hides the cube.
            int y = game.board.getCubeOwner() == 0 ? 296 : 32;
            if (boardFlipped) {
                y = y == 296 ? 32 : 296;
            }
            diceImage.setState(3);
            diceImage.setFrame(game.board.getCubeLevel());
            diceImage.draw(g, 164, y);
        }

        // The returned Point holds two y values: x is the opponent label row and y is the own
        // label row.
        playerLabelPos = getNamePosition(22, 312);

        // Pip count B goes to the opponent row and A to the own row, swapped for a player of
        // colour 1; both are right-aligned to x 346.
        String opponentScore = String.valueOf(game.board.getBoard().getPipCountB());
        String ownScore = String.valueOf(game.board.getBoard().getPipCountA());
        if (game.getPlayerColor() == 1) {
            String swap = opponentScore;
            opponentScore = ownScore;
            ownScore = swap;
        }
        int textWidth = textFont.getStringWidth(opponentScore);
        textFont.drawString(g, 346 - textWidth, playerLabelPos.x, 0, opponentScore);
        textWidth = textFont.getStringWidth(ownScore);
        textFont.drawString(g, 346 - textWidth, playerLabelPos.y, 0, ownScore);

        // Target marks come after the checkers and the mover is painted last, so the cursor stays
        // on top.
        drawTargetMarks(g);

        mover.paint(g);
    }

    /**
     * Maps a pointer press on the board to a point and selects it.
     *
     * @param e an event
     * @return false, if the press was outside the playing area
     */
    public final boolean handleMousePressed(KeyEvent e) {
        // The base screen gets the press first; board handling runs only when it does not consume
        // it.
        ErrorReporter.getInstance().trace("GameCanvas.handleMousePressed()");
        if (!super.handleMousePressed(e)) {
            ErrorReporter.getInstance().trace("GameCanvas.handleMousePressed - gammon code");

            int x = e.x;
            int y = e.y;
            // Without a board the index is 0, which blocks board input.
            int moveIdx = game.board != null ? game.board.getMoveIndex() : 0;
            if (game.isMyTurn() && inputEnabled && moveIdx != 0) {
                Board b = game.board.getBoard();
                int pointId = -1;

                // center splits the upper half from the lower half. Example: a 24-pixel checker
                // gives 174 - 12 = 162.
                int center = 174 - (checkerWidth >> 1);
                // The top tray band, y 17 to 41, and the bottom band, y 307 to 331, start at x
                // 190; the bar strip is x 163 to 189. Flipping swaps which tray and bar each band
                // means.
                if (x >= 190 && y >= 17 && y <= 41) {
                    pointId = boardFlipped ? b.getOffIndexA() : b.getOffIndexB();
                } else if (x >= 190 && y >= 307 && y <= 331) {
                    pointId = boardFlipped ? b.getOffIndexB() : b.getOffIndexA();
                } else if (x >= 163 && x <= 189 && y >= 17 && y <= 331) {
                    if (y < center) {
                        pointId = boardFlipped ? b.getBarIndexA() : b.getBarIndexB();
                    } else {
                        pointId = boardFlipped ? b.getBarIndexB() : b.getBarIndexA();
                    }
                } else {
                    // Presses above the top row or below the bottom row, outside the trays and
                    // bar, are rejected.
                    if (y < 41 || y > 307) return false;
                    int row = y;
                    if (boardFlipped) {
                        // When flipped, the row is replaced by a y on the other half and x is
                        // mirrored around 352. Example: a flipped press at x 56, y 100 becomes x
                        // 296 in the lower row, which is point 5 - (296 - 193) / 26 = 2.
                        row = y < center ? 278 : 47;
                        x = 352 - x;
                    }
                    // Columns are 26 pixels wide, starting at x 4 on the left half and x 193 on
                    // the right. Example unflipped: x 56 gives 14 in the upper row and 9 in the
                    // lower row, and x 245 gives 20 and 3. A press at x 160-162 or beyond 349
                    // leaves pointId at -1 and selects nothing.
                    if (x < 160) {
                        if (row < center) {
                            pointId = 12 + ((x - 4) / 26);
                        } else {
                            pointId = 11 - ((x - 4) / 26);
                        }
                    } else if (x > 162 && x <= 349) {
                        if (row < center) {
                            pointId = 18 + ((x - 193) / 26);
                        } else {
                            pointId = 5 - ((x - 193) / 26);
                        }
                    }
                }

                boolean selected;
                if (pointId != -1) {
                    Board moveBoard = mover.game.board.getBoard();
                    int[] targets = moveBoard.getReachableSquares();
                    // In phase 1 a press selects when the mover can land on that point. In phase 2
                    // a press on a listed target selects it. Any other press puts the cursor on
                    // targets[0], ends the current step with processEnemyMove, and if the mover
                    // can land on the pressed point, goes back to phase 1 and selects it.
                    switch (mover.game.board.getPhase()) {
                        case 1:
                            selected = mover.canLand(pointId, moveBoard);
                            break;
                        case 2:
                            selected = false;
                            for (int t = 0; t < targets.length; t++) {
                                if (targets[t] == pointId) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (!selected) {
                                mover.setPoint(targets[0]);
                                mover.game.processEnemyMove();
                                if (mover.canLand(pointId, moveBoard)) {
                                    mover.game.board.setPhase(1);
                                    selected = true;
                                }
                            }
                            break;
                        default:
                            selected = false;
                            break;
                    }
                } else {
                    selected = false;
                }
                // highlightDice runs before setPoint and confirmSelection, so the dice marks match
                // the chosen point before the move is confirmed.
                if (selected) {
                    if (b.getReachableSquares() != null) {
                        highlightDice(pointId);
                    }
                    mover.setPoint(pointId);
                    confirmSelection();
                }
            }
        }
        // Every press that reaches this point counts as handled, even when no point was selected.
        return true;
    }

    /**
     * After flipping, the dice are placed again, the mover gets the same point again, and the
     * screen is redrawn.
     */
    final void toggleFlip() {
        boardFlipped = !boardFlipped;
        updateDicePositions();
        mover.setPoint(mover.currentPoint);
        refresh();
    }

    final void updateDicePositions() {
        // Without a board the old positions are kept.
        if (game.board == null) {
            return;
        }
        switch (game.board.getPhase()) {
            // In phases 6 and 7 each die goes to its own half. Example: with a 24-pixel checker
            // die 1 is at 134 - 132 + 62 = 64 and die 0 at 253.
            case 6:
            case 7:
                dicePos[1] = 17 + 117 + ((checkerWidth - 156) + Messages.centerOffset(156, 31));
                dicePos[0] = 17 + 306 + ((checkerWidth - 156) + Messages.centerOffset(156, 31));
                return;
            default:
                break;
        }
        // Otherwise both dice go on one half: the left half when the flip state equals "side 0 to
        // move". Example: a 24-pixel checker gives 42 and 88 on the left or 231 and 277 on the
        // right, with die 1 left of die 0.
        if (boardFlipped == (game.board.getSideToMove() == 0)) {
            dicePos[1] = 17 + 117 + (checkerWidth - 39 - 62 - 15);
            dicePos[0] = 17 + 117 + (checkerWidth - 39 - 31);
        } else {
            dicePos[1] = 17 + 306 + (checkerWidth - 39 - 62 - 15);
            dicePos[0] = 17 + 306 + (checkerWidth - 39 - 31);
        }
    }

    /**
     * Returns the base pixel of a stack: bars at x 163, set one checker height in from y 47 or
     * 278; points 0-11 on the bottom row (y 278) and 12-23 on the top row (y 47), rows swapped
     * when flipped.
     */
    final Point getPointPosition(int sq) {
        Board bs = game.board.getBoard();
        Point p = Point.create(-1, -1);
        if (sq == bs.getBarIndexA()) {
            p.x = 163;
            p.y = boardFlipped ? 47 + checkerImage.getHeight() : 278 - checkerImage.getHeight();
            return p;
        } else if (sq == bs.getBarIndexB()) {
            p.x = 163;
            p.y = boardFlipped ? 278 - checkerImage.getHeight() : 47 + checkerImage.getHeight();
            return p;
        }
        if (sq >= 0 && sq <= 11) {
            p.y = boardFlipped ? 47 : 278;
        }
        if (sq >= 12 && sq <= 23) {
            p.y = boardFlipped ? 278 : 47;
        }

        // When flipped, points are renumbered from side 1's view before the column is chosen, so
        // the layout is mirrored.
        if (sq <= 23) sq = boardFlipped ? bs.toSidePoint(1, sq) : sq;

        // Columns are 26 pixels apart. Example: point 0 is at x 323 and point 5 at 193, points 6
        // to 11 run from x 134 down to 4, points 12 to 17 from 4 up to 134, and points 18 to 23
        // from 193 up to 323.
        if (sq < 6) {
            p.x = 323 - (sq * 26);
        } else if (sq >= 6 && sq <= 11) {
            p.x = 134 - ((sq - 6) * 26);
        } else if (sq >= 12 && sq < 18) {
            p.x = 134 - ((17 - sq) * 26);
        } else if (sq >= 18 && sq <= 23) {
            p.x = 323 - ((23 - sq) * 26);
        }

        // Borne-off indices share x 323, at y 307 or 17 by flip; any other index keeps the -1
        // coordinates from the start.
        if (sq == bs.getOffIndexA()) {
            p.x = 323;
            p.y = boardFlipped ? 17 : 307;
        } else if (sq == bs.getOffIndexB()) {
            p.x = 323;
            p.y = boardFlipped ? 307 : 17;
        }
        return p;
    }

    /**
     * Sets each die's state for a move to sq: 2 for dice the move would use and 0 for dice it
     * would not, while a die already in state 1 keeps state 1 in most branches. It then repaints
     * only the dice strip.
     */
    final void highlightDice(int sq) {
        GameBase.logDebug("highlightDice()...");
        Board b = game.board.getBoard();
        int sWhiteBar = b.getBarIndexB();
        int sBlackBar = b.getBarIndexA();
        // Points are converted to the numbering of the side to move; the source is targets[0], the
        // checker being moved.
        if (sq <= 23) {
            sq = b.toSidePoint(game.board.getSideToMove(), sq);
        }
        int source = b.toSidePoint(game.board.getSideToMove(), b.getReachableSquares()[0]);

        int die;
        byte[] diceVals = b.getDiceValues();
        byte[] diceStates = b.getDiceStates();
        // This branch is for bearing off or moves involving an index above 23, unless the source
        // is a bar; the distance comes from the board's bear-off rule.
        if ((sq > 23 || source > 23) && source != sBlackBar && source != sWhiteBar) {
            int distance = game.board.getBoard().getBearOffDistance(source, sq);
            // A move of at least the sum of both dice uses both. With doubles and a distance of
            // exactly the sum, the first die not in state 1 gets 2 and the other gets 0 unless it
            // is 1. Example: 3 and 5 with distance 8 sets both to 2.
            if (distance >= diceVals[0] + diceVals[1]) {
                if ((diceVals[0] == diceVals[1]) && (distance <= diceVals[0] + diceVals[1])) {
                    if (diceStates[0] != 1) {
                        b.setDiceState(0, (byte) 2);
                        if (diceStates[1] != 1) {
                            b.setDiceState(1, (byte) 0);
                        }
                    } else {
                        b.setDiceState(1, (byte) 2);
                        if (diceStates[0] != 1) {
                            b.setDiceState(0, (byte) 0);
                        }
                    }
                } else {
                    b.setDiceState(0, (byte) 2);
                    b.setDiceState(1, (byte) 2);
                }
                repaintDiceArea();
                return;
            }
            // try the smaller die first
            int start = 0;
            int end = diceVals.length;
            int step = 1;
            // The dice are tried from the smaller value up, and the first one that covers the
            // distance and is not in state 1 gets 2 while the other drops to 0 unless it is 1.
            // Example: dice 6 and 2 with distance 2 mark die 1. When none fits, nothing changes.
            if (diceVals[1] < diceVals[0]) {
                start = diceVals.length - 1;
                end = -1;
                step = -1;
            }
            for (die = start; die != end; die += step) {
                if (diceVals[die] >= distance && diceStates[die] != 1) {
                    b.setDiceState(die, (byte) 2);
                    b.setDiceState(die == 0 ? 1 : 0,
                            (diceStates[die == 0 ? 1 : 0] == 1)
                                    ? (byte) 1
                                    : (byte) 0);
                    break;
                }
            }

        } else {
            // Going back to the source point clears every mark except state 1.
            if (source == sq) {
                for (die = 0; die < diceVals.length; die++) {
                    b.setDiceState(die, diceStates[die] == 1
                            ? (byte) 1
                            : (byte) 0);
                }
            } else {
                int distance;

                // The distance from the black bar is source - sq and from the white bar it is sq + 1.
                // Otherwise it is the plain gap between the two side-relative points.
                if (source == sBlackBar) {
                    distance = source - sq;
                } else {
                    if (source == sWhiteBar) {
                        distance = sq + 1;
                    } else {
                        distance = Math.abs(source - sq);
                    }
                }

                // The same rule as in the bear-off branch: a move of at least the dice sum uses
                // both dice, except a double at exactly the sum.
                if (distance >= diceVals[0] + diceVals[1]) {
                    if (diceVals[0] == diceVals[1] && (distance <= diceVals[0] + diceVals[1])) {
                        if (diceStates[0] != 1) {
                            b.setDiceState(0, (byte) 2);
                            if (diceStates[1] != 1) {
                                b.setDiceState(1, (byte) 0);
                            }
                        } else {
                            b.setDiceState(1, (byte) 2);
                            if (diceStates[0] != 1) {
                                b.setDiceState(0, (byte) 0);
                            }
                        }
                    } else {
                        b.setDiceState(0, (byte) 2);
                        b.setDiceState(1, (byte) 2);
                    }
                    repaintDiceArea();
                    return;
                }
                // For a single die, each die equal to the distance gets 2 and the others 0,
                // keeping 1. With doubles, only the first match is set, then the other is cleared
                // if it was 2, or marked 2 if the match was already 1. Example: dice 3 and 5,
                // distance 5 sets die 0 to 0 and die 1 to 2.
                for (die = 0; die < diceVals.length; die++) {
                    if (diceVals[die] == distance) {
                        if (diceVals[0] == diceVals[1]) {
                            b.setDiceState(die, diceStates[die] == 1
                                    ? (byte) 1
                                    : (byte) 2);
                            int other = die == 0 ? 1 : 0;
                            if ((diceStates[other] != 1) && (diceStates[other] == 2)) {
                                b.setDiceState(other, (byte) 0);
                            } else if (diceStates[die] == 1) {
                                b.setDiceState(other, (byte) 2);
                            }
                            break;
                        }
                        b.setDiceState(die, diceStates[die] == 1 ? (byte) 1 : (byte) 2);
                    } else {
                        b.setDiceState(die, diceStates[die] == 1 ? (byte) 1 : (byte) 0);
                    }
                }

            }
        }

        repaintDiceArea();
    }

    private void drawTargetMarks(Graphics g) {
        Board b = game.board.getBoard();
        int[] targets = b.getReachableSquares();
        // Marks are drawn only while choosing a destination (phase 2); index 0, the source, is
        // drawn as well.
        if (game.board.getPhase() != 2 || targets == null) {
            return;
        }
        for (int i = 0; i < targets.length; i++) {
            int sq = targets[i];
            if (sq == b.getBarIndexA() || sq == b.getBarIndexB()) {
                continue;
            }
            // Targets on the bar are skipped; borne-off targets get a white tray outline, trays
            // swapped when flipped.
            if ((sq == b.getOffIndexA() || sq == b.getOffIndexB()) && boardFlipped) {
                sq = sq == b.getOffIndexB() ? b.getOffIndexA() : b.getOffIndexB();
            }
            if (sq == b.getOffIndexA()) {
                g.setColor(0x00FFFFFF);
                g.drawRect(190, 307, 158, 24);
            } else if (sq == b.getOffIndexB()) {
                g.setColor(0x00FFFFFF);
                g.drawRect(190, 17, 158, 24);
            } else {
                Point p = getPointPosition(sq);
                // The on-screen row decides the mark: top-row targets use colour state 0 at y 41,
                // bottom-row targets state 1 at y 301, both with frame 4.
                int point = boardFlipped ? 23 - sq : sq;
                if (point <= 23 && point >= 12) {
                    checkerImage.setState(0);
                    p.y = 41;
                } else if (point >= 0 && point <= 11) {
                    checkerImage.setState(1);
                    p.y = 301;
                }

                checkerImage.setFrame(4);
                checkerImage.draw(g, p.x, p.y);
            }

        }
    }

    private void drawPlayerNames(Graphics g) {
        // The own colour is drawn in the own row and the other colour in the opponent row. A
        // colour other than 0 or 1 skips both, because 1 minus it is also out of range.
        byte ownColor = (game.getPlayerColor());
        playerLabelPos = getNamePosition(22, 312);
        if (ownColor == 0 || ownColor == 1) {
            if (Clip.intersects(g, new Rect(26, playerLabelPos.y, 158, 24))) {
                int id = game.board.getPlayerByColor(ownColor).getId();
                Seat seat = game.getSeat(id);
                String name = seat.name;
                textFont.drawString(g, 26, playerLabelPos.y, 0, name);
                // connection state marker for the other players
                if (name.length() > 0 && id != game.myPlace) {
                    // The marker is drawn only for named seats other than this player's own.
                    drawPlayerMarker(seat, g, playerLabelPos.y + Messages.centerOffset(7, textFont.getHeight()));
                }
                drawStatusBadge(g, seat, playerLabelPos.y);
                // While input is locked, a highlighted seat gets a yellow frame on the label
                // rectangle at y 17 or 307.
                if (game.board.isInputLocked() && seat.highlighted) {
                    final Point position = getNamePosition(17, 307);
                    g.setColor(0x00ffff00);
                    g.drawRect(3, position.y, 158, 24);
                }
            }
        }
        byte opponentColor = (byte) (1 - game.getPlayerColor());
        if (opponentColor == 0 || opponentColor == 1) {
            if (Clip.intersects(g, new Rect(26, playerLabelPos.x, 158, 24))) {
                int id = game.board.getPlayerByColor(opponentColor).getId();
                Seat seat = game.getSeat(id);
                String name = seat.name;
                textFont.drawString(g, 26, playerLabelPos.x, 0, name);
                // connection state marker for the other players
                if (name.length() > 0 && id != game.myPlace) {
                    drawPlayerMarker(seat, g, playerLabelPos.x + Messages.centerOffset(7, textFont.getHeight()));
                }
                drawStatusBadge(g, seat, playerLabelPos.x);
                if (game.board.isInputLocked() && seat.highlighted) {
                    final Point position = getNamePosition(17, 307);
                    g.setColor(0x00ffff00);
                    g.drawRect(3, position.x, 158, 24);
                }
            }
        }
    }

    /**
     * Draws the seat's status label with its icon next to the player name.
     *
     * @param g    Graphics context to draw with
     * @param seat Seat to draw
     * @param y    the y position of the player name
     */
    private static void drawStatusBadge(Graphics g, Seat seat, int y) {
        // A seat with no status text draws no badge.
        String status = seat.statusText;
        if (status == null) {
            return;
        }
        int iconState = 0;
        int iconY = y + font.getHeight();
        // For the bottom row (y 312) the icon is drawn above the name with state 1; otherwise it
        // is drawn below it with state 0, and the top row (y 22) moves the text down 2 pixels. The
        // text is centered in the icon.
        if (y == 312) {
            iconState = 1;
            iconY = y - nameIcon.getHeight();
        }
        nameIcon.setState(iconState);
        nameIcon.draw(g, 26, iconY);
        int offset = 0;
        if (y == 22) {
            offset = 2;
        }
        smallFont.drawString(g, 26 + Messages.centerOffset(nameIcon.getWidth(), smallFont.getStringWidth(status)),
                iconY + offset + Messages.centerOffset(nameIcon.getHeight(), smallFont.getHeight()), 0, status);
    }

    private static void drawPlayerMarker(Seat seat, Graphics g, int y) {
        int state;
        // Connected seats (state 1) and states of 0 or less draw nothing; 2 draws yellow and 3
        // red. Any other positive state fills with whatever colour was set before.
        if ((state = seat.connectionState) == 1) {
            return;
        }
        if (state > 0) {
            switch (state) {
                case 2:
                    g.setColor(0x00ffff00);
                    break;
                case 3:
                    g.setColor(0x00ff0000);
                    break;
                default:
                    break;
            }
            g.fillRect(12, y, 7, 7);
        }
    }

    /**
     * Draws the players' timers
     *
     * @param g Graphics context to draw with
     */
    private void drawTimers(Graphics g) {
        // While input is locked, each player's bar is 153 * normalTime / moveTime pixels wide, so
        // moveTime must not be zero. Example: half the move time gives 76 pixels. With a pending
        // timeout only the extra time text is shown, without a bar.
        if (game.board.isInputLocked()) {
            for (byte color = 0; color < 2; color++) {
                if (Clip.intersects(g, getPlayerLabelRect(color))) {
                    g.setColor(0x00FF0000);
                    Player player = game.board.getPlayerByColor(color);
                    Seat seat = game.getSeat(player.getId());
                    // Colour 0 uses the bottom row unless the board is flipped.
                    int pos = boardFlipped ? 1 - color : color;
                    if (game.pendingTimeout == null) {
                        // progress-bar
                        g.fillRect(5, pos == 0 ? 326 : 36, (int) (seat.normalTime * 153L) / (int) game.moveTime, 4);
                        String s = BackgammonGame.formatTime(seat.normalTime);
                        // The time text is right-aligned 4 pixels left of the bar at x 163.
                        int xPos = 163 - textFont.getStringWidth(s) - 4;
                        int yPos = pos == 0 ? 312 : 22;
                        // time
                        textFont.drawString(g, xPos, yPos, 0, s);
                    } else {
                        String s = BackgammonGame.formatTime(seat.extraTime);
                        int xPos = 163 - textFont.getStringWidth(s) - 4;
                        int yPos = pos == 0 ? 312 : 22;
                        // time
                        textFont.drawString(g, xPos, yPos, 0, s);
                    }
                }
            }
        } else {
            // Otherwise, when this client has a player, seats still waiting show a bar of 153 *
            // waitTimeLeft / waitTimeTotal pixels.
            if (game.myPlayer != null) {
                for (byte color = 0; color < 2; color++) {
                    if (Clip.intersects(g, getPlayerLabelRect(color))) {
                        Player player = game.board.getPlayerByColor(color);
                        Seat seat;
                        if ((seat = game.getSeat(player.getId())).waitTimeLeft != 0L) {
                            int pos = boardFlipped ? 1 - color : color;
                            int yPos = pos == 0 ? 326 : 36;
                            g.setColor(0x00FF0000);
                            // progress-bar
                            g.fillRect(5, yPos, (int) (seat.waitTimeLeft * 153L) / (int) game.waitTimeTotal, 4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns (x, y) as given when the own label belongs at the bottom, and swapped otherwise. A
     * seated player whose colour is not 0 gets them unswapped only when flipped; spectators and
     * colour 0 get them unswapped only when not flipped. Example: colour 0 unflipped with (22,
     * 312) keeps the opponent at 22 and the own row at 312.
     */
    private Point getNamePosition(int x, int y) {
        Point position = new Point();
        if (!game.isSpectator() && game.getPlayerColor() != 0) {
            if (boardFlipped) {
                position.x = x;
                position.y = y;
                return position;
            }
        } else {
            if (!boardFlipped) {
                position.x = x;
                position.y = y;
                return position;
            }
        }
        position.x = y;
        position.y = x;
        return position;
    }

    public final void repaintDiceArea() {
        // Only the dice strip is repainted, the same rectangle drawBoard tests before drawing the
        // dice.
        repaintRegion(0, 159, 352, 31);
    }

    /**
     * Returns the label area of the given player's color.
     *
     * @param who the player's color
     * @return the label area
     */
    public final Rect getPlayerLabelRect(int who) {
        // Colour 0 is at the bottom (y 307) unless the board is flipped. Example: colour 1 on a
        // flipped board gets y 307.
        who = boardFlipped
                ? 1 - who
                : who;
        int w = 158;
        int h = 24;
        int y = who == 0 ? 307 : 17;
        return new Rect(3, y, w, h);
    }
}
