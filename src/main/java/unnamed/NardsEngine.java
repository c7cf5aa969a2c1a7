package unnamed;

/**
 * Game logic for the long nards game.
 */
public final class NardsEngine extends GameLogic {

    public NardsEngine(LogSink log) {
        this.log = log;
    }

    public final Object createGame(Object settings) {
	return new NardsGame(settings, log);
    }
    
    /**
     * Prepare the turn: compute all available moves and mark as played the
     * dices which cannot be used.
     * */
    public final void playTurn(Game game) {
	NardsGame nardsGame = (NardsGame)game;
	NardsBoard board = (NardsBoard)game.getBoard();
        //setup done
        nardsGame.setupDone = true;
        //check win
        nardsGame.gameOver = NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[nardsGame.sideToMove][23], nardsGame.sideToMove) == 15;
        prepareTurn(game);
    }
    
    public final int computeScore(Game game, byte forSide){

	    int oposite = forSide == 0 ? 1 : 0;
	    byte[] checkers = game.getBoard().checkerState;
	    // The side to look at is opposite to forSide: forSide 0 reads checkerState[25], forSide 1
	    // reads checkerState[24]. The result is 2 when that point's low four bits are zero,
	    // otherwise 1.
	    oposite += 24;
	    
	    if ((checkers[oposite] & 0x0F) == 0) {
		return 2;
	    }
	    return 1;
	}
    
}
