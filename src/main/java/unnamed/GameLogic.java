package unnamed;

/** 
 * An abstract base for the game logic realizations.
 */
public abstract class GameLogic {
	
	/** The log sink handed to the games. */
	protected LogSink log;

	public final GameResult evaluateState(Object game) {
		GameResult r = null;
		Board board;
	
		// Only the side to move is checked. It wins when its borne-off place (26 + side) holds all
		// 15 checkers; otherwise null is returned.
		Game g = (Game) game;
		board = g.getBoard();

		//all checkers of the side to move are borne off
		if ((board.checkerState[board.getOffIndexA() + g.sideToMove] & 0x0F) == 15) {

			Player winner = g.getPlayerByColor(g.sideToMove);
			Player loser = g.getPlayerByColor(
					(byte) (1 - g.sideToMove));
			r = new GameResult(winner, loser);
			
			r.points = computeScore(g, g.sideToMove);
		}
		return r;
	}

	public static GameResult declareWinner(Game game) {
		// The side to move is declared winner, and the result is always worth 1 point.
		Player winner = game.getPlayerByColor(game.sideToMove);
		Player loser = game.getPlayerByColor((byte) (1 - game.sideToMove));

		System.out.println("!!!!!!!!!!!!!!!      GameLogic    !!!!!!!!!!!!!!!!!!!!!!!!!!!");
		System.out.println("WINNER: " + winner.name + " place # " + winner.place);
		System.out.println("LOOSER: " + loser.name + " place # " + loser.place);
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		GameResult result = new GameResult(winner, loser);
		result.points = 1;
		return result;
	}

	/** Creates the game of this variant from the settings block.
	 * 
	 * @param settings  player colours, computer flags and the side to move
	 */
	public abstract Object createGame(Object settings);

	/** Plays a turn of the given game.
	 * 
	 * @param game  reference to the calling game
	 */
	public abstract void playTurn(Game game);

	/**
	 * Prepares the turn of the side to move: compute all available moves and mark as played the
	 * dices which cannot be used.
	 */
	protected static void prepareTurn(Game game) {
	Board board = game.getBoard();
        game.movesMade = 0;
        
        game.chainLength = board.diceValues[0] != board.diceValues[1] ? 2 : 4;
        // saveStart must run before countMoves, because it sets startState and maxChainLength for
        // the search.
        game.getMoveSearch().saveStart(game);
        game.totalMoves = game.getMoveSearch().countMoves(game, -1); // compute all possible moves
        //reset array
        game.movesHistory = new byte[4 + (game.totalMoves << 2)];
	game.movesHistory[0] = 0;
	game.movesHistory[1] = (byte) game.totalMoves;

        // Case 1: Cannot move at all
        if (game.totalMoves == 0) {
            // With no legal move, both dice are marked used (state 1).
            board.setDiceState(0, (byte) 1);
            board.setDiceState(1, (byte) 1);
        }
        // Case 2: Only one resulting move possible
	else if (game.totalMoves == 1) {
	    final MoveChain onlyChain = (MoveChain)game.getMoveSearch().chains.firstElement();

	    int moveDistance = board.getPointCount(game.sideToMove, 
		    			      onlyChain.getFromPoint(0), 
		    			      onlyChain.getToPoint(0));

	    // For non-doubles, the first die whose value differs from the single move's distance is
	    // marked used. For doubles, only die 0 is marked.
	    if (board.diceValues[0] != board.diceValues[1]) {
		for (int i = 0; i < board.diceValues.length; i++) {
		    if (moveDistance != board.diceValues[i]) {
			board.setDiceState(i, (byte) 1);
			break;
		    }
		}
	    } else {
		// Just treat doubles as a single move
		board.setDiceState(0, (byte) 1);
	    }
	}
    }
    

	/** Computes the score of the given side.
	 * @param side  side to score
	 * @return  score value
	 */
	public abstract int computeScore(Game game, byte side);

/*******************************************************************************
 * HELPERS
 ******************************************************************************/
    
    public static boolean hasSingleOutcome(Game game) {
        
        // True only when exactly one chain key exists; a null map gives false.
        if (game.getMoveSearch().chainsByKey != null 
                && game.getMoveSearch().chainsByKey.size() == 1) {
            return true;
        }
        return false;
    }

}
