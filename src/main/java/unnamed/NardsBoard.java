/*
 * Models a nards board as 24 points plus two off slots at 24 and 25, a 26-byte state with a
 * checker count in each byte's low four bits and no bar. Each side works in its own relative
 * numbering, in which 23 is its head and 0 to 5 its home, and pointIndex converts between that and
 * absolute indices. Moves rewrite counts through setPointValue. Pip counts follow through
 * updatePipCounts, and undoStep reads the game's movesHistory. generateMoves turns a chosen source
 * and target into the single-die steps that reach it.
 */
package unnamed;

import java.util.Vector;

public final class NardsBoard extends Board
{

	/**
	 * Indexed as [side][relative point] to give an absolute point. Because it is static, it is
	 * shared by every instance and rebuilt by each initState call.
	 */
	public static int pointIndex[][];

	public NardsBoard(NardsGame game)
	{
		this.game = game;
		initState();
	}

	public final void initState()
	{
		super.initState();
		pointIndex = new int[2][24];
		for (int i = 0; i <= 23; i++)
		{
			pointIndex[0][i] = i;
		}
		// Side 1 is the same board rotated by twelve: relative 0 is absolute 12, 11 is 23, 12 is 0
		// and 23 is 11. Rotating twice returns to the start, so the table also converts absolute
		// indices to relative ones.
		for (int i = 0; i < 12; i++)
		{
			pointIndex[1][i] = i + 12;
		}
		for (int i = 12; i <= 23; i++)
		{
			pointIndex[1][i] = i - 12;
		}
	}

	public final void initCheckers()
	{
		// Absolute 23 and 11 are relative 23 for sides 0 and 1, so both sides start with all 15
		// checkers on their heads.
		setPointValue(checkerState, 23, 15, (byte) 0);
		setPointValue(checkerState, 11, 15, (byte) 1);
		resetState();
	}

	public final void resetState()
	{
		// Each checker counts its relative point plus one, so the opening position gives 15 × 24 =
		// 360 per side. Side 0 reads absolute i directly because its mapping is the identity.
		pipCountB = pipCountA = 0;
		for (int i = 23; i >= 0; i--)
		{
			int countcheckersB = getPointIfOwner(checkerState, pointIndex[1][i], 1);
			int countcheckersA = getPointIfOwner(checkerState, i, 0);
			pipCountB += ((i) + 1) * countcheckersB;
			pipCountA += ((i) + 1) * countcheckersA;
		}
	}

	public final void updatePipCounts(int fromPoint, int toPoint)
	{
		// The distance is in the mover's relative numbering and is subtracted as pips used. When
		// undoStep calls this with the points swapped, the distance comes out negative and the
		// pips are added back.
		int dist = getPointCount(game.sideToMove, fromPoint, toPoint);
		switch (game.sideToMove)
		{
			case 1:
				pipCountB -= dist;
				break;
			case 0:
				pipCountA -= dist;
				break;
		}
	}

	public final boolean tryMove(byte[] checkerState, int fromPoint, int toPoint, byte side)
	{
		// No legality check happens here. The target count is raised before the source count is
		// lowered, and the result is false in every case.
		int fromCount = checkerState[fromPoint] & 0x0F;
		int toCount = checkerState[toPoint] & 0x0F;
		setPointValue(checkerState, toPoint, toCount + 1, side);
		setPointValue(checkerState, fromPoint, fromCount - 1, side);
		return false;
	}
	
	public final int countBorneOff(byte[] checkerState, byte side)
	{
		// Side 0's off slot is 24 and side 1's is 25, matching getOffIndexA and getOffIndexB.
		return checkerState[side + 24] & 0x0F;
	}
	
	public final int undoStep()
	{
		// The step being undone is read from movesHistory at 4 × movesMade and the byte after it.
		// The two bytes just below hold a flag, cleared here, and the index of the die to free.
		// All reads happen before decrementMovesMade changes the offset.
		byte toPoint = game.movesHistory[4 * game.movesMade + 1];
		byte fromPoint = game.movesHistory[4 * game.movesMade];
		game.movesHistory[(4 * game.movesMade) - 1] = 0;
		tryMove(checkerState, toPoint, fromPoint, game.sideToMove);
		diceStates[game.movesHistory[(4 * game.movesMade) - 2]] = 0;
		updatePipCounts(toPoint, fromPoint);
		game.decrementMovesMade();
		return fromPoint;
	}

	public final int getRearmostPoint(byte activeSide)
	{
		int i = 23;
		// Scans relative points from the head downward and returns the absolute index of the first
		// occupied one. It returns -1 once every checker of that side is off the board.
		while (i >= 0 && getPointIfOwner(checkerState, pointIndex[activeSide][i], activeSide) == 0)
		{
			i--;
		}
		if (i >= 0)
		{
			return pointIndex[activeSide][i];
		}
		return -1;
	}
	
	public final int countOnBar(byte[] checkerState, byte side)
	{
		return 0;
	}

	public final int getStateSize()
	{
		return 26;
	}

	public final void liftChecker(int fromPoint)
	{
		byte count = (byte) (checkerState[fromPoint] & 0x0F);
		setPointValue(checkerState, fromPoint, count - 1, game.sideToMove);
		// The move record's fourth byte is 1 when the lifted checker left the head (relative 23);
		// dropChecker resets it if the checker goes back there.
		game.movesHistory[4 * (game.movesMade + 1) - 1] = pointIndex[game.sideToMove][fromPoint] == 23 ? (byte) 1
				: (byte) 0;
		Vector chains = game.getMoveSearch().getCurrentChains();
		// Targets come from the search's current chains for this source; dropChecker clears them
		// to null.
		reachableSquares = game.getMoveSearch().getReachableSquares(chains, fromPoint);
	}
	
	protected final void landChecker(int toPoint, boolean moveChecker)
	{
		if (moveChecker)
		{
			int count = (checkerState[toPoint] & 0x0F);
			setPointValue(checkerState, toPoint, count + 1, game.sideToMove);
		}
	}
	
	public final void dropChecker(int toPoint)
	{
		reachableSquares = null;
		int count = (checkerState[toPoint] & 0x0F);
		setPointValue(checkerState, toPoint, count + 1, game.sideToMove);
		if (pointIndex[game.sideToMove][toPoint] == 23)
		{
			game.movesHistory[4 * (game.movesMade + 1) - 1] = 0;
		}
		game.setPhase(1);
		game.moveIndex = 1;
	}
	
	public final int toSidePoint(int side, int point)
	{
		return pointIndex[side][point];
	}
	
	public final int getOffIndexB()
	{
		return 25;
	}

	public final int getOffIndexA()
	{
		return 24;
	}

	public final void cancelMove()
	{
		game.movesMade = 0;
		game.setupDone = false;
		((NardsGame) game).gameOver = false;
	}

	public final int getBarIndexB()
	{
		return -1;
	}

	public final int getBarIndexA()
	{
		return -1;
	}

	/**
	 * The A and B variants search in opposite directions for the same flipped value.
	 */
	public final int stepReachableA(boolean flipped, int current)
	{
		int point;
		if (flipped)
		{
			point = findNextReachable(current);
		}
		else
		{
			point = findPrevReachable(current);
		}
		return point;
	}

	public final int stepReachableB(boolean flipped, int current)
	{
		int point;
		if (flipped)
		{
			point = findPrevReachable(current);
		}
		else
		{
			point = findNextReachable(current);
		}
		return point;
	}

	public final int stepOccupiedA(boolean flipped, int point, int color)
	{
		int found;
		if (flipped)
		{
			found = findNextOccupied(point, color);
		}
		else
		{
			found = findPrevOccupied(point, color);
		}
		return found;
	}

	public final int stepOccupiedB(boolean flipped, int point, int color)
	{
		int found;
		if (flipped)
		{
			found = findPrevOccupied(point, color);
		}
		else
		{
			found = findNextOccupied(point, color);
		}
		return found;
	}

	public final int nextPoint(int fromPoint, int i)
	{
		return i - (fromPoint);
	}

	/**
	 * Bearing off from relative point p uses p + 1 pips whatever the target, so relative 0 costs
	 * 1.
	 */
	public final int getBearOffDistance(int from, int to)
	{
		return from + 1;
	}

	public final short[] generateMoves(Vector chains, int fromPoint, int toPoint)
	{
		byte pointTo;
		// A target beyond 23 is an off slot and counts as relative -1, so a bear-off from relative
		// 3 spans 4 pips.
		int fromPointIndex = pointIndex[game.sideToMove][fromPoint];
		int toPointIndex = toPoint <= 23 ? pointIndex[game.sideToMove][toPoint] : -1;
		int distance = fromPointIndex - toPointIndex;
		boolean startsChain = false;
		for (int i = 0; i < chains.size(); i++)
		{
			// the direct move starts a chain (a bear off may need both dice instead)
			startsChain |= ((MoveChain) chains.elementAt(i)).getMoveAt(0) == (short) (((byte) (fromPoint) << 8) | (byte) (toPoint));
		}
		// A multi-step route is built when the distance exceeds both dice, or when no chain starts
		// with the direct move. Example: double 3 from relative 10 to 1 yields 10→7→4→1; the last
		// step is clamped to the target.
		if (distance > diceValues[0] && distance > diceValues[1] || !startsChain)
		{
			Vector steps = new Vector();
			if (diceValues[0] == diceValues[1])
			{
				int nextIndex;
				while (fromPointIndex > toPointIndex)
				{
					nextIndex = fromPointIndex - diceValues[0];
					if (nextIndex < toPointIndex)
						nextIndex = toPointIndex;
					// A nextIndex of -1 means the off slot, so the absolute toPoint is kept; any
					// other value is relative and is converted back to absolute. Each step is
					// packed as from << 8 | to.
					pointTo = (byte) ((nextIndex == -1) ? toPoint : nextIndex);
					pointTo = (byte) (pointTo <= 23 ? pointIndex[game.sideToMove][pointTo] : pointTo);
					steps.addElement(new Short((short) (((byte) (pointIndex[game.sideToMove][fromPointIndex]) << 8) | (byte) pointTo)));
					fromPointIndex = nextIndex;
				}
				return MoveUtil.toShortArray(steps);
			}
			else
			{
				// With different dice, the first chain that starts at fromPoint, ends at toPoint
				// and passes isSlideMove is returned as is. If no chain matches, the single direct
				// move below is returned.
				for (int i = 0; i < chains.size(); i++)
				{
					MoveChain chain = (MoveChain) chains.elementAt(i);
					if (chain.getFromPoint(0) != fromPoint || chain.getToPoint(chain.moves.length - 1) != toPoint || !isSlideMove(chain))
						continue;
					return chain.moves;
				}
			}
		}
		return new short[] { (short) (((byte) (fromPoint) << 8) | (byte) (toPoint)) };
	}

	public final int getPointCount(byte side, int fromPoint, int toPoint)
	{
		// Both ends are converted to the side's relative numbering, with off slots as -1. For
		// example, side 1 moving from absolute 11 to absolute 6 goes from relative 23 to 18, a
		// count of 5.
		byte pointTo = (byte) (toPoint > 23 ? -1 : pointIndex[side][(byte) toPoint]);
		byte pointFrom = (byte) (fromPoint > 23 ? -1 : pointIndex[side][(byte) fromPoint]);
		return pointFrom - pointTo;
	}

	protected final int getUpperBound()
	{
		return 17;
	}

	protected final int getLowerBound()
	{
		return 12;
	}

	public static int getEdgeIndex(byte side)
	{
		// Absolute 5 and 17 are each side's relative 5, the top of its home; getHeadPoint likewise
		// gives each side's relative 23.
		return side == 0 ? 5 : 17;
	}

	public static int getHeadPoint(byte side)
	{
		return side == 0 ? 23 : 11;
	}
}
