/*
 * Lists every legal chain of moves for the side to move in nards and scores the positions those
 * chains leave. countMoves resets the search vectors and decides whether an opening exception lets
 * a second checker leave the head. It then runs generateChain once for a double, or twice for
 * other rolls (once per die order), and hands the collected chains to filterChains. generateChain
 * handles one die at one depth: it applies each candidate move to a scratch copy and passes the
 * copy to buildChain, which continues the chain. Candidates that would close six points in a row
 * are dropped on the last move, and isChainValid applies the same rule to a finished chain.
 */
package unnamed;

import java.util.Vector;

public final class NardsMoveEvaluator extends MoveSearch
{

	/**
	 * Set by countMoves when the roll grants a second checker off the head. The first head move in
	 * generateChain that relies on it clears it, so it grants one extra use until countMoves runs
	 * again.
	 */
	private boolean forcedMove;

	public NardsMoveEvaluator(LogSink log)
	{
		this.log = log;
	}

	/**
	 * A src of -1 searches every point and asks for unique chains; any other value limits the
	 * search to that source. filterChains is told which case applies, and its result is returned.
	 */
	public final int countMoves(Game game, int src)
	{
		Board board = ((NardsBoard) game.getBoard());
		chains = new Vector();
		chainKeys = new Vector();
		chainHistory = new Vector();
		currentChain = null;
		forcedMove = false;

		// Check special cases.
		byte activeSide = game.sideToMove;
		try
		{
			// Check if all 15 checkers of the active side are still on its starting point.
			boolean allOnHead = NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[activeSide][23], activeSide) == 15;
			// A chain length of four marks a double.
			if (maxChainLength == 4)// Double move.
			{
				if (allOnHead)// Check double moves rules.
				{
					int opponent = 1 - activeSide;
					// With every checker still on the head, doubles of 3, 4 and 6 always allow a
					// second head checker. A double 5 does so only when the opponent holds its
					// relative 15 or 20, and a double 2 only when it holds its relative 3.
					switch (startDices[0])
					{
						case 5:
						{
							if (NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[opponent][15],
								opponent) > 0 || NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[opponent][20], opponent) > 0)
							{
								forcedMove = true;
							}
						}
						break;
						case 2:
						{
							if (NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[opponent][3], opponent) > 0)
							{
								forcedMove = true;
							}
						}
						break;
						case 3:
						case 4:
						case 6:
						{
							forcedMove = true;
						}
						break;
					}
				}
				generateChain(game, startState, 0, false, false, src, src == -1);
				addCurrentChain(game, src == -1);
			}
			else// Non-doubles.
			{
				if (allOnHead)
				{
					// A non-double totalling 8 (6-2 or 5-3) gets the same allowance when the
					// opponent holds its relative 3.
					if (startDices[0] + startDices[1] == 8
							&& NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[1 - activeSide][3], 1 - activeSide) > 0)
					{
						forcedMove = true;
					}
				}
				// The larger die goes first; then the dice are swapped and the search is repeated
				// from the same start, so both orders are tried. currentChain is cleared between
				// the passes.
				if (startDices[0] < startDices[1])
				{
					swapStartDices();
				}
				generateChain(game, startState, 0, false, false, src, src == -1);
				addCurrentChain(game, src == -1);
				currentChain = null;
				swapStartDices();
				generateChain(game, startState, 0, false, false, src, src == -1);
				addCurrentChain(game, src == -1);
			}
		}
		catch (Exception e)
		{
			log.onError("getAllValidateMoves(): " + e);
			e.printStackTrace();
		}
		// This runs even after an exception, so chains collected before the failure are still
		// filtered and counted.
		return filterChains(board, activeSide, src != -1);
	}

	/**
	 * Scores the position in checkerState for the side to move as one weighted sum, or 0 if any
	 * exception occurs. Active-side terms use the active side's relative numbering, and opponent
	 * terms use the opponent's own numbering.
	 */
	protected final int evaluateChain(Game game, byte[] checkerState)
	{
		NardsBoard board = ((NardsBoard) game.getBoard());
		byte activeSide = game.sideToMove;
		byte inactiveSide = (byte) (1 - activeSide);
		int i;
		int ownFurthestPoint = 0;
		int nearestOuterPoint = 23;
		int opponentFurthestPoint = 0;
		// Check number of checkers out or hit.
		int borneOff = board.countBorneOff(checkerState, activeSide);// Hit
																		// or
																		// out
		int counthome = borneOff;

		// Calculate score in points.
		int scorepoints = 8;
		int countPointsHome = 0;
		int countLowPoints = 0;
		int countLowCheckers = 0;
		int countOuter = 0;
		int countOuterInner = 0;
		int scoreblockade = 0;
		int sumOpponentPointsHome = -1;
		int sumOpponentInnerPoints = 0;
		int penalty = 0;
		int headCount;
		// This is the absolute index of the side's starting point, so headCount is the number
		// of checkers that have not moved yet.
		int headPoint = NardsBoard.getHeadPoint(activeSide);
		// Relative point 12 splits the active side's half nearer home (0 to 11) from the half that
		// holds its head.
		byte activeSideHomeIndex = 12;
		byte activeEdgeIndex = (byte) NardsBoard.getEdgeIndex(activeSide);
		try
		{
			try
			{
				headCount = NardsBoard.getPointIfOwner(checkerState, headPoint, activeSide);
				for (i = 23; i >= 0; i--)
				{
					// countOuterInner counts occupied relative points above 16 while more than
					// four checkers remain on the head. penalty adds each checker's distance past
					// relative 5: two checkers on relative 8 add 6.
					int countcheckers = NardsBoard.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][i],
						activeSide);
					if (countcheckers > 0)
					{
						if (i < activeSideHomeIndex)
						{
							countLowPoints++;
							countLowCheckers += countcheckers;
						}
						else
						{
							countOuter++;
							if (headCount > 4 && NardsBoard.pointIndex[activeSide][i] <= 23
									&& i > activeSideHomeIndex + 4)
							{
								countOuterInner++;
							}
						}
						if (i > ownFurthestPoint)
						{
							ownFurthestPoint = i;
						}
						if (i < nearestOuterPoint && i > NardsBoard.pointIndex[activeSide][activeEdgeIndex])
						{
							nearestOuterPoint = i;
						}
						if (i > NardsBoard.pointIndex[activeSide][activeEdgeIndex])
						{
							penalty += (i - 5) * countcheckers;
						}
					}
					// The absolute range 0 to 5 for side 0 and 12 to 17 for side 1 is relative 0
					// to 5 for both sides, the home area whose checkers count toward counthome.
					if (NardsBoard.pointIndex[activeSide][i] >= (activeSide == 0 ? 0
							: activeSideHomeIndex)
							&& NardsBoard.pointIndex[activeSide][i] <= activeEdgeIndex)
					{
						if (countcheckers > 0)
						{
							countPointsHome++;
							counthome += countcheckers;
						}
					}
					// Opponent checkers are read at the opponent's own relative i, so
					// opponentFurthestPoint and sumOpponentInnerPoints (the opponent's checkers on
					// its relative 0 to 11) are in its numbering.
					int countcheckersOpponent = NardsBoard.getPointIfOwner(checkerState,
						NardsBoard.pointIndex[inactiveSide][i], inactiveSide);
					if (countcheckersOpponent > 0 && i > opponentFurthestPoint)
					{
						opponentFurthestPoint = i;
					}
					if (i <= activeSideHomeIndex - 1)
					{
						sumOpponentInnerPoints += countcheckersOpponent;
					}
				}

				// scorepoints multiplies counthome in the result. It is 8 by default, and -15
				// while the active side has a checker past relative 17, fewer than 7 checkers
				// below 12 and more than four on the head. Otherwise it is 3 once the opponent has
				// a checker past its relative 11.
				if (ownFurthestPoint > 17 && countLowCheckers < 7 && headCount > 4)
				{
					scorepoints = -15;
				}
				else if (opponentFurthestPoint > 11)
				{
					scorepoints = 3;
				}
				// Each occupied active point that the opponent numbers above its rearmost checker
				// reduces countLowPoints by one.
				if (opponentFurthestPoint < 23 && opponentFurthestPoint >= 12)
				{
					for (i = opponentFurthestPoint + 1; i <= 23; i++)
					{
						if (NardsBoard.getPointIfOwner(checkerState,
							NardsBoard.pointIndex[inactiveSide][i], activeSide) > 0)
						{
							countLowPoints--;
						}
					}
				}
				// sumOpponentPointsHome stays -1 unless the opponent has a checker past its
				// relative 17; it then becomes the opponent's checker count on its relative 18 to
				// 23.
				if (opponentFurthestPoint > 17)
				{
					sumOpponentPointsHome = 0;
					for (i = 18; i <= 23; i++)
					{
						sumOpponentPointsHome += NardsBoard.getPointIfOwner(checkerState,
							NardsBoard.pointIndex[inactiveSide][i], inactiveSide);
					}
				}
				// Score runs of adjacent occupied points (blockades).
				for (i = 23; i > 0; i--)
				{
					int countcheckers = NardsBoard.getPointIfOwner(checkerState,
						NardsBoard.pointIndex[activeSide][i], activeSide);
					if (countcheckers > 0)
					{
						if (i > 0)
						{
							if (NardsBoard.getPointIfOwner(checkerState,
								NardsBoard.pointIndex[activeSide][i - 1], activeSide) > 0)
							{
								// The pair at i and i - 1 is extended downward while the next
								// point is occupied, stopping at relative 12. For checkers on 20,
								// 19, 18 and 17, the run is start 20, end 17, length 4, and i
								// jumps to the end so the run is scored once.
								int startBlockade = i;
								int endBlockade = i - 1;
								int below = endBlockade;
								do
								{
									below--;
									if (below < 0 || endBlockade == activeSideHomeIndex
											|| startBlockade == activeSideHomeIndex)
									{
										break;
									}
									if (NardsBoard.getPointIfOwner(checkerState,
										NardsBoard.pointIndex[activeSide][below], activeSide) > 0)
									{
										endBlockade--;
									}
									else
									{
										break;
									}
								}
								while (true);
								if (endBlockade >= 0)
									i = endBlockade;
								// The run's start is converted to the opponent's numbering. The
								// run scores only when that value is below opponentFurthestPoint,
								// that is, when an opponent checker still stands behind it.
								if (NardsBoard.pointIndex[inactiveSide][NardsBoard.pointIndex[activeSide][startBlockade]] < opponentFurthestPoint)
								{
									int runScore = 2;
									// The cast truncates toward zero. A run from 20 down to 17
									// gives 20 - 1.5 = 18.5, so 18. A two-point run from 8 to 7
									// gives 7, which the next line raises to 8.
									int midPoint = (int) ((float) 0.5 * (endBlockade - startBlockade) + startBlockade);
									if (startBlockade - endBlockade == 1)
										midPoint++;
									int runLength = startBlockade - endBlockade + 1;
									// Per-point scores are tiered by where the run's middle lies:
									// 18 and up, 12 to 17, 6 to 11, and 0 to 5. Each tier weighs
									// the run's length, the active side's rearmost checker and the
									// opponent's counts.
									if (midPoint >= 18)
									{
										if (opponentFurthestPoint < activeSideHomeIndex && runLength < 5 && ownFurthestPoint <= startBlockade)
										{
											runScore = 0;
										}
										else if (startBlockade < ownFurthestPoint && sumOpponentInnerPoints < 8)
										{
											if (runLength > 4)
											{
												runScore = 10;
											}
											else if (runLength > 3)
											{
												runScore = 8;
											}
											else
											{
												runScore = 6;
											}
										}
										else if (sumOpponentInnerPoints > 8 && ownFurthestPoint > 17
												&& ownFurthestPoint != startBlockade)
										{
											runScore = 4;
										}
										else if (runLength > 3)
										{
											runScore = 4;
										}
										else
										{
											runScore = 2;
										}
									}
									else if (midPoint >= activeSideHomeIndex)
									{
										if (runLength == 4 && ownFurthestPoint <= startBlockade && startBlockade == 17)
										{
											runScore = 4;
										}
										else if (!(opponentFurthestPoint < activeSideHomeIndex && runLength < 5 && ownFurthestPoint <= startBlockade))
										{
											if (startBlockade < ownFurthestPoint && sumOpponentInnerPoints > 10)
											{
												if (runLength > 3)
													runScore = 5;
												else
												{
													runScore = 4;
												}
											}
											else if (runLength > 3)
												runScore = 4;
											else
												runScore = 3;
										}
										else
										{
											runScore = 2;
										}
									}
									else if (midPoint >= activeSideHomeIndex - 6)
									{
										if (sumOpponentPointsHome < 4)
										{
											if (runLength > 3)
												runScore = 4;
											else
												runScore = 3;
										}
										else
										{
											if (runLength > 3)
												runScore = 10;
											else
												runScore = 7;
										}
									}
									else if (midPoint >= activeSideHomeIndex - 12)
									{
										if (runLength > 3)
										{
											runScore = 15;
										}
										else
										{
											runScore = 6;
										}
									}
									else
									{
										runScore = 2;
									}
									// The per-point score is multiplied by the run's length, so a
									// four-point run scored 4 adds 16.
									runScore = runScore * runLength;
									scoreblockade += runScore;
									// For a run starting on the head, each consecutive occupied
									// active point found from the opponent's relative 12 upward
									// adds 6. If run length plus that count reaches 6 or more, 70
									// is added; if it is 4 or 5, 15 is added.
									if (startBlockade == 23)
									{
										int point;
										for (point = activeSideHomeIndex; NardsBoard.getPointIfOwner(checkerState,
											NardsBoard.pointIndex[inactiveSide][point], activeSide) > 0; point++)
											scoreblockade += 6;
										if (startBlockade - endBlockade + 1 + point - activeSideHomeIndex >= 6)
										{
											scoreblockade += 70;
										}
										else if (startBlockade - endBlockade + 1 + point - activeSideHomeIndex > 3)
										{
											scoreblockade += 15;
										}
									}
									// Any run of six or more adds 70 when its middle lies below
									// relative 12, and 10 otherwise.
									if (startBlockade - endBlockade + 1 >= 6)
									{
										int runMiddle;
										if ((runMiddle = (int) ((float) 0.5
												* (startBlockade - endBlockade) + endBlockade)) < activeSideHomeIndex
												&& runMiddle >= 0)
										{
											scoreblockade += 70;
										}
										else
										{
											scoreblockade += 10;
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				log.onError("evaluateBoard(): " + e);
				return 0;
			}
		}
		catch (Throwable s)
		{
			return 0;
		}
		// Take all 15 active checkers on the head (relative 23) and all of the opponent's on its
		// own head. The terms give -23 - 60 + 3 + 13 - 270 - 23 = -360. counthome is 0, so the
		// scorepoints of -15 adds nothing.
		return scorepoints * counthome + 5 * countPointsHome + borneOff * 50
				+ (opponentFurthestPoint < 13 ? ownFurthestPoint * -5 : -ownFurthestPoint)
				+ headCount * -4 + 8 * (opponentFurthestPoint < 15 ? 0 : countLowPoints)
				+ 3 * (opponentFurthestPoint <= 5 ? 0 : countOuter) + 13 * countOuterInner
				+ scoreblockade - penalty
				+ (sumOpponentInnerPoints == 15 ? nearestOuterPoint * -2 : -nearestOuterPoint);
	}

	/**
	 * The die is startDices[0] for the first move and startDices[1] for every later one, so a
	 * double repeats the same value. headUsed is true once a head checker has moved earlier in the
	 * chain, and hasSibling is threaded through each buildChain call.
	 */
	protected final void generateChain(Game game, byte[] checkerState, int moveIndex, boolean deeper,
			boolean headUsed, int src, boolean makeUnique)
	{
		boolean hasSibling = false;
		int movable = 0, blocked = 0;
		int die;
		die = (moveIndex > 1) ? 1 : moveIndex;
		byte activeSide = game.sideToMove;
		int opponent = activeSide == 0 ? 1 : 0;
		// One scratch array is refilled from checkerState before every candidate, so each
		// candidate starts from the same position.
		byte[] trialState = new byte[checkerState.length];
		NardsBoard board = ((NardsBoard) game.getBoard());
		
		int i;
		
		// movable marks the active side's occupied relative points; blocked marks points held by the
		// opponent, in the active side's relative numbering.
		for (i = 0; i <= 23; i++)
		{
			if (Board.getPointIfOwner(checkerState, i, activeSide) > 0)
			{
				movable |= Board.powersOfTwo[NardsBoard.pointIndex[activeSide][i]];
			}
			
			if (Board.getPointIfOwner(checkerState, i, opponent) > 0)
			{
				blocked |= Board.powersOfTwo[NardsBoard.pointIndex[activeSide][i]];
			}
		}
		// After shifting right by the die and back, bit p of movable survives only if p minus the die
		// is not below 0 and that point is not held by the opponent. Example: die 4, checker on 10
		// is dropped if the opponent holds relative 6.
		movable >>>= startDices[die];
		blocked |= 0xFF000000;
		blocked &= movable;

		movable <<= startDices[die];
		blocked <<= startDices[die];
		movable &= ~blocked;

		// A positive src limits the scan to that one point; 0 or -1 scans all 24.
		int endpoint = src > 0 ? src : 23;
		int startpoint = src > 0 ? src : 0;
		for (i = startpoint; i <= endpoint; i++)
		{
			// Copied per candidate, so a head move tried from one point does not mark the head as
			// used for candidates from other points.
			boolean headUsedAfter = headUsed;
			short move;
			// Look for a bear-off move from this point with the current die.
			bearOff:
			{
				if (Board.getPointIfOwner(checkerState, i, activeSide) == 0)
				{
					move = 0;
				}
				else
				{
					// Only checkers on relative 0 to 5 are considered for bearing off, and only
					// when canBearOff allows it for this state.
					int point = NardsBoard.pointIndex[activeSide][i];
					if (!board.canBearOff(activeSide, checkerState))
					{
						move = 0;
					}
					else
					{
						// Bear-off targets are the off slots 24 and 25, matching getOffIndexA and
						// getOffIndexB.
						int target = activeSide == 0 ? 24 : 25;
						if (point > 5)
						{
							move = 0;
						}
						else
						{
							// A die bears off exactly from relative die - 1, so a 6 clears
							// relative 5. With a 3, a checker on relative 1 goes off only if
							// relative 2 to 5 are empty, and a checker on relative 4 gets no
							// bear-off here.
							int exactPoint = startDices[die] - 1;
							if (exactPoint < point)
							{
								move = 0;
							}
							else if (point != exactPoint)
							{
								// A lower die may only bear off when no checker stands further back.
								for (int p = 5; p > point; p--)
								{
									if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][p], activeSide) > 0)
									{
										move = 0;
										break bearOff;
									}
								}
								// point was taken through pointIndex from i, so converting it
								// again yields absolute i, the source of the move.
								move = (short) (((byte) NardsBoard.pointIndex[activeSide][point] << 8) | (byte) target);
							}
							else if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][point], activeSide) <= 0)
							{
								move = 0;
							}
							else
							{
								move = (short) (((byte) NardsBoard.pointIndex[activeSide][point] << 8) | (byte) target);
							}
						}
					}
				}
			}
			// A source below the die cannot move normally, because the shifted masks already drop
			// it. Taking the bear-off instead therefore loses no ordinary move.
			if (move != 0)
			{
				System.arraycopy(checkerState, 0, trialState, 0, checkerState.length);
				board.tryMove(trialState, (byte) (move >> 8), (byte) move, activeSide);
				hasSibling = buildChain(game, trialState, move, moveIndex, deeper,
						hasSibling, headUsed, makeUnique);
			}
			else
			{
				int point = NardsBoard.pointIndex[activeSide][i];
				// The bit test gives 1 only when the checker on this relative point can land with
				// this die.
				if ((movable & Board.powersOfTwo[point]) >>> (point) == 1)
				{
					// Only one checker may leave the starting point per turn unless forcedMove
					// grants a second. headUsedAfter carries that use into the rest of the chain.
					if (point == 23)
					{
						if (forcedMove)
						{
							forcedMove = false;
						}
						else if (headUsed)
						{
							continue;
						}
						else
						{
							headUsedAfter = true;
						}
					}

					System.arraycopy(checkerState, 0, trialState, 0, checkerState.length);
					// The target is the relative point minus the die, turned back to absolute: a 5
					// from the head lands on relative 18.
					board.tryMove(trialState, i, NardsBoard.pointIndex[activeSide][(point)
							- (startDices[die])], activeSide);

					// On the last move of the chain, a candidate that leaves six points in a row
					// is dropped; earlier moves are not checked here.
					if (moveIndex != game.chainLength - 1 || !hasSixInARow(trialState, activeSide))
					{
						hasSibling = buildChain(game, (trialState),
								(short) (((byte) i << 8) | (byte) NardsBoard.pointIndex[(activeSide)]
										[(point) - (startDices[die])]),
								moveIndex, deeper, hasSibling, headUsedAfter, makeUnique);
					}
				}
			}
		}
	}

	/**
	 * Replays the chain on a copy of the board. Bearing off the fifteenth checker at any step
	 * makes the chain valid at once; otherwise it is invalid only if the final position has a
	 * six-point run.
	 */
	protected final boolean isChainValid(MoveChain chain, Game game)
	{
		byte activePlayer = game.sideToMove;
		Board board = game.getBoard();
		byte[] trialState = new byte[board.checkerState.length];
		System.arraycopy(board.checkerState, 0, trialState, 0, board.checkerState.length);
		for (int i = 0; chain.hasMoveAt(i); i++)
		{
			board.tryMove(trialState, chain.getFromPoint(i), chain.getToPoint(i), activePlayer);
			if (Board.getPointIfOwner(trialState, activePlayer + 24, activePlayer) == 15)
			{
				return true;
			}
		}

		if (hasSixInARow(trialState, activePlayer))
		{
			return false;
		}
		return true;
	}
 
 
	/**
	 * The first pass walks relative 23 down to 0, counting consecutive occupied points. At six, i
	 * is the run's lowest point, and its index in the opponent's numbering is checked. If that
	 * index is relative 0, or no opponent checker stands on any lower opponent point, the method
	 * returns true. Finding one clears the count, and the scan resumes below the run's start.
	 */
	private static boolean hasSixInARow(byte[] checkerState, byte activeSide)
	{
		int i, count = 0, runStart = 0, runAllowed = 0;
		byte inactiveSide = (byte) (1 - activeSide);
		for (i = 23; i >= 0; i--)
		{
			if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][i], activeSide) > 0)
			{
				count++;
				if (count == 1)
				{
					runStart = i;
				}
			}
			else
			{
				count = 0;
			}
			if (count == 6)
			{
				if (NardsBoard.pointIndex[inactiveSide][NardsBoard.pointIndex[activeSide][i]] == 0)
				{
					return true;
				}
				else
				{
					int aheadPoint = NardsBoard.pointIndex[inactiveSide][NardsBoard.pointIndex[activeSide][i]] - 1;
					do
					{
						if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[inactiveSide][aheadPoint],
								inactiveSide) > 0)
						{
							i = runStart - 1;
							count = 0;
							runAllowed = 1;
							break;
						}
						else if (aheadPoint == 0)
						{
							return true;
						}
						aheadPoint--;
					}
					while (true);
					if (runAllowed == 1)
					{
						runAllowed = 0;
						continue;
					}
					return true;
				}
			}
		}
		// The second pass covers runs crossing the join between relative 0 and 23. It walks
		// absolute indices from relative 4 down to 0 and on from 23 to 19. At six it looks for an
		// opponent checker at lower absolute indices, going no further down than relative 12's
		// index.
		count = 0;
		i = NardsBoard.pointIndex[activeSide][4];
		while (i != NardsBoard.pointIndex[activeSide][18])
		{
			if (Board.getPointIfOwner(checkerState, i, activeSide) > 0)
			{
				count++;
				if (count == 1)
				{
					runStart = i;
				}
			}
			else
			{
				count = 0;
			}
			if (count == 6)
			{
				int aheadPoint = i - 1;
				do
				{
					if (aheadPoint < NardsBoard.pointIndex[activeSide][12])
					{
						break;
					}
					if (Board.getPointIfOwner(checkerState, aheadPoint, inactiveSide) > 0)
					{
						i = runStart == 0 ? 23 : runStart - 1;
						count = 0;
						runAllowed = 1;
						break;
					}
					aheadPoint--;
				}
				while (true);
				if (runAllowed == 1)
				{
					runAllowed = 0;
					continue;
				}
				return true;
			}
			i = i == NardsBoard.pointIndex[activeSide][0] ? NardsBoard.pointIndex[activeSide][23] : i - 1;
		}
		return false;
	}


}
