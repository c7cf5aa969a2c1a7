/*
 * Builds a two-player nards game with its board and move evaluator, either fresh or from a saved
 * byte array giving each player's values and the side to move.
 */
package unnamed;

public final class NardsGame extends Game
{
	public NardsGame(LogSink logger)
	{
		this.log = logger;
		board = new NardsBoard(this);
		players = new Player[2];
		players[0] = new Player(1, (byte)0, false);
		players[1] = new Player(2, (byte)1, false);
		moveSearch = new NardsMoveEvaluator(log);
	}

	public NardsGame(Object state, LogSink logger)
	{
		byte[] stateBytes = (byte[])state;
		this.log = logger;
		players = new Player[2];
		players[0] = new Player(1, stateBytes[0], stateBytes[2] == 1);
		players[1] = new Player(2, stateBytes[1], stateBytes[3] == 1);
		board = new NardsBoard(this);
		moveSearch = new NardsMoveEvaluator(log);
		getBoard().initCheckers();
		// Byte 4 of -1 leaves sideToMove unset and enters phase 6; any other value becomes the
		// side to move, with phase 8.
		if (stateBytes[4] == -1)
		{
			setPhase(6);
		}
		else
		{
			sideToMove = stateBytes[4];
			setPhase(8);
		}
	}
}
