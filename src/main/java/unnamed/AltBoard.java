package unnamed;

public final class AltBoard extends Game
{
	public AltBoard(MenuCallback logger)
	{
		this.log = logger;
		board = new ComputerBoard(this);
		players = new Die[2];
		players[0] = new Die(1, (byte)0, false);
		players[1] = new Die(2, (byte)1, false);
		moveSearch = new MoveEvaluator2(log);
		return;
	}

	public AltBoard(Object state, MenuCallback logger)
	{
		// Byte 0 and 1 go to the two players, bytes 2 and 3 are flags where only 1 means true, and
		// byte 4 is the side to move.
		byte[] stateBytes = (byte[])state;
		this.log = logger;
		players = new Die[2];
		players[0] = new Die(1, stateBytes[0], stateBytes[2] == 1);
		players[1] = new Die(2, stateBytes[1], stateBytes[3] == 1);
		board = new ComputerBoard(this);
		moveSearch = new MoveEvaluator2(log);
		getBoard().initCheckers();
		// A value of -1 in byte 4 means no side has been chosen, so phase 6 is entered instead of
		// phase 8.
		if (stateBytes[4] == -1)
		{
			setPhase(6);
		}
		else
		{
			sideToMove = stateBytes[4];
			setPhase(8);
		}
		return;
	}
}
