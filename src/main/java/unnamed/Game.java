/*
 * Holds the mutable turn state that Board reads and writes directly through public fields, such as
 * phase, sideToMove, movesMade, totalMoves and movesHistory, together with the two players, the
 * doubling cube and an optional listener. Board.updateMovesHistory increments movesMade and stores
 * each applied move into movesHistory, and Board.computeUndoSize compares movesMade with
 * totalMoves to decide how many steps to undo. A phase change goes through setPhase, which is the
 * only member here that notifies the listener; the plain setters only assign.
 */
package unnamed;

public abstract class Game {

    public boolean setupDone = false;
    public boolean gameOver = false;
    
    private boolean inputLocked = false;

    /**
     * Board.updateMovesHistory records the die index and the from and to points only while this
     * equals 2.
     */
    public int phase;
    public int moveIndex;
    public byte sideToMove; // 0 or 1
    public int chainLength; // 2 or 4 moves in a chain (doubles - 4, singles - 2)
    /**
     * Board.updateMovesHistory increments this before it writes, so the first move of a turn lands
     * in the slots for 1, not 0.
     */
    public int movesMade;
    public int totalMoves; // number of possible moves in the chain
    public byte cubeOwner, cubeLevel;

    /**
     * Each move uses four bytes: the die index at 4*movesMade-2, the from point at 4*movesMade and
     * the to point at 4*movesMade+1, where movesMade is already incremented. The array must
     * therefore be long enough for 4*movesMade+1.
     */
    public byte[] movesHistory; // moves history
    
    protected Player[] players;
    
    protected Board board;
    
    protected MoveSearch moveSearch;
    
    private GameListener listener = null;
    
    public LogSink log;

    public final void setListener(GameListener listener) {
	this.listener = listener;
    }

    public final Board getBoard() {
        return board;
    }

    public final int getPhase() {
        return phase;
    }

    public final void setPhase(int newPhase) {
	// The old value is captured before the assignment so the listener receives both the old and
	// the new phase; with no listener set the phase still changes.
	final int oldPhase = this.phase;
        this.phase = newPhase;
        if (listener != null) listener.onPhaseChanged(oldPhase, newPhase);
    }

    public final int getMoveIndex() {
        return moveIndex;
    }

    public final void setMoveIndex(int moveIndex) {
        this.moveIndex = moveIndex;
    }

    public final byte getSideToMove() {
        return sideToMove;
    }

    public final void setSideToMove(byte sideToMove) {
        this.sideToMove = sideToMove;
    }

    public final Player getPlayer(int player) {
        // An index other than 0 or 1 returns null instead of throwing, unlike setPlayer.
        if (player >= 0 && player < 2) {
            return players[player];
        } else
            return null;
    }
    
    public final Player getPlayerByColor(byte color) {
	if (color != 0 && color != 1) 
	    throw new IllegalArgumentException("Wrong player's color: " + color);
	
        // Once the color is checked, players[1] is returned whenever players[0] has the other
        // color, without checking players[1] itself.
        return players[0].color == color? players[0] : players[1];
    }
    
    public final Player getPlayerById(int id) {
        for (int i = 0; i < 2; i++) {
            if (players[i].id == id) {
                return players[i];
            }
        }
        return null;
    }

    public final void setPlayer(Player player, int index) {
        if (players == null)
            players = new Player[2];
        if (index != 0 && index != 1) 
            throw new IllegalArgumentException("Wrong player's color: " + index);
        players[index] = player;
    }

    public final int getTotalMoves() {
        return totalMoves;
    }

    public final int getMovesMade() {
        return movesMade;
    }

    public final void setMovesMade(int val) {
        this.movesMade = val;
    }

    public final void decrementMovesMade() {
        this.movesMade--;
    }

    public final void clearCubeLevel() {
        // The value -1 marks no cube level, and getCubeValue returns 1 for it.
        cubeLevel = -1;
    }

    public final void clearCubeOwner() {
        cubeOwner = -1;
    }

    public final byte getCubeLevel() {
        return cubeLevel;
    }

    /**
     * Return 2 raised to the power (selected point + 1), or 1 if no point is selected.
     * @return computed value
     */
    public final int getCubeValue() {
        // The loop doubles the result cubeLevel + 1 times. For example, cubeLevel 2 gives
        // 8. From cubeLevel 30 upward the int overflows.
        if (cubeLevel != -1) {
            int i = cubeLevel;
            int result = 1;
            for (i = i + 1; i > 0; i--)
                result = result << 1;
            return result;
        }
        return 1;
    }

    public final byte getCubeOwner() {
        return cubeOwner;
    }

    public final int getMoveAt(int index) {
        if (movesHistory == null)
            throw new NullPointerException("Moves history array is null!");
        if (index < 0 || index >= movesHistory.length)
            throw new ArrayIndexOutOfBoundsException("No such element at moves history array: " + index);
        return movesHistory[index];
    }

    public final byte[] getMovesHistory() {
        return movesHistory;
    }

    public final void setMovesHistory(byte[] _movesHistory) {
        this.movesHistory = _movesHistory;
    }

    public final void setTotalMoves(int _totalMoves) {
        totalMoves = _totalMoves;
    }

    public final void toggleSideToMove() {
        // Any value other than 0, not only 1, becomes 0.
        sideToMove = sideToMove == 0 ? (byte) 1 : (byte) 0;
    }

    public final boolean isInputLocked() {
        return inputLocked;
    }

    public final void setInputLocked(boolean _inputLocked) {
        inputLocked = _inputLocked;
    }
    
    public final MoveSearch getMoveSearch() {
	return moveSearch;
    }

}
