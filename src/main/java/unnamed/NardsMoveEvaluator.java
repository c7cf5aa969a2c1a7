package unnamed;

import java.util.Vector;

/**
 * Builds every legal chain of checker moves for the current dice and scores the positions they
 * lead to.
 */
public final class NardsMoveEvaluator extends MoveSearch
{

	private boolean forcedMove;

	public NardsMoveEvaluator(LogSink log)
	{
		this.log = log;
	}

	/**
	 * Resets all chain collections before each call, so nothing from a previous turn leaks into
	 * the result. If generation throws, the error is logged and the chains collected so far are
	 * still filtered.
	 */
	public final int countMoves(Game game, int prevMove)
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
			boolean allHome = NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[activeSide][23], activeSide) == 15;
			// A chain length of 4 marks a double, where the same die is played four times.
			if (maxChainLength == 4)// Double move.
			{
				// forcedMove lets one extra checker leave the starting point. generateChain clears
				// it on first use.
				if (allHome)// Check double moves rules.
				{
					int opSide = 1 - activeSide;
					// Double 6, 4 or 3 always grants the extra checker. Double 5 grants it only if
					// the opponent holds its relative point 15 or 20. Double 2 grants it only if
					// the opponent holds its relative point 3.
					switch (startDices[0])
					{
						case 5:
						{
							if (NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[opSide][15],
								opSide) > 0 || NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[opSide][20], opSide) > 0)
							{
								forcedMove = true;
							}
						}
						break;
						case 2:
						{
							if (NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[opSide][3], opSide) > 0)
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
				generateChain(game, startState, 0, false, false, prevMove, prevMove == -1);
				addMove(game, prevMove == -1);
			}
			else// Non-doubles.
			{
				if (allHome)
				{
					// A non-double summing to 8 grants the extra checker only while the opponent
					// holds its relative point 3.
					if (startDices[0] + startDices[1] == 8
							&& NardsBoard.getPointIfOwner(board.checkerState, NardsBoard.pointIndex[1 - activeSide][3], 1 - activeSide) > 0)
					{
						forcedMove = true;
					}
				}
				// The higher die is played first here; after the swap below the lower die goes
				// first, so both orders are generated.
				if (startDices[0] < startDices[1])
				{
					swapStartDices();
				}
				generateChain(game, startState, 0, false, false, prevMove, prevMove == -1);
				addMove(game, prevMove == -1);
				// Clearing the current chain keeps the second order from extending chains built by
				// the first.
				currentChain = null;
				swapStartDices();
				generateChain(game, startState, 0, false, false, prevMove, prevMove == -1);
				addMove(game, prevMove == -1);
			}
		}
		catch (Exception e)
		{
			log.onError("getAllValidateMoves(): " + e);
			e.printStackTrace();
		}
		return filterChains(board, activeSide, prevMove != -1);
	}

	protected final int evaluateChain(Game game, byte[] checkerState)
	{
		NardsBoard board = ((NardsBoard) game.getBoard());
		byte activeSide = game.sideToMove;
		byte inactiveSide = (byte) (1 - activeSide);
		int i;
		int avoidPoint = 0;
		int scorehome = 23;
		int opponentFurthestPoint = 0;
		// Check number of checkers out or hit.
		int countouthit = board.countOpposite(checkerState, activeSide);// Hit
																		// or
																		// out
		int counthome = countouthit;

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
		int checkerCount;
		// This is the absolute index of the side's starting point, so checkerCount is the number
		// of checkers that have not moved yet.
		int bearOffEdge = NardsBoard.getBearOffEdge(activeSide);
		byte activeSideHomeIndex = (byte)12;
		byte activeEdgeIndex = (byte) NardsBoard.getEdgeIndex(activeSide);
		try
		{
			try
			{
				checkerCount = NardsBoard.getPointIfOwner(checkerState, bearOffEdge, activeSide);
				for (i = 23; i >= 0; i--)
				{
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
							if (checkerCount > 4 && NardsBoard.pointIndex[activeSide][i] <= 23
									&& i > activeSideHomeIndex + 4)
							{
								countOuterInner++;
							}
						}
						if (i > avoidPoint)
						{
							avoidPoint = i;
						}
						// For both sides pointIndex[side][edgeIndex] equals 5, so this tracks the
						// lowest occupied relative point above 5. It stays 23 if there is none.
						if (i < scorehome && i > NardsBoard.pointIndex[activeSide][activeEdgeIndex])
						{
							scorehome = i;
						}
						if (i > NardsBoard.pointIndex[activeSide][activeEdgeIndex])
						{
							// Example: two checkers on relative point 8 add (8 - 5) * 2 = 6 to the
							// penalty.
							penalty += (i - 5) * countcheckers;
						}
					}
					// This covers absolute 0..5 for side 0 and 12..17 for side 1, which is
					// relative 0..5 for both sides.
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
					int countcheckersOpponent = NardsBoard.getPointIfOwner(checkerState,
						NardsBoard.pointIndex[inactiveSide][i], inactiveSide);
					if (countcheckersOpponent > 0 && i > opponentFurthestPoint)
					{
						opponentFurthestPoint = i;
					}
					// Sums opponent checkers on its relative points 0..11.
					if (i <= activeSideHomeIndex - 1)
					{
						sumOpponentInnerPoints += countcheckersOpponent;
					}
				}

				// scorepoints is the weight per checker at home or off. It is -15 when a checker
				// is still far back with fewer than 7 low checkers and more than 4 on the start, 3
				// once the opponent's rearmost checker is past 11, and 8 otherwise.
				if (avoidPoint > 17 && countLowCheckers < 7 && checkerCount > 4)
				{
					scorepoints = -15;
				}
				else if (opponentFurthestPoint > 11)
				{
					scorepoints = 3;
				}
				// Own checkers on points behind the opponent's rearmost checker no longer count as
				// low points.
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
				if (opponentFurthestPoint > 17)
				{
					// Keeps the -1 sentinel unless the opponent still has a checker beyond
					// relative 17.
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
								// Extends the run of consecutive occupied points downward,
								// stopping at relative 12 or at the first empty point.
								int startBlockade = i;
								int endBlockade = i - 1;
								int tmpPointM4 = endBlockade;
								do
								{
									tmpPointM4--;
									if (tmpPointM4 < 0 || endBlockade == activeSideHomeIndex
											|| startBlockade == activeSideHomeIndex)
									{
										break;
									}
									if (NardsBoard.getPointIfOwner(checkerState,
										NardsBoard.pointIndex[activeSide][tmpPointM4], activeSide) > 0)
									{
										endBlockade--;
									}
									else
									{
										break;
									}
								}
								while (true);
								// Jumping to the run's end keeps the same points from being scored
								// again as a shorter run.
								if (endBlockade >= 0)
									i = endBlockade;
								if (NardsBoard.pointIndex[inactiveSide][NardsBoard.pointIndex[activeSide][startBlockade]] < opponentFurthestPoint)
								{
									int scorePointM4 = 2;
									// The midpoint is rounded down, and a two-point run is bumped
									// by one. Example: run 20..17 gives 18, run 20..19 gives 19
									// and then 20.
									int defpoint = (int) ((float) 0.5 * (endBlockade - startBlockade) + startBlockade);
									if (startBlockade - endBlockade == 1)
										defpoint++;
									int countdefpoints = startBlockade - endBlockade + 1;
									if (defpoint >= 18)
									{
										if (opponentFurthestPoint < activeSideHomeIndex && countdefpoints < 5 && avoidPoint <= startBlockade)
										{
											scorePointM4 = 0;
										}
										else if (startBlockade < avoidPoint && sumOpponentInnerPoints < 8)
										{
											if (countdefpoints > 4)
											{
												scorePointM4 = 10;
											}
											else if (countdefpoints > 3)
											{
												scorePointM4 = 8;
											}
											else
											{
												scorePointM4 = 6;
											}
										}
										else if (sumOpponentInnerPoints > 8 && avoidPoint > 17
												&& avoidPoint != startBlockade)
										{
											scorePointM4 = 4;
										}
										else if (countdefpoints > 3)
										{
											scorePointM4 = 4;
										}
										else
										{
											scorePointM4 = 2;
										}
									}
									else if (defpoint >= activeSideHomeIndex)
									{
										if (countdefpoints == 4 && avoidPoint <= startBlockade && startBlockade == 17)
										{
											scorePointM4 = 4;
										}
										else if (!(opponentFurthestPoint < activeSideHomeIndex && countdefpoints < 5 && avoidPoint <= startBlockade))
										{
											if (startBlockade < avoidPoint && sumOpponentInnerPoints > 10)
											{
												if (countdefpoints > 3)
													scorePointM4 = 5;
												else
												{
													scorePointM4 = 4;
												}
											}
											else if (countdefpoints > 3)
												scorePointM4 = 4;
											else
												scorePointM4 = 3;
										}
										else
										{
											scorePointM4 = 2;
										}
									}
									else if (defpoint >= activeSideHomeIndex - 6)
									{
										if (sumOpponentPointsHome < 4)
										{
											if (countdefpoints > 3)
												scorePointM4 = 4;
											else
												scorePointM4 = 3;
										}
										else
										{
											if (countdefpoints > 3)
												scorePointM4 = 10;
											else
												scorePointM4 = 7;
										}
									}
									else if (defpoint >= activeSideHomeIndex - 12)
									{
										if (countdefpoints > 3)
										{
											scorePointM4 = 15;
										}
										else
										{
											scorePointM4 = 6;
										}
									}
									else
									{
										scorePointM4 = 2;
									}
									// Each point of the run earns the same score. Example: a
									// 4-point run rated 10 adds 40.
									scorePointM4 = scorePointM4 * countdefpoints;
									scoreblockade += scorePointM4;
									// A run starting at relative 23 also counts own checkers on
									// consecutive opponent points from 12. It earns 6 each, plus
									// 70 when the combined length reaches 6, or 15 when it is over
									// 3.
									if (startBlockade == 23)
									{
										int l;
										for (l = activeSideHomeIndex; NardsBoard.getPointIfOwner(checkerState,
											NardsBoard.pointIndex[inactiveSide][l], activeSide) > 0; l++)
											scoreblockade += 6;
										if (startBlockade - endBlockade + 1 + l - activeSideHomeIndex >= 6)
										{
											scoreblockade += 70;
										}
										else if (startBlockade - endBlockade + 1 + l - activeSideHomeIndex > 3)
										{
											scoreblockade += 15;
										}
									}
									// Any six-point run gets 70 if its midpoint is below 12,
									// otherwise 10.
									if (startBlockade - endBlockade + 1 >= 6)
									{
										int holdersIn;
										if ((holdersIn = (int) ((float) 0.5
												* (startBlockade - endBlockade) + endBlockade)) < activeSideHomeIndex
												&& holdersIn >= 0)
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
		// Weighs home and off checkers, home points, checkers off or hit (50 each), spread of back
		// checkers, unmoved checkers (-4 each), blockade score and distance penalties into one
		// score.
		return scorepoints * counthome + 5 * countPointsHome + countouthit * 50
				+ (opponentFurthestPoint < 13 ? avoidPoint * -5 : -avoidPoint)
				+ checkerCount * -4 + 8 * (opponentFurthestPoint < 15 ? 0 : countLowPoints)
				+ 3 * (opponentFurthestPoint <= 5 ? 0 : countOuter) + 13 * countOuterInner
				+ scoreblockade - penalty
				+ (sumOpponentInnerPoints == 15 ? scorehome * -2 : -scorehome);
	}

	/**
	 * Tries every move of one die from checkerState and passes each result to buildChain, which
	 * recurses for the remaining dice.
	 */
	protected final void generateChain(Game game, byte[] checkerState, int diceToUse, boolean secondplay,
			boolean skipOKhigh, int prevMove, boolean earlyReturn)
	{
		boolean chainAdded = false;
		int sl = 0, sl2 = 0;
		int diceNumber;
		// Steps 2 and 3 of a double reuse die index 1, since both dice hold the same value.
		diceNumber = (diceToUse > 1) ? 1 : diceToUse;
		byte activeSide = game.sideToMove;
		int index = activeSide == 0 ? 1 : 0;
		byte[] prev = new byte[checkerState.length];
		NardsBoard board = ((NardsBoard) game.getBoard());
		
		int i;
		
		// sl marks the active side's occupied relative points; sl2 marks points held by the
		// opponent, in the active side's relative numbering.
		for (i = 0; i <= 23; i++)
		{
			if (Board.getPointIfOwner(checkerState, i, activeSide) > 0)
			{
				sl |= Board.powersOfTwo[NardsBoard.pointIndex[activeSide][i]];
			}
			
			if (Board.getPointIfOwner(checkerState, i, index) > 0)
			{
				sl2 |= Board.powersOfTwo[NardsBoard.pointIndex[activeSide][i]];
			}
		}
		// After shifting right by the die and back, bit p of sl survives only if p minus the die
		// is not below 0 and that point is not held by the opponent. Example: die 4, checker on 10
		// is dropped if the opponent holds relative 6.
		sl >>>= startDices[diceNumber];
		sl2 |= 0xFF000000;
		sl2 &= sl;

		sl <<= startDices[diceNumber];
		sl2 <<= startDices[diceNumber];
		sl &= ~sl2;

		// A positive prevMove limits the scan to that one point; 0 or -1 scans all 24.
		int endpoint = prevMove > 0 ? prevMove : 23;
		int startpoint = prevMove > 0 ? prevMove : 0;
		for (i = startpoint; i <= endpoint; i++)
		{
			boolean skipHighPoints = skipOKhigh;
			short mov;
			// Look for a bear-off move from this point with the current die.
			bearOff:
			{
				if (Board.getPointIfOwner(checkerState, i, activeSide) == 0)
				{
					mov = 0;
				}
				else
				{
					int homePoint = NardsBoard.pointIndex[activeSide][i];
					if (!board.canBearOff(activeSide, checkerState))
					{
						mov = 0;
					}
					else
					{
						// Bear-off targets are the off slots 24 and 25, matching getHomeCountA and
						// getHomeCountB.
						int target = activeSide == 0 ? 24 : 25;
						if (homePoint > 5)
						{
							mov = 0;
						}
						else
						{
							int dieIndex = startDices[diceNumber] - 1;
							// A die too small to reach off cannot bear off from this point.
							if (dieIndex < homePoint)
							{
								mov = 0;
							}
							else if (homePoint != dieIndex)
							{
								// A lower die may only bear off when no checker stands further back.
								for (int p = 5; p > homePoint; p--)
								{
									if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][p], activeSide) > 0)
									{
										mov = 0;
										break bearOff;
									}
								}
								// A move is packed as the from-point in the high byte and the
								// to-point in the low byte.
								mov = (short) (((byte) NardsBoard.pointIndex[activeSide][homePoint] << 8) | (byte) target);
							}
							else if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][homePoint], activeSide) <= 0)
							{
								mov = 0;
							}
							else
							{
								mov = (short) (((byte) NardsBoard.pointIndex[activeSide][homePoint] << 8) | (byte) target);
							}
						}
					}
				}
			}
			if (mov != 0)
			{
				System.arraycopy(checkerState, 0, prev, 0, checkerState.length);
				board.tryMove(prev, (byte) (mov >> 8), (byte) mov, activeSide);
				chainAdded = buildChain(game, prev, mov, diceToUse, secondplay,
						chainAdded, skipOKhigh, earlyReturn);
			}
			else
			{
				int point = NardsBoard.pointIndex[activeSide][i];
				if ((sl & Board.powersOfTwo[point]) >>> (point) == 1)
				{
					// Only one checker may leave the starting point per turn unless forcedMove
					// grants a second. skipHighPoints carries that use into the rest of the chain.
					if (point == 23)
					{
						if (forcedMove)
						{
							forcedMove = false;
						}
						else if (skipOKhigh)
						{
							continue;
						}
						else
						{
							skipHighPoints = true;
						}
					}

					System.arraycopy(checkerState, 0, prev, 0, checkerState.length);
					board.tryMove(prev, i, NardsBoard.pointIndex[activeSide][(point)
							- (startDices[diceNumber])], activeSide);

					// On the last step of the turn, a chain that leaves an illegal six-point block
					// is dropped.
					if (diceToUse != game.chainLength - 1 || !hasSixInARow(prev, activeSide))
					{
						chainAdded = buildChain(game, (prev),
								(short) (((byte) i << 8) | (byte) NardsBoard.pointIndex[(activeSide)]
										[(point) - (startDices[diceNumber])]),
								diceToUse, secondplay, chainAdded, skipHighPoints, earlyReturn);
					}
				}
			}
		}
	}

	/**
	 * Replays the chain on a copy, so the live board is never changed.
	 */
	protected final boolean isChainValid(MoveChain move, Game game)
	{
		byte activePlayer = game.sideToMove;
		Board board = game.getBoard();
		byte[] temp = new byte[board.checkerState.length];
		System.arraycopy(board.checkerState, 0, temp, 0, board.checkerState.length);
		for (int i = 0; move.hasMoveAt(i); i++)
		{
			board.tryMove(temp, move.getFromPoint(i), move.getToPoint(i), activePlayer);
			// Bearing off all 15 checkers makes the chain valid even if a block was formed along
			// the way.
			if (Board.getPointIfOwner(temp, activePlayer + 24, activePlayer) == 15)
			{
				return true;
			}
		}

		if (hasSixInARow(temp, activePlayer))
		{
			return false;
		}
		return true;
	}
 
 
	/**
	 * A run of six occupied points is allowed only if some opponent checker already stands ahead
	 * of it on the opponent's own track.
	 */
	private static boolean hasSixInARow(byte[] checkerState, byte activeSide)
	{
		int i, count = 0, restart = 0, cycl2 = 0;
		byte inactiveSide = (byte) (1 - activeSide);
		for (i = 23; i >= 0; i--)
		{
			if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[activeSide][i], activeSide) > 0)
			{
				count++;
				if (count == 1)
				{
					restart = i;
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
					int tmpPoint = NardsBoard.pointIndex[inactiveSide][NardsBoard.pointIndex[activeSide][i]] - 1;
					do
					{
						if (Board.getPointIfOwner(checkerState, NardsBoard.pointIndex[inactiveSide][tmpPoint],
								inactiveSide) > 0)
						{
							// An opponent checker is ahead, so this run is allowed and scanning
							// resumes below where it started.
							i = restart - 1;
							count = 0;
							cycl2 = 1;
							break;
						}
						else if (tmpPoint == 0)
						{
							return true;
						}
						tmpPoint--;
					}
					while (true);
					if (cycl2 == 1)
					{
						cycl2 = 0;
						continue;
					}
					return true;
				}
			}
		}
		// The second pass runs from relative 4 down through 0, then wraps to 23 and stops before
		// 18, catching runs that cross the end of the track.
		count = 0;
		i = NardsBoard.pointIndex[activeSide][4];
		while (i != NardsBoard.pointIndex[activeSide][18])
		{
			if (Board.getPointIfOwner(checkerState, i, activeSide) > 0)
			{
				count++;
				if (count == 1)
				{
					restart = i;
				}
			}
			else
			{
				count = 0;
			}
			if (count == 6)
			{
				int tmpPoint = i - 1;
				do
				{
					if (tmpPoint < NardsBoard.pointIndex[activeSide][12])
					{
						break;
					}
					if (Board.getPointIfOwner(checkerState, tmpPoint, inactiveSide) > 0)
					{
						i = restart == 0 ? 23 : restart - 1;
						count = 0;
						cycl2 = 1;
						break;
					}
					tmpPoint--;
				}
				while (true);
				if (cycl2 == 1)
				{
					cycl2 = 0;
					continue;
				}
				return true;
			}
			i = i == NardsBoard.pointIndex[activeSide][0] ? NardsBoard.pointIndex[activeSide][23] : i - 1;
		}
		return false;
	}


}
