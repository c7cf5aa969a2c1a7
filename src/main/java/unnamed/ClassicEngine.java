package unnamed;

/**
 * Game logic for the classic backgammon game.
 */
public final class ClassicEngine extends GameLogic {

    public ClassicEngine(MenuCallback host_) {
        this.host = host_;
    }

    public final Object createGame(Object settings) {
	return new BackgammonGame2(settings, host);
    }

    /**
     * Prepare the turn: compute all available moves and mark as played the
     * dices which cannot be used.
     * */
    public final void playTurn(Game state) {
	BoardState bs = (BoardState)state.getBoard();
        state.setupDone = true;
        state.movesMade = 0;

        state.chainLength = bs.diceValues[0] != bs.diceValues[1] ? 2 : 4;
        state.getMoveSearch().saveStart(state);
        state.totalMoves = state.getMoveSearch().countMoves(state, -1); // compute all possible moves
        //reset array
        state.movesHistory = new byte[4 + (state.totalMoves << 2)];
	state.movesHistory[0] = 0;
	state.movesHistory[1] = (byte) state.totalMoves;

        // Case 1: Cannot move at all
        if (state.totalMoves == 0) {
            bs.setDiceState(0, (byte) 1);
            bs.setDiceState(1, (byte) 1);
        }
        // Case 2: Only one resulting move possible
	else if (state.totalMoves == 1) {
	    final MoveChain curChain = (MoveChain)state.getMoveSearch().chains.firstElement();

	    int tmpDice = bs.getPointCount(state.sideToMove,
		    			      curChain.getFromPoint(0),
		    			      curChain.getToPoint(0));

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

    /**
     * 1 when the loser has borne off a checker, 3 (backgammon) when it has none off and a checker
     * on the bar or in the winner's home board, else 2 (gammon).
     */
    public final int computeScore(Game game, byte forSide) {
	byte loser = (byte) (1 - forSide);
	byte[] ar = game.getBoard().checkerState;

	if ((ar[26 + loser] & 0x0F) > 0) {
	    return 1;
	}
	if ((ar[24 + loser] & 0x0F) > 0) {
	    return 3;
	}
	for (int i = BoardState.getHomeStartFor(forSide); i <= BoardState.getHomeEndFor(forSide); i++) {
	    if (Board.getPointIfOwner(ar, i, loser) > 0) {
		return 3;
	    }
	}
	return 2;
    }
}
