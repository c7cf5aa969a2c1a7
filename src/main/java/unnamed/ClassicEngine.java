package unnamed;

/**
 * Game logic for the classic backgammon game.
 */
public final class ClassicEngine extends GameLogic {

    public ClassicEngine(LogSink log) {
        this.log = log;
    }

    public final Object createGame(Object settings) {
	return new ClassicGame(settings, log);
    }

    /**
     * Prepare the turn: compute all available moves and mark as played the
     * dices which cannot be used.
     * */
    public final void playTurn(Game game) {
        game.setupDone = true;
        prepareTurn(game);
    }

    /**
     * 1 when the loser has borne off a checker, 3 (backgammon) when it has none off and a checker
     * on the bar or in the winner's home board, else 2 (gammon).
     */
    public final int computeScore(Game game, byte forSide) {
	byte loser = (byte) (1 - forSide);
	byte[] checkers = game.getBoard().checkerState;

	if ((checkers[26 + loser] & 0x0F) > 0) {
	    return 1;
	}
	if ((checkers[24 + loser] & 0x0F) > 0) {
	    return 3;
	}
	for (int i = BoardState.getHomeStartFor(forSide); i <= BoardState.getHomeEndFor(forSide); i++) {
	    if (Board.getPointIfOwner(checkers, i, loser) > 0) {
		return 3;
	    }
	}
	return 2;
    }
}
