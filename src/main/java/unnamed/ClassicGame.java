package unnamed;

public final class ClassicGame extends Game {

	public int variant = 2;

    /** Stores the event monitor and creates both players, the board and the move search. */
	public ClassicGame(LogSink log) {
        this.log = log;
		
		players = new Player[2];
		players[0] = new Player(1, (byte) 0, false);
		players[1] = new Player(2, (byte) 1, false);
		board = new BoardState(this);
        moveSearch = new MoveEvaluator(log);
	}

    /** Restores the players and the game state from the given data. */
	public ClassicGame(Object data, LogSink log) {
		this.log = log;
        
		// Restore data layout: s[0] and s[1] go to the two players, s[2] and s[3] are flags where
		// only 1 means true, and s[4] is the side to move or -1.
		byte[] s = (byte[]) data;
		players = new Player[2];
		players[0] = new Player(1, s[0], s[2] == 1);
		players[1] = new Player(2, s[1], s[3] == 1);
		board = new BoardState(this);
        moveSearch = new MoveEvaluator(log);
        // Checkers always start from the opening position; the data holds no checker placement.
        getBoard().initCheckers();
        
        if (s[4] == -1) {
            setPhase(6);
        } else {          
            sideToMove = s[4];
            setPhase(8);
        }
	}
}
