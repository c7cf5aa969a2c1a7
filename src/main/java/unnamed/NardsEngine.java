package unnamed;

/**
 * Game logic for the computer game.
 */
public final class NardsEngine extends GameLogic {

    public NardsEngine(LogSink host_) {
        this.host = host_;
    }

    public final Object createGame(Object settings) {
	return new NardsGame(settings, host);
    }
    
    /**
     * Prepare the turn: compute all available moves and mark as played the
     * dices which cannot be used.
     * */
    public final void playTurn(Game state) {
	NardsGame gs = (NardsGame)state;
	NardsBoard bs = (NardsBoard)state.getBoard();
        //setup done
        gs.setupDone = true;
        //check win
        gs.gameOver = NardsBoard.getPointIfOwner(bs.checkerState, NardsBoard.pointIndex[gs.sideToMove][23], gs.sideToMove) == 15;
        prepareTurn(state);
    }
    
    public final int computeScore(Game game, byte forSide){

	    int oposite = forSide == 0 ? 1 : 0;
	    byte[] ar = game.getBoard().checkerState;
	    // The side to look at is opposite to forSide: forSide 0 reads checkerState[25], forSide 1
	    // reads checkerState[24]. The result is 2 when that point's low four bits are zero,
	    // otherwise 1.
	    oposite += 24;
	    
	    if ((ar[oposite] & 0x0F) == 0) {
		return 2;
	    }
	    return 1;
	}
    
}
