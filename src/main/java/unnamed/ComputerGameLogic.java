package unnamed;

/**
 * Game logic for the computer game.
 */
public final class ComputerGameLogic extends GameLogic {

    public ComputerGameLogic(MenuCallback host_) {
        this.host = host_;
    }

    public final Object createGame(Object settings) {
	return new AltBoard(settings, host);
    }
    
    /**
     * Prepare the turn: compute all available moves and mark as played the
     * dices which cannot be used.
     * */
    public final void playTurn(Game state) {
	AltBoard gs = (AltBoard)state;
	ComputerBoard bs = (ComputerBoard)state.getBoard();
        //setup done
        gs.setupDone = true;
        //check win
        gs.gameOver = ComputerBoard.getPointIfOwner(bs.checkerState, ComputerBoard.pointIndex[gs.sideToMove][23], gs.sideToMove) == 15;
        gs.movesMade = 0;
        
        gs.chainLength = bs.diceValues[0] != bs.diceValues[1] ? 2 : 4;
        // saveStart must run before countMoves, because it sets startState and maxChainLength for
        // the search.
        state.getMoveSearch().saveStart(state);
        gs.totalMoves = state.getMoveSearch().countMoves(state, -1); // compute all possible moves
        //reset array
        gs.movesHistory = new byte[4 + (gs.totalMoves << 2)];
	gs.movesHistory[0] = 0;
	gs.movesHistory[1] = (byte) gs.totalMoves;

        // Case 1: Cannot move at all
        if (gs.totalMoves == 0) {
            // With no legal move, both dice are marked used (state 1).
            bs.setDiceState(0, (byte) 1);
            bs.setDiceState(1, (byte) 1);
        }
        // Case 2: Only one resulting move possible
	else if (gs.totalMoves == 1) {
	    final MoveChain curChain = (MoveChain)state.getMoveSearch().chains.firstElement();

	    int tmpDice = bs.getPointCount(gs.sideToMove, 
		    			      curChain.getFromPoint(0), 
		    			      curChain.getToPoint(0));

	    // For non-doubles, the first die whose value differs from the single move's distance is
	    // marked used. For doubles, only die 0 is marked.
	    if (bs.diceValues[0] != bs.diceValues[1]) {
		for (int i = 0; i < bs.diceValues.length; i++) {
		    if (tmpDice != bs.diceValues[i]) {
			bs.setDiceState(i, (byte) 1);
			break;
		    }
		}
	    } else {
		// Just treat doubles as a single move
		bs.setDiceState(0, (byte) 1);
	    }
	}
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
