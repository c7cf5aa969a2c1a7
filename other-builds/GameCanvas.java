/*
 * Draws and drives a two-player backgammon-style board on a 128-pixel-wide screen. It paints the
 * board image, the checkers on 24 points plus the bar and off indices, the dice, the cube, the
 * title, the names, the clocks and the pip counts. It also turns key presses, pointer taps and
 * widget actions into cursor moves and controller calls. The GameController holds all game state,
 * and the canvas keeps only view state: the flipped orientation, the dice x positions, and the
 * sprites and fonts shared by all instances. attach must run before any painting, because it loads
 * those resources and creates the BoardController that drawing and input both use.
 * getPointPosition turns board indices into pixels and the tap mapping in handleMousePressed turns
 * pixels back into indices, and both follow the flipped flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas
{
    /**
     * When false, keys and taps that would move the cursor or act on the board are ignored. The
     * auto-roll, animation-cancel and flip keys are checked earlier and still work.
     */
    private boolean                     interactive     = true;

    /**
     * Read by every position calculation. Change it through flipBoard so that the dice positions,
     * the cursor and the screen are refreshed with it.
     */
    public boolean                      flipped         = false;

    /**
     * Left x of each of the two dice, indexed like the board's dice arrays. Written by
     * updateDicePositions and read when the dice are drawn at y 56.
     */
    private int[]                       diePositions;

    /**
     * Set in attach to the checker sprite's width. It sizes the checker stack clip rectangles, the
     * dice offsets and the tap-area midline.
     */
    private int                         diceWidth;

    /**
     * Recomputed from getOrientedPosition(9, 118) on every paint. Its y is the local player's text
     * row and its x is the other player's text row, so neither value is a column.
     */
    private Point                       statusPos;

    private GameController              gameController;

    /**
     * Created anew on each attach with the checker sprite. It owns the cursor that key, widget and
     * tap handling move.
     */
    public BoardController              boardController;

    /**
     * The sprites and fonts are static, so loadResources loads each one once and every GameCanvas
     * instance shares it.
     */
    private static Sprite               boardImage;

    /**
     * Shared and package-visible, and its state and frame are changed before every draw. Any code
     * drawing with it has to set both first.
     */
    static Sprite                       checkerSprite;

    private static Sprite               diceSprite;

    private static Sprite               nameBackground;

    private static Font                 titleFont;

    private static Font                 nameFont;

    /**
     * Only links the canvas and the controller to each other. The sprites and the BoardController
     * are not created until attach runs.
     */
    public GameCanvas(GameController controller)
    {
        GameBase.debug("GameCanvas constructor...");
        this.gameController = controller;
        this.gameController.canvas = this;
    }

    /**
     * Prepares everything that painting and input depend on. loadResources has to run before the
     * checker sprite is handed to the BoardController and measured for diceWidth, otherwise both
     * would get null the first time.
     */
    public final void attach(GameController controller)
    {
        this.gameController = controller;
        loadResources();
        this.boardController = new BoardController(controller);
        this.boardController.checkerSprite = checkerSprite;
        // The array must exist before updateDicePositions writes into it a few steps later.
        this.diePositions = new int[] { 0, 0 };
        this.diceWidth = checkerSprite.getWidth();
        MathUtil.center(9, this.font.getHeight());
        // For an online game that is not being resumed, any pending transition is cleared.
        if (!(controller.isOffline()) && !controller.resumed)
        {
            controller.setTransition((Transition) null);
        }
        // Returns at once when there is no game state yet, leaving both dice at x 0.
        updateDicePositions();
        // On resume the dice and the cursor are rebuilt from the saved state. In states 3, 6 and
        // 8, die index -1 gets state 1, and the cursor is placed on the current player's start
        // point.
        if (controller.resumed)
        {
            GameState state = this.gameController.gameState;
            Board board = state.getBoard();
            switch (this.gameController.gameState.getState())
            {
            case 3:
                board.setDieState(-1, (byte) 1);
                break;
            case 6:
            case 8:
                board.setDieState(-1, (byte) 1);
                break;
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            default:
                break;
            }
            this.boardController.setCursor(board.getStartPoint(state.getCurrentPlayer()));
            // An offline game resumed on the other side's turn starts the board controller's
            // waiting mode immediately.
            if ((this.gameController.isOffline()) && (!this.gameController.isMyTurn()))
            {
                this.boardController.startWaiting();
            }
        }
        this.gameController.updateButtons();
    }

    /**
     * Each slot is loaded only while it is still null, so repeated attach calls reuse what is
     * already there. The regular font is the inherited instance field, while the title and name
     * fonts are static.
     */
    private void loadResources()
    {
        if (boardImage == null)
        {
            boardImage = ResourceLoader.loadSprite(37);
        }
        if (checkerSprite == null)
        {
            checkerSprite = ResourceLoader.loadSprite(38);
        }
        if (diceSprite == null)
        {
            diceSprite = ResourceLoader.loadSprite(39);
        }
        if (nameBackground == null)
        {
            nameBackground = ResourceLoader.loadSprite(40);
        }
        if (this.font == null)
        {
            this.font = ResourceLoader.loadFont(1);
        }
        if (titleFont == null)
        {
            titleFont = ResourceLoader.loadFont(0);
        }
        if (nameFont == null)
        {
            nameFont = ResourceLoader.loadFont(0);
        }
    }

    /**
     * Advances the controller by delta and repaints the whole canvas only when update reports a
     * change. An Exception thrown during the update is logged, added to the on-screen log, and
     * ends the table through TableService.abort, instead of propagating to the caller.
     */
    protected final void gameUpdate(int delta)
    {
        try
        {
            if (this.gameController.update(delta))
            {
                repaintAll();
            }
        }
        catch (Exception e)
        {
            String message = new StringBuffer().append("gameUpdate Error! ").append(e.toString()).toString();
            GameBase.error(message);
            addLog(message);
            e.printStackTrace();
            TableService.abort(((GameBase) this.gameController).table.id);
        }
    }

    /**
     * The flag is toggled first so that updateDicePositions and setCursor both see the new
     * orientation. The whole screen is then repainted, because every point position changes.
     */
    final void flipBoard()
    {
        this.flipped = (!this.flipped);
        updateDicePositions();
        this.boardController.setCursor(this.boardController.cursor);
        repaintAll();
    }

    /**
     * Returns (x, y) either as given or swapped. For a seated player whose side is not 0, they
     * stay as given when flipped; for a watcher or side 0, they stay as given when not flipped;
     * every other case swaps them. For example, (9, 118) for side 0 unflipped puts the local row
     * at y 118 at the bottom and the other row at y 9.
     */
    private Point getOrientedPosition(int x, int y)
    {
        Point p = new Point();
        if ((!this.gameController.isWatching())
                && (this.gameController.getMySide() != 0))
        {
            if (this.flipped)
            {
                p.x = x;
                p.y = y;
                return p;
            }
        }
        else
        {
            if (!(this.flipped))
            {
                p.x = x;
                p.y = y;
                return p;
            }
        }
        p.x = y;
        p.y = x;
        return p;
    }

    /**
     * Places the dice according to the game state. In states 6 and 7, die 1 is based on the
     * left-half x 48 and die 0 on the right-half x 117, both shifted by the same center offset. In
     * every other state both dice sit together on one half.
     */
    final void updateDicePositions()
    {
        if (this.gameController.gameState == null)
        {
            return;
        }
        switch (this.gameController.gameState.getState())
        {
        case 6:
        case 7:
            diePositions[1] = 48 + this.diceWidth - 54;
            diePositions[1] += MathUtil.center(54, 15);
            diePositions[0] = 117 + this.diceWidth - 54;
            diePositions[0] += MathUtil.center(54, 15);
            break;
        default:
            // The dice go to the right half when exactly one of these holds: flipped, or current
            // player is 0. With diceWidth 9, the right half gives die 1 at 117+9-45 = 81 and die 0
            // at 117+9-23 = 103, which is 22 pixels apart. The left half gives 12 and 34.
            if (!(this.flipped == (this.gameController.gameState.getCurrentPlayer() == 0)))
            {
                diePositions[1] = 117 + this.diceWidth - 8 - 30 - 7;
                diePositions[0] = 117 + this.diceWidth - 8 - 15;
            }
            else
            {
                diePositions[1] = 48 + this.diceWidth - 8 - 30 - 7;
                diePositions[0] = 48 + this.diceWidth - 8 - 15;
            }
            break;
        }
    }

    /**
     * Maps a board index to the pixel anchor of its first checker. Callers such as drawGameState2
     * and drawHighlights then offset from this anchor.
     */
    final Point getPointPosition(int pointIndex)
    {
        Board board = this.gameController.gameState.getBoard();
        // Starts at (-1, -1), so an index that no rule below matches comes back as -1 on both
        // axes.
        Point position = Point.create(-1, -1);
        // The bars share the middle column at x 60, one checker height inside their row.
        // Unflipped, the bottom bar is at 107 minus the height and the top bar at 20 plus it.
        if (pointIndex == board.getBottomBar())
        {
            position.x = 60;
            if (this.flipped)
            {
                position.y = (20 + checkerSprite.getHeight());
            }
            else
            {
                position.y = (107 - checkerSprite.getHeight());
            }
            return position;
        }
        if (pointIndex == board.getTopBar())
        {
            position.x = 60;
            if (this.flipped)
            {
                position.y = (107 - checkerSprite.getHeight());
            }
            else
            {
                position.y = (20 + checkerSprite.getHeight());
            }
            return position;
        }
        // Points 0 to 11 lie on the bottom row at y 107 and points 12 to 23 on the top row at y
        // 20. Flipping swaps the two rows.
        if ((pointIndex >= 0) && (pointIndex <= 11))
        {
            position.y = (this.flipped ? 20 : 107);
        }
        if ((pointIndex >= 12) && (pointIndex <= 23))
        {
            position.y = (this.flipped ? 107 : 20);
        }
        // When flipped, the column comes from the index as player 1 sees it, so the horizontal
        // layout turns over together with the rows.
        if (this.flipped)
        {
            if (pointIndex <= 23)
            {
                pointIndex = board.toPlayerPoint(1, pointIndex);
            }
        }
        // Columns are 9 pixels apart. Points 0-5 run left from x 117, 6-11 run left from 48, 12-17
        // run right up to 48, and 18-23 run right up to 117. For example, point 3 gives 117-27 =
        // 90, point 8 gives 48-18 = 30, point 15 gives 48-18 = 30 and point 20 gives 90.
        if (pointIndex < 6)
        {
            position.x = (117 - pointIndex * 9);
        }
        else if ((pointIndex >= 6) && (pointIndex <= 11))
        {
            position.x = (48 - (pointIndex - 6) * 9);
        }
        else if ((pointIndex >= 12) && (pointIndex < 18))
        {
            position.x = (48 - (17 - pointIndex) * 9);
        }
        else if ((pointIndex >= 18) && (pointIndex <= 23))
        {
            position.x = (117 - (23 - pointIndex) * 9);
        }
        // The off trays override any earlier result. They use x 117, with the bottom tray at y 118
        // and the top tray at y 9, swapped when flipped.
        if (pointIndex == board.getBottomOff())
        {
            position.x = 117;
            position.y = (this.flipped ? 9 : 118);
        }
        else if (pointIndex == board.getTopOff())
        {
            position.x = 117;
            position.y = (this.flipped ? 118 : 9);
        }
        return position;
    }

    /**
     * Sets each die's state for moving from moves[0] to the given point, then repaints the dice
     * strip. State 2 marks a die as the one the move uses and 0 clears it. Many of the assignments
     * leave a die that is in state 1 unchanged.
     */
    final void highlightDice2(int point)
    {
        GameBase.debug("highlightDice()...");
        Board board = this.gameController.gameState.getBoard();
        int topBar = board.getTopBar();
        int bottomBar = board.getBottomBar();
        if (point <= 23)
        {
            // Only board points 0 to 23 are converted to the current player's view. Bar and off
            // indices pass through unchanged.
            point = board.toPlayerPoint(this.gameController.gameState.getCurrentPlayer(), point);
        }
        int source = board.getMoves()[0];
        int from = board.toPlayerPoint(this.gameController.gameState.getCurrentPlayer(), source);
        byte[] values = board.getDiceValues();
        byte[] states = board.getDiceStates();
        // A move that touches an index above 23 and does not start on a bar uses the board's own
        // distance. Moves from a bar use the explicit formulas in the last branch.
        if (((point > 23) || (from > 23)) && (from != bottomBar) && (from != topBar))
        {
            int distance = this.gameController.gameState.getBoard().distance(from, point);
            // Reached when the distance is at least the sum of both dice. For a double whose sum
            // equals the distance, one die is marked, die 0 unless its state is 1. In every other
            // case both dice are marked.
            if (distance >= values[0] + values[1])
            {
                if ((values[0] == values[1]) && (distance <= values[0] + values[1]))
                {
                    if (states[0] != 1)
                    {
                        board.setDieState(0, (byte) 2);
                        if (states[1] != 1)
                        {
                            board.setDieState(1, (byte) 0);
                        }
                    }
                    else
                    {
                        board.setDieState(1, (byte) 2);
                        if (states[0] != 1)
                        {
                            board.setDieState(0, (byte) 0);
                        }
                    }
                }
                else
                {
                    board.setDieState(0, (byte) 2);
                    board.setDieState(1, (byte) 2);
                }
                repaintDice();
                return;
            }
            // walk the dice from the smaller value to the larger one
            int index = 0;
            int end = values.length;
            int step = 1;
            if (values[1] < values[0])
            {
                end = -1;
                index = values.length - 1;
                step = -1;
            }
            // The first die that covers the distance and whose state is not 1 is marked, and the
            // other die drops to 0 unless its state is 1. With values 5 and 3 and distance 2, the
            // walk starts at die 1, marks it, and leaves the 5 free.
            for (; index != end; index += step)
            {
                if ((values[index] >= distance) && (states[index] != 1))
                {
                    board.setDieState(index, (byte) 2);
                    int other = index == 0 ? 1 : 0;
                    board.setDieState(other, (states[other] == 1) ? (byte) 1 : (byte) 0);
                    break;
                }
            }
        }
        else if (from == point)
        {
            // Selecting the source point again clears every highlight, keeping only state 1.
            for (int die = 0; die < values.length; ++die)
            {
                board.setDieState(die, (states[die] == 1) ? (byte) 1 : (byte) 0);
            }
        }
        else
        {
            // Distance for moves from the bar or between points. From the bottom bar it is from
            // minus point. From the top bar it is point + 1, so entering on point 4 costs 5.
            // Otherwise it is the absolute difference.
            int distance;
            if (from == bottomBar)
            {
                distance = from - point;
            }
            else if (from == topBar)
            {
                distance = point + 1;
            }
            else
            {
                distance = Math.abs(from - point);
            }
            // The same sum rule as in the bearing-off branch: a double whose sum equals the
            // distance marks one die, and any other sum at least as large marks both.
            if (distance >= values[0] + values[1])
            {
                if ((values[0] == values[1]) && (distance <= values[0] + values[1]))
                {
                    if (states[0] != 1)
                    {
                        board.setDieState(0, (byte) 2);
                        if (states[1] != 1)
                        {
                            board.setDieState(1, (byte) 0);
                        }
                    }
                    else
                    {
                        board.setDieState(1, (byte) 2);
                        if (states[0] != 1)
                        {
                            board.setDieState(0, (byte) 0);
                        }
                    }
                }
                else
                {
                    board.setDieState(0, (byte) 2);
                    board.setDieState(1, (byte) 2);
                }
                repaintDice();
                return;
            }
            // Otherwise the die whose value equals the distance exactly is marked. For non-doubles
            // every other die is cleared unless its state is 1, so a distance that matches no die
            // clears both.
            for (int die = 0; die < values.length; ++die)
            {
                if (values[die] == distance)
                {
                    // With a double both dice match, so the loop stops at the first one. If the
                    // other die already had state 2 it is cleared. If the matched die had state 1,
                    // the other die takes the highlight instead.
                    if (values[0] == values[1])
                    {
                        board.setDieState(die, (states[die] == 1) ? (byte) 1 : (byte) 2);
                        int other = die == 0 ? 1 : 0;
                        if ((states[other] != 1) && (states[other] == 2))
                        {
                            board.setDieState(other, (byte) 0);
                            break;
                        }
                        if (states[die] == 1)
                        {
                            board.setDieState(other, (byte) 2);
                        }
                        break;
                    }
                    board.setDieState(die, (states[die] == 1) ? (byte) 1 : (byte) 2);
                }
                else
                {
                    board.setDieState(die, (states[die] == 1) ? (byte) 1 : (byte) 0);
                }
            }
        }
        repaintDice();
    }

    /**
     * Runs only in state 2 with a move list. It marks every entry of moves, including index 0, and
     * skips entries that are bars.
     */
    private void drawHighlights(Graphics graphics)
    {
        Board board = this.gameController.gameState.getBoard();
        int[] moves = board.getMoves();
        if ((this.gameController.gameState.getState() == 2) && (moves != null))
        {
            for (int i = 0; i < moves.length; ++i)
            {
                int target = moves[i];
                if ((target == board.getBottomBar()) || (target == board.getTopBar()))
                {
                    continue;
                }
                int shown = target;
                // The off trays swap places when the board is flipped, so the index is swapped
                // before choosing which tray outline to draw.
                if (((target == board.getBottomOff()) || (target == board.getTopOff())) && (this.flipped))
                {
                    if (target == board.getTopOff())
                    {
                        shown = board.getBottomOff();
                    }
                    else
                    {
                        shown = board.getTopOff();
                    }
                }
                if (shown == board.getBottomOff())
                {
                    // A white outline (0xFFFFFF) around the bottom off tray. It covers the same
                    // box that handleMousePressed treats as a bottom-off tap.
                    graphics.setColor(16777215);
                    graphics.drawRect(70, 117, 56, 9);
                }
                else if (shown == board.getTopOff())
                {
                    graphics.setColor(16777215);
                    graphics.drawRect(70, 8, 56, 9);
                }
                else
                {
                    // Points get frame 4 of the checker sprite at the row edge: y 18 on the top
                    // row and 113 on the bottom row. row is the index as drawn on screen, so 12 to
                    // 23 always means the top row with sprite state 0.
                    Point p = getPointPosition(target);
                    int row = this.flipped ? 23 - target : target;
                    if ((row <= 23) && (row >= 12))
                    {
                        checkerSprite.setState(0);
                        p.y = 18;
                    }
                    else if ((row >= 0) && (row <= 11))
                    {
                        checkerSprite.setState(1);
                        p.y = 113;
                    }
                    checkerSprite.setFrame(4);
                    checkerSprite.draw(graphics, p.x, p.y);
                }
            }
        }
    }

    /**
     * Draws the local player's name on the row at statusPos.y and the opponent's on the row at
     * statusPos.x, each only where the clip needs it. A name appears only when getMySide is 0 or
     * 1, and any other value skips both names.
     */
    private void drawPlayerNames(Graphics graphics)
    {
        byte playerIdx = gameController.getMySide();
        statusPos = getOrientedPosition(9, 118);
        if (playerIdx == 0 || playerIdx == 1)
        {
            if (ClipHelper.intersects(graphics, new Rect(9, statusPos.y, 56, 9)))
            {
                int playerId = gameController.gameState.getSeat(playerIdx).getPlayerId();
                Player player = gameController.getPlayer(playerId);
                String s = player.nick;
                font.drawString(graphics, 9, statusPos.y, 0, s);
                // The status dot is drawn only for other players who have a non-empty nick, and it
                // is centered vertically on the text row.
                if (s.length() > 0 && playerId != ((GameBase) gameController).myPlayerId)
                {
                    drawStatusMarker(player, graphics, statusPos.y + MathUtil.center(2, font.getHeight()));
                }
                drawNameLabel(graphics, player, statusPos.y);
                // In a timed game, the active player's row gets a yellow frame.
                // getOrientedPosition(8, 117) yields 117 or 8, one pixel above the matching text
                // row.
                if ((gameController.gameState.isTimed()) && (player.active))
                {
                    Point orientedPosition = getOrientedPosition(8, 117);
                    graphics.setColor(16776960);
                    graphics.drawRect(1, orientedPosition.y, 56, 9);

                }
            }
        }
        // The opponent uses the other seat, 1 - mySide, and the row stored in statusPos.x.
        playerIdx = (byte) (1 - gameController.getMySide());
        if (playerIdx == 0 || playerIdx == 1)
        {
            if (ClipHelper.intersects(graphics, new Rect(9, statusPos.x, 56, 9)))
            {
                int playerId = gameController.gameState.getSeat(playerIdx).getPlayerId();
                Player player = gameController.getPlayer(playerId);
                String pName = player.nick;
                font.drawString(graphics, 9, statusPos.x, 0, pName);
                if (pName.length() > 0 && playerId != ((GameBase) gameController).myPlayerId)
                {
                    drawStatusMarker(player, graphics, statusPos.x + MathUtil.center(2, font.getHeight()));
                }
                drawNameLabel(graphics, player, statusPos.x);
                if ((gameController.gameState.isTimed()) && (player.active))
                {
                    Point orientedPosition = getOrientedPosition(8, 117);
                    graphics.setColor(16776960);
                    graphics.drawRect(1, orientedPosition.x, 56, 9);
                }
            }
        }
    }

    /**
     * Draws the player's badge, if there is one, on a background strip next to the name row. The
     * strip goes below the row by the title font height, or above it when the row is the bottom
     * one at y 118, where background state 1 is used. The text is centered in the strip and moved
     * 2 pixels lower on the top row at y 9.
     */
    private static void drawNameLabel(Graphics graphics, Player player, int y)
    {
        String playerText = player.badge;
        int textOffset;
        if (playerText != null)
        {
            byte dy = 0;
            textOffset = y + titleFont.getHeight();
            if (y == 118)
            {
                textOffset = y - nameBackground.getHeight();
                dy = 1;
            }
            nameBackground.setState(dy);
            nameBackground.draw(graphics, 9, textOffset);
            dy = 0;
            if (y == 9)
            {
                dy = 2;
            }
            nameFont.drawString(graphics, 9 + MathUtil.center(nameBackground.getWidth(), nameFont.getStringWidth(playerText)), dy + textOffset + MathUtil.center(nameBackground.getHeight(), nameFont.getHeight()), 0, playerText);
        }
    }

    /**
     * Paints a 2x2 dot at x 5: yellow for status 2 and red for status 3. Status 1, zero or below
     * draw nothing, and any other status draws in whatever color the graphics already holds.
     */
    private static void drawStatusMarker(Player player, Graphics graphics, int y)
    {
        if (player.status == 1)
        {
            return;
        }
        if (player.status <= 0)
        {
            return;
        }
        switch (player.status)
        {
        case 2:
            graphics.setColor(16776960);
            break;
        case 3:
            graphics.setColor(16711680);
            break;
        }
        graphics.fillRect(5, y, 2, 2);
    }

    /**
     * Private and called only when the game is offline. It draws each seat's time bar and clock
     * text inside that seat's name-row box from getDiceRect.
     */
    private void drawPipBars(Graphics graphics)
    {
        if (gameController.gameState.isTimed())
        {
            for (byte seat = 0; seat < 2; seat = (byte) (seat + 1))
            {
                if (ClipHelper.intersects(graphics, getDiceRect(seat)))
                {
                    graphics.setColor(16711680);
                    Die die = gameController.gameState.getSeat(seat);
                    Player player = gameController.getPlayer(die.getPlayerId());
                    // row is the seat as drawn on screen. Row 0 is the bottom, with its bar at y
                    // 125, and row 1 is the top, with its bar at y 16.
                    int row = flipped ? 1 - seat : seat;
                    if (gameController.timeControl == null)
                    {
                        // The bar scales the move time to 53 pixels, so moveTime 30 out of a limit
                        // of 60 gives 26. turnTimeLimit must be nonzero, because integer division
                        // by zero throws. The clock text is right-aligned to end at x 55.
                        graphics.fillRect(3, row == 0 ? 125 : 16, (int) (53L * player.moveTime) / (int) gameController.turnTimeLimit, 1);
                        String str = GameController.formatTime(player.timeLeft);
                        int textY = row == 0 ? 118 : 9;
                        font.drawString(graphics, 59 - font.getStringWidth(str) - 4, textY, 0, str);
                    }
                    else
                    {
                        String str = GameController.formatTime(player.reserveTime);
                        int textY = row == 0 ? 118 : 9;
                        font.drawString(graphics, 59 - font.getStringWidth(str) - 4, textY, 0, str);
                    }
                }
            }
            return;
        }
        // Untimed games with a user show only a wait-time bar, for seats whose waitTime is
        // nonzero. It is scaled to 53 pixels against timeLimit in the same way.
        if (gameController.user != null)
        {
            for (byte seat = 0; seat < 2; seat = (byte) (seat + 1))
            {
                if (ClipHelper.intersects(graphics, getDiceRect(seat)))
                {
                    Die die = gameController.gameState.getSeat(seat);
                    Player player = gameController.getPlayer(die.getPlayerId());
                    if (player.waitTime != 0L)
                    {
                        int row = flipped ? 1 - seat : seat;
                        int barY = row == 0 ? 125 : 16;
                        graphics.setColor(16711680);
                        graphics.fillRect(3, barY, (int) (53L * player.waitTime) / (int) ((GameBase) gameController).timeLimit, 1);
                    }
                }
            }
        }
    }

    /**
     * Always returns true, so every key counts as consumed. The codes 49 to 56 are the characters
     * '1' to '8'. Cancel, auto-roll and flip are handled before the turn and interactive checks,
     * so they work while waiting too.
     */
    public final boolean handleKeyPressed(int code)
    {
        // Both values are -1 when there is no game state yet, so none of the state-specific checks
        // below match.
        int state = this.gameController.gameState != null ? this.gameController.gameState.getState() : -1; 
        int userState = this.gameController.gameState != null ? this.gameController.gameState.getUserState() : -1;
        GameBase.debug(new StringBuffer().append("keyPressed: gs = ").append(state).append(" us = ").append(userState).toString());
        // Pressing '3' in state 4 cancels the running animation and logs it.
        if ((state == 4) && (code == 51))
        {
            this.boardController.cancelAnimation();
            addLog(Strings.get("_animcancel"));
            return true;
        }
        // Pressing '1' toggles auto-roll, through the checkbox when one exists and otherwise by a
        // direct request. The key is consumed even when auto-roll is unavailable.
        if (code == 49)
        {
            if (this.gameController.autoRollAvailable)
            {
                if (this.gameController.autoRollBox != null)
                {
                    this.gameController.autoRollBox.setChecked(!this.gameController.autoRollBox.isChecked());
                }
                else
                {
                    GameBase.debug(">>>>>>>>>> Send AutoRoll request from KeyPressed with value: " + !this.gameController.autoRoll);
                    this.gameController.requestAutoRoll(!this.gameController.autoRoll);
                }
            }
            return true;
        }
        if (code == 55)
        {
            flipBoard();
            return true;
        }
        // The remaining keys act on the board, so they need the player's turn, interactive input,
        // and a userState other than 0.
        if ((!this.gameController.isMyTurn()) || (!this.interactive))
        {
            return true;
        }
        if (userState == 0)
        {
            return true;
        }
        // Each digit shares a case with a small code: '2' with 1, '6' with 5, '8' with 6 and '4'
        // with 2 move the cursor in directions 0 to 3. '5' or 8 performs the action.
        switch (code)
        {
        case 50:
        case 1:
            this.boardController.moveCursor(0, -1);
            break;
        case 54:
        case 5:
            this.boardController.moveCursor(1, -1);
            break;
        case 56:
        case 6:
            this.boardController.moveCursor(2, -1);
            break;
        case 52:
        case 2:
            this.boardController.moveCursor(3, -1);
            break;
        case 53:
        case 8:
            handleAction2();
            break;
        }
        return true;
    }
    
    /**
     * Acts on the cursor point according to the state. In state 1 the point is selected, and if
     * that leads to state 2 with a single target (moves of length 2) or two identical targets, the
     * dice are highlighted, the cursor moves there, and the move is committed at once. In state 2
     * the pending move is committed, and any other state only logs an error.
     */
    private void handleAction2()
    {
        GameState state = this.gameController.gameState;
        switch (state.getState())
        {
        case 1:
            this.gameController.selectPoint(this.boardController.cursor);
            if (this.gameController.gameState.getState() != 2)
            {
                break;
            }
            int[] points = this.gameController.gameState.getBoard().getMoves();
            if ((points.length == 2) || ((points.length == 3) && (points[1] == points[2])))
            {
                highlightDice2(points[1]);
                this.boardController.setCursor(points[1]);
                this.gameController.commitMove();
            }
            break;
        case 2:
            this.gameController.commitMove();
            break;
        default:
            GameBase.error(new StringBuffer().append("handleAction(): Wrong game state: ").append(state.getState()).toString());
        }
    }
    
    /**
     * Dispatches UI events. Action 1 is a widget press handled by widget id, action 2 is a command
     * button handled by commandId and then by id, and action 9 is a checkbox change.
     */
    public final void onAction2(int action, Widget widget)
    {
        GameBase.debug(new StringBuffer().append("onAction(").append(action).append(")").toString());
        switch (action)
        {
        case 1:
            switch (widget.getId())
            {
            case 4:
                // Widget 4 is routed through handleKeyPressed with code 48, the character '0'.
                handleKeyPressed(48);
                break;
            // Widgets 5 to 8 move the cursor in directions 3, 0, 1 and 2, and widget 9 performs
            // the board action.
            case 5:
                this.boardController.moveCursor(3, -1);
                break;
            case 6:
                this.boardController.moveCursor(0, -1);
                break;
            case 7:
                this.boardController.moveCursor(1, -1);
                break;
            case 8:
                this.boardController.moveCursor(2, -1);
                break;
            case 9:
                handleAction2();
                break;
            default:
                // Any other widget id closes the open menus first and is then handled by its id.
                GameBase.debug(new StringBuffer().append("Button with id #").append(widget.getId()).append(" has been pressed").toString());
                closeMenus();
                switch (widget.getId())
                {
                case 2:
                    NetworkClient.sendCancel(((GameBase) this.gameController).table.id);
                    break;
                // Starting the game sends the current auto-roll and auto-move flags before the
                // start request. It then marks the local player inactive with time 0 and repaints.
                case 1:
                    this.gameController.sendAutoRoll(this.gameController.autoRoll);
                    GameBase.debug(new StringBuffer().append(">>>>> Send autorol When BTN_START_GAME pressed: ").append(this.gameController.autoRoll).toString());
                    this.gameController.sendAutoMove(this.gameController.autoMove);
                    GameBase.debug(new StringBuffer().append(">>>>> Send automove When BTN_START_GAME pressed: ").append(this.gameController.autoMove).toString());
                    GameBase game = this.gameController;
                    NetworkClient.startGame(game.table.id);
                    game.getPlayer(game.myPlayerId).active = false;
                    game.getPlayer(game.myPlayerId).setTime(0L);
                    game.canvas.repaintAll();
                    break;
                // Flips the ready flag locally first, then sends the new value with the table id
                // and player id.
                case 3:
                    Player player = this.gameController.getPlayer(((GameBase) this.gameController).myPlayerId);
                    if (player != null)
                    {
                        player.ready = (!player.ready);
                        NetworkClient.sendReady(((GameBase) this.gameController).table.id, new Integer(player.id), new Boolean(player.ready));
                    }
                    break;
                // Resumes the turn, first turning state 15 back into 1. It puts the cursor on the
                // board's last point, then hides the buttons if no moves are left or refreshes
                // them otherwise.
                case 1100:
                    GameController controller = this.gameController;
                    if (controller.gameState.getState() == 15)
                    {
                        controller.gameState.setState(1);
                    }
                    controller.resumeTurn();
                    ((GameCanvas) controller.canvas).boardController.setCursor(controller.gameState.getBoard().getLastPoint());
                    if (controller.gameState.getMovesLeft() == 0)
                    {
                        controller.canvas.closeMenus();
                        controller.hideButtons();
                    }
                    else
                    {
                        controller.updateButtons();
                    }
                    controller.canvas.repaintAll();
                    break;
                // Asks for confirmation of a double. The answer comes back under action 2 as
                // command 1400 for yes or 1500 for no.
                case 1200:
                    showConfirm("_double", "_doubleconf", new String[0], new int[0], 1400, 1500, BaseCanvas.screenSize() / 2);
                    this.gameController.hideButtons();
                    break;
                case 1300:
                    this.gameController.sendReply(12);
                    this.gameController.hideButtons();
                    break;
                // Seat buttons: 1800 picks place 0 and 1900 picks place 1 before sitting down.
                // They are also the ids offered by the seat menu below.
                case 1800:
                case 1900:
                    this.gameController.selectedPlace = (widget.getId() == 1800 ? 0 : 1);
                    this.gameController.sitDown();
                    break;
                // In seat mode 1 the controller's selected place index is used, and -1 logs an
                // error instead of sitting. In mode 2 a menu lets the player choose 1800 or 1900
                // with the keys '1' and '3'.
                case 2000:
                    switch (this.gameController.getSeatMode())
                    {
                    case 1:
                        this.gameController.selectedPlace = this.gameController.getSelectedPlaceIndex();
                        if (this.gameController.selectedPlace == -1)
                        {
                            GameBase.error(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
                        }
                        else
                        {
                            this.gameController.sitDown();
                        }
                        break;
                    case 2:
                        Object[] itemNames = new Object[] { BaseCanvas.menuItem("1.", "_playw"), BaseCanvas.menuItem("3.", "_playb") };
                        showMenu(itemNames, new int[] { 1800, 1900 }, new int[] { 49, 51 }, true);
                        break;
                    }
                    break;
                case 3000:
                    this.gameController.leave();
                    break;
                }
                break;
                
            }
            break;
        case 2:
            // Command buttons map to sendAction codes, and several of them show the Res.notice
            // alert before sending.
            switch (((ActionButton) widget).commandId)
            {
            case 10002:
                showScreen(0);
                break;
            case 10001:
                // A reset is done only for online games, and offline this command does nothing.
                if (!this.gameController.isOffline())
                {
                    this.gameController.reset();
                    this.gameController.setTransition((Transition) null);
                    repaintAll();
                }
                break;
            case 2800:
                this.gameController.sendAction(14, null, (short) -1);
                break;
            case 2700:
                this.gameController.sendAction(10, null, (short) -1);
                break;
            case 2600:
                Dialogs.alert(Res.notice, null);
                this.gameController.sendAction(13, null, (short) -1);
                break;
            case 2500:
                Dialogs.alert(Res.notice, null);
                this.gameController.sendAction(11, null, (short) -1);
                break;
            case 2300:
                Dialogs.alert(Res.notice, null);
                this.gameController.sendAction(15, null, (short) -1);
                break;
            case 2350:
                Dialogs.alert(Res.notice, null);
                this.gameController.sendAction(16, null, (short) -1);
                break;
            case 2200:
                if (this.gameController.gameMode == 1)
                {
                    Dialogs.alert(Res.notice, null);
                }
                this.gameController.sendAction(12, null, (short) -1);
                break;
            case 2100:
                this.gameController.sendAction(9, null, (short) -1);
                break;
            // Capitulation shows the alert only when offline, logs a line with the user's name
            // when logEvents is set, and then sends action 7.
            case 1700:
                if (this.gameController.isOffline())
                {
                    Dialogs.alert(Res.notice, null);
                }
                if (this.gameController.logEvents)
                {
                    addLog(new StringBuffer().append(this.gameController.user.name).append(": ").append(Strings.get("_capit")).toString());
                }
                this.gameController.sendAction(7, null, (short) -1);
                break;
            case 1600:
                this.gameController.sendAction(8, null, (short) -1);
                break;
            case 1500:
                this.gameController.sendReply(12);
                break;
            // Command 1400 is the yes answer to the double prompt. It logs the request for a
            // player who is not watching, sends action 6, and offline sets state 13 directly.
            case 1400:
                if ((!this.gameController.isWatching()) && (this.gameController.logEvents))
                {
                    addLog(new StringBuffer().append(this.gameController.user.name).append(": ").append(Strings.get("_doublereqlog")).toString());
                }
                this.gameController.sendAction(6, null, (short) -1);
                if (this.gameController.isOffline()){
                    this.gameController.gameState.setState(13);
                }
                break;
            }
            // The widget id is checked as well, separately from the command. Id 10000 closes the
            // controller, and id 3 opens dialog 800, laying it out before opening it.
            switch (widget.getId())
            {
            case 10000:
                this.gameController.close(true);
                break;
            case 3:
                BaseCanvas.openDialog(800, false, 16, true);
                Dialog dlg800 = (Dialog) Dialogs.find(800);
                if (dlg800 != null)
                {
                    dlg800.layoutItems();
                    dlg800.open();
                }
                break;

            }
            break;
        case 9:
            // A request is sent only when the box's value differs from the controller's autoRoll,
            // so a change that already matches sends nothing.
            boolean flag = ((CheckBox) widget).isChecked();
            if (flag != this.gameController.autoRoll){
            	GameBase.debug(">>>>>>>>>> Send AutoRoll request from ON_CHANGED with value: " + flag);
                this.gameController.requestAutoRoll(flag);
            }
            break;
        }
    }

    /**
     * Shows a capitulation prompt with the caller's message. Its yesId and noId come back to
     * onAction2 under action 2 as command ids.
     */
    public final void confirmCapitulate(String message, int yesId, int noId)
    {
        showConfirm("_capitulate", message, new String[] { }, new int[] { }, yesId, noId, BaseCanvas.screenSize() / 2);
    }

    /**
     * Paints the whole screen from back to front: board image, checkers, dice, offline clocks,
     * title, names, cube, pip counts and highlights, and the BoardController last, on top. Without
     * a game state only the board image is drawn.
     */
    public final void drawGameState2(Graphics graphics)
    {
        boardImage.draw(graphics, 0, 0);
        if (this.gameController.gameState == null)
        {
            GameBase.error("GameStatie is NULL in drawGameState()!");
            return;
        }

        Board pointsBoard = this.gameController.gameState.getBoard();
        // Every index below getPointCount is visited. Indices 0 to 23 are points, and larger ones
        // are handled as bars or off trays.
        for (int point = 0; point < pointsBoard.getPointCount(); ++point)
        {
            GameState iState = this.gameController.gameState;
            Board board = iState.getBoard();
            int startPoint = board.getTopOff();
            int endPoint = board.getBottomOff();
            Point idxPoint = getPointPosition(point);
            // 0: checkers stack upwards, 2: downwards, 1: neither
            int side = 1;
            if ((point >= 0) && (point <= 11))
            {
                side = this.flipped ? 2 : 0;
            }
            else if ((point >= 12) && (point <= 23))
            {
                side = this.flipped ? 0 : 2;
            }
            else
            {
                board = iState.getBoard();
                if (point == board.getBottomBar())
                {
                    side = this.flipped ? 2 : 0;
                }
                else if (point == board.getTopBar())
                {
                    side = this.flipped ? 0 : 2;
                }
            }
            board = iState.getBoard();
            // The count and color at the index decide the stack height and the sprite state.
            int checkerCount = Board.countAt(board.getCheckers(), point);
            byte color = Board.colorAt(board.getCheckers(), point);
            checkerSprite.setState(color);
            int overlap = 0;
            int checkerHeight = checkerSprite.getHeight();
            int anchorIdx;
            // anchorIdx is the bar that matches the color found at this index: the bottom bar for
            // color 0 and the top bar otherwise.
            if (color == 0)
                anchorIdx = board.getBottomBar();
            else
                anchorIdx = board.getTopBar();
            // Indices above 23 other than that bar go to the off-tray branch, where only the top
            // and bottom off indices draw anything. Each checker there is drawn 3 pixels right of
            // the previous one starting at x 72, so 15 checkers end at x 114.
            if ((point > 23) && (point != anchorIdx))
            {
                int currentIndex;
                currentIndex = point;
                // Flipping swaps which off tray is drawn at the bottom.
                if (this.flipped)
                {
                    if (point == startPoint)
                    {
                        currentIndex = endPoint;
                    }
                    else
                    {
                        currentIndex = startPoint;
                    }
                }
                if (currentIndex == endPoint)
                {
                    checkerSprite.setFrame(2);
                    if (checkerCount > 0)
                    {
                        if (ClipHelper.intersects(graphics, new Rect(72, 118, 56, 9)))
                        {
                            for (int n = 1; n <= checkerCount; ++n)
                            {
                                checkerSprite.draw(graphics, 72 + 3 * (n - 1), 118);
                            }
                        }
                    }
                }
                else if (currentIndex == startPoint)
                {
                    checkerSprite.setFrame(2);
                    if (checkerCount > 0)
                    {
                        if (ClipHelper.intersects(graphics, new Rect(72, 9, 56, 9)))
                        {
                            for (int n = 1; n <= checkerCount; ++n)
                            {
                                checkerSprite.draw(graphics, 72 + 3 * (n - 1), 9);
                            }
                        }
                    }
                }
            }
            else
            {
                // overlap grows until the stack, counted with one spare checker, fits twice into
                // 73 minus the checker height; the shift binds tighter than <. With height 9 and 5
                // checkers, 64 < (9-o)*6*2 holds for o from 1 to 3 and fails at 4, so checkers
                // step 5 pixels apart. An empty point stops at 1.
                int checkerBottomB = 73 - checkerHeight;
                do
                {
                    overlap += 1;
                }
                while ((checkerBottomB) < ((checkerHeight - overlap) * (checkerCount + 1)) << 1);

                checkerSprite.setFrame(0);
                int n;
                // Side 0 stacks upward from the anchor and side 2 downward. Each clip rectangle
                // covers the whole stack, so a point is skipped when none of it needs repainting.
                switch (side)
                {
                case 0:
                    if (ClipHelper.intersects(graphics, new Rect(idxPoint.x, idxPoint.y - (checkerCount - 1) * (checkerHeight - overlap), this.diceWidth, (checkerCount - 1) * (checkerHeight - overlap) + checkerHeight)))
                    {
                        if (checkerCount > 0)
                        {
                            checkerSprite.draw(graphics, idxPoint.x, idxPoint.y);
                        }
                        for (n = 1; n < checkerCount; ++n)
                        {
                            checkerSprite.draw(graphics, idxPoint.x, idxPoint.y - n * (checkerHeight - overlap));
                        }
                    }
                    break;
                case 2:
                    if (ClipHelper.intersects(graphics, new Rect(idxPoint.x, idxPoint.y, this.diceWidth, (checkerCount - 1) * (checkerHeight - overlap) + checkerHeight)))
                    {
                        if (checkerCount > 0)
                        {
                            checkerSprite.draw(graphics, idxPoint.x, idxPoint.y);
                        }
                        for (n = 1; n < checkerCount; ++n)
                        {
                            checkerSprite.draw(graphics, idxPoint.x, idxPoint.y + n * (checkerHeight - overlap));
                        }
                    }
                    break;
                }
            }
        }
        // The dice strip is drawn only when the controller has dice and the strip lies inside the
        // clip.
        if ((this.gameController.hasDice()) && (ClipHelper.intersects(graphics, new Rect(0, 56, 128, 15))))
        {
            byte[] diceNums = this.gameController.gameState.getBoard().getDiceStates();
            // When the first die's state is 3, the rolling animation is shown, with two frames
            // from diceAnimator, instead of the values.
            if (diceNums[0] != 3)
            {
                byte[] diceValues = new byte[2];
                for (int i = 0; i < 2; ++i)
                {
                    diceSprite.setState(diceNums[i]);
                    diceValues[i] = this.gameController.gameState.getBoard().getDiceValues()[i];
                    // Die values 1 to 6 select frames 0 to 5, and the die's state selects the
                    // sprite state that shows highlighting.
                    diceSprite.setFrame(diceValues[i] - 1);
                    diceSprite.draw(graphics, this.diePositions[i], 56);
                }
                // On the player's own turn with a double, outside states 6, 7, 8 and 13, the moves
                // left over the total are shown centered in one 64-pixel half. It is the right
                // half when flipped with side 0 or unflipped with side 1.
                if (this.gameController.isMyTurn() && diceValues[0] == diceValues[1] && this.gameController.gameState.getState() != 8 && this.gameController.gameState.getState() != 6 && this.gameController.gameState.getState() != 7 && this.gameController.gameState.getState() != 13)
                {
                    String countersMessage = new StringBuffer().append(this.gameController.gameState.getMovesLeft()).append("/").append(this.gameController.gameState.movesTotal).toString();
                    int textX = MathUtil.center(64, this.font.getStringWidth(countersMessage));
                    if ((this.flipped && this.gameController.getMySide() == 0) || (!this.flipped) && (this.gameController.getMySide() == 1))
                    {
                        textX += 64;
                    }
                    int textY = 56 + MathUtil.center(15, this.font.getHeight());
                    this.font.drawString(graphics, textX, textY, 0, countersMessage);
                }
            }
            else
            {
                diceSprite.setState(0);
                diceSprite.setFrame(this.gameController.diceAnimator.nextFrame());
                diceSprite.drawAnchored(graphics, this.diePositions[0], 56);
                diceSprite.setFrame(this.gameController.diceAnimator.nextFrame());
                diceSprite.drawAnchored(graphics, this.diePositions[1], 56);
            }
        }
        if (this.gameController.isOffline())
        {
            drawPipBars(graphics);
        }
        // Title: the localized title key when a custom title is set. Otherwise it is built from
        // the table number (only when there is no match length), the stake, and either the match
        // score with its length or the limit.
        if (ClipHelper.intersects(graphics, new Rect(0, 0, 128, 8)))
        {
            String titleStr = "";
            if (Settings.hasCustomTitle())
            {
                titleStr = Strings.get(Lang.getTitleKey());
            }

            else
            {
                Session session = ((GameBase) this.gameController).table.session;
                Integer matchTo = Scores.getMatchLength(session);
                if (matchTo == null || matchTo.intValue() <= 0)
                    titleStr = new StringBuffer().append(titleStr).append(Strings.get("_table ")).append(((GameBase) this.gameController).table.number).append("  ").toString();
                Integer limit = Scores.getStake(session);
                if (((GameBase) this.gameController).stakeLabel.length() > 0 && limit != null)
                {
                    titleStr = new StringBuffer().append(titleStr).append(((GameBase) this.gameController).stakeLabel).append(": ").append(Scores.getStake(session)).append(" ").toString();
                }
                // For a match, the nicks and scores appear only when both nicks are non-empty, and
                // the "to N" suffix is added in either case.
                if (matchTo != null && matchTo.intValue() > 0)
                {
                    int matchLength = matchTo.intValue();
                    if (this.gameController.match != null)
                    {
                        Player p = this.gameController.getPlayer(this.gameController.match.firstPlayerId.intValue());
                        Player p2 = this.gameController.getPlayer(this.gameController.match.secondPlayerId.intValue());
                        if (p.nick.length() > 0 && p2.nick.length() > 0)
                        {
                            int leftScore = GameController.toScore(this.gameController.match.firstScore);
                            int rightScore = GameController.toScore(this.gameController.match.secondScore);
                            titleStr = new StringBuffer().append(titleStr).append(p.nick).append("-").append(p2.nick).append(": ").append(leftScore).append("-").append(rightScore).toString();
                        }
                    }
                    titleStr = new StringBuffer().append(titleStr).append(" (").append(Strings.lookup("_to")).append(" ").append(matchLength).append(")").toString();
                }
                else if (Scores.getLimit(session) != null)
                {
                    titleStr = new StringBuffer().append(titleStr).append("(").append(Strings.lookup("_limit")).append(": ").append(Scores.getLimit(session)).append(")").toString();
                }
            }
            int titleX = MathUtil.center(128, titleFont.getStringWidth(titleStr));
            titleFont.drawString(graphics, titleX, 0, 0, titleStr);
        }
        drawPlayerNames(graphics);
        if (this.gameController.gameState.getCubeValue() != -1)
        {
            // The cube sits at y 106 for owner 0 and at y 16 otherwise, swapped when flipped. Its
            // value is used directly as the frame number.
            int diceY = this.gameController.gameState.getCubeOwner() == 0 ? 106 : 16;
            if (this.flipped)
            {
                diceY = diceY == 106 ? 16 : 106;
            }
            diceSprite.setState(3);
            diceSprite.setFrame(this.gameController.gameState.getCubeValue());
            diceSprite.draw(graphics, 58, diceY);
        }
        // Pip counts are right-aligned to x 124 on the two name rows. Side 0 sees the first count
        // on its own row and the second on the other row, and side 1 the reverse.
        this.statusPos = getOrientedPosition(9, 118);
        Board board = this.gameController.gameState.getBoard();
        String pointStr = String.valueOf(board.getSecondPipCount());
        String s2 = String.valueOf(board.getFirstPipCount());
        if (this.gameController.getMySide() == 1)
        {
            String swap = pointStr;
            pointStr = s2;
            s2 = swap;
        }
        int width = this.font.getStringWidth(pointStr);
        this.font.drawString(graphics, 124 - width, this.statusPos.x, 0, pointStr);
        width = this.font.getStringWidth(s2);
        this.font.drawString(graphics, 124 - width, this.statusPos.y, 0, s2);
        drawHighlights(graphics);
        // The BoardController paints last, over the highlights.
        this.boardController.paint(graphics);
    }

    /**
     * Lets the base canvas handle the tap first, and only when it declines is the tap mapped to a
     * board index and run through selection. It returns true in every case except a board-area tap
     * above y 17 or below y 117, which returns false.
     */
    public final boolean handleMousePressed(PointerEvent event){
        Logger.getInstance().log("GameCanvas.handleMousePressed()");
        if (!super.handleMousePressed(event))
        {
            Logger.getInstance().log("GameCanvas.handleMousePressed - gammon code");
            int point = -1;
            int x = event.x;
            int y = event.y;
            int userState = this.gameController.gameState != null ? this.gameController.gameState.getUserState() : 0;
            if ((!this.gameController.isMyTurn()) || (!this.interactive))
            {
                return true;
            }
            if (userState == 0)
            {
                return true;
            }
            Board board = this.gameController.gameState.getBoard();
            // middle divides the upper and lower halves. With a 9-pixel checker it is 63 - 4 = 59.
            int middle = 63 - (this.diceWidth >> 1);
            // Zones are checked in order. x from 70 with y 8 to 17 is the top off tray, and with y
            // 117 to 126 the bottom off tray. x from 60 to 69 is the bar, split at middle, and
            // flipping swaps each pair.
            if ((x >= 70) && (y >= 8) && (y <= 17))
            {
                point = this.flipped ? board.getBottomOff() : board.getTopOff();
            }
            else if ((x >= 70) && (y >= 117) && (y <= 126))
            {
                point = this.flipped ? board.getTopOff() : board.getBottomOff();
            }
            else if ((x >= 60) && (x <= 69) && (y >= 8) && (y <= 126))
            {
                if (y < middle)
                {
                    point = this.flipped ? board.getBottomBar() : board.getTopBar();
                }
                else
                {
                    point = this.flipped ? board.getTopBar() : board.getBottomBar();
                }
            }
            else
            {
                if ((y < 17) || (y > 117))
                {
                    // Taps in the board area but outside the point rows are reported as not
                    // handled.
                    return false;
                }
                // When flipped, row is set to a value on the other side of middle, which inverts
                // the half. x is passed through board.mirror with width 128 before the same column
                // formulas are applied.
                int row = y;
                if (this.flipped)
                {
                    if (y < middle)
                    {
                        row = 107;
                    }
                    else
                    {
                        row = 20;
                    }
                    x = board.mirror(x, 128);
                }
                // Columns are 9 pixels wide, starting at x 3 on the left half and x 72 on the
                // right, matching getPointPosition. For example, x 30 gives point 15 on top and 8
                // below, and x 90 gives point 20 on top and 3 below.
                if (x <= 57)
                {
                    if (row < middle)
                    {
                        point = 12 + (x - 3) / 9;
                    }
                    else
                    {
                        point = 11 - (x - 3) / 9;
                    }
                }
                else
                {
                    // An x above 126 on the right half leaves point at -1, so nothing is selected.
                    if (x <= 126)
                    {
                        if (row < middle)
                        {
                            point = 18 + (x - 72) / 9;
                        }
                        else
                        {
                            point = 5 - (x - 72) / 9;
                        }
                    }
                }
            }
            boolean selected;
            if (point != -1)
            {
                Board moveBoard = this.boardController.controller.gameState.getBoard();
                int[] moves = moveBoard.getMoves();
                // In state 1 the BoardController decides whether the index can be picked. In state
                // 2, tapping one of the listed moves counts as selected. Any other tap puts the
                // cursor on moves[0], commits, and then tries the tapped index as a new selection,
                // returning to state 1 on success.
                switch (this.boardController.controller.gameState.getState())
                {
                case 1:
                    selected = this.boardController.select(point, moveBoard);
                    break;
                case 2:
                    selected = false;
                    for (int m = 0; m < moves.length; m++)
                    {
                        if (moves[m] == point)
                        {
                            selected = true;
                            break;
                        }
                    }
                    if (!selected)
                    {
                        // not a target of the current selection: commit it and try to pick the tapped point
                        this.boardController.setCursor(moves[0]);
                        this.boardController.controller.commitMove();
                        if (this.boardController.select(point, moveBoard))
                        {
                            this.boardController.controller.gameState.setState(1);
                            selected = true;
                        }
                    }
                    break;
                default:
                    selected = false;
                    break;
                }
            }
            else
            {
                selected = false;
            }
            // A selected tap highlights the dice when a move list exists, moves the cursor there,
            // and runs handleAction2, the same action as the fire key.
            if (selected)
            {
                if (board.getMoves() != null)
                {
                    highlightDice2(point);
                }
                this.boardController.setCursor(point);
                handleAction2();
            }
        }

        return true;
    }

    /**
     * Repaints the 128 by 15 strip at y 56 that holds both dice and the doubles counter.
     */
    public final void repaintDice()
    {
        repaintArea(0, 56, 128, 15);
    }

    /**
     * Returns a seat's name-row box, 56 by 9 at x 1. Its y is 117 when the seat is drawn at the
     * bottom and 8 when it is at the top, and drawPipBars uses the box as its clip test.
     */
    public final Rect getDiceRect(int seat)
    {
        int y = (this.flipped ? 1 - seat : seat) == 0 ? 117 : 8;
        return new Rect(1, y, 56, 9);
    }
}
