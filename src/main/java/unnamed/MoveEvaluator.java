package unnamed;

import java.util.Vector;

/** 
 * Move search for backgammon that generates the possible move chains
 * and rates them.
 */
public final class MoveEvaluator extends MoveSearch {

	public MoveEvaluator(LogSink log) {
		this.log = log;
	}

	/** Builds the list of all possible move chains for the game state.
	 * Unless the chain is four moves long, both orders of the dice are tried.
	 * 
	 * @param game  game to evaluate
	 * @param src  source square, or -1 for any square
	 */
	public final int countMoves(Game game, int src) {
		chains = new Vector();
		chainKeys = new Vector();
		chainHistory = new Vector();
		currentChain = null;
		// True when no source square was given (src == -1).
		boolean makeUnique = src == -1;

		try {
			// A four-move chain is searched once. Otherwise the dice are swapped and the search is
			// repeated from the same start state, so chains beginning with either die are
			// collected.
			if (maxChainLength == 4) {
				generateChain(game, startState, 0, false, false, src, makeUnique);
				addCurrentChain(game, makeUnique);
			} else {
				generateChain(game, startState, 0, false, false, src, makeUnique);
				addCurrentChain(game, makeUnique);

				// Cleared so the second pass starts a fresh chain instead of extending the last
				// chain of the first pass.
				currentChain = null;
				swapStartDices();
				generateChain(game, startState, 0, false, false, src, makeUnique);
				addCurrentChain(game, makeUnique);
			}
		} catch (Exception e) {
			// Any failure is only logged; the chains gathered so far are still filtered and
			// counted.
			log.onError("Error process dice! :( " + e);
		}

		return filterChains(game.getBoard(), game.sideToMove, src != -1);
	}

	/** Rates the board state reached by a move chain for the side to move.
	 *  
	 * @param game  game whose side to move is rated
	 * @param state  board state to rate
	 */
	protected final int evaluateChain(Game game, byte[] state) {
		BoardState board = (BoardState) game.getBoard();
		byte side = game.sideToMove;
		byte opponentSide = (byte) (1 - side);
		// Each edge starts at the far end and moves toward the rearmost checker. Side 1 moves up,
		// so its rearmost checker has the lowest index; side 0's has the highest.
		int ownEdge = side == 1 ? 23 : 0;
		int opponentEdge = 23;
		int blot_rating = 0;
		int blockade_rating = 0;
		int offensiveCount = 0;
		int advancedCheckers = 0;
		int opponentBarCount = board.countOnBar(state, opponentSide);
		int ownBarCount = board.countOnBar(state, side);
		int kills = 0;
		int homeBlots = 0;
		int blitz = 0;
		int warCount = 0;
		int backgammonCount = 0;
		int race = opponentBarCount == 0 ? 1 : 0;	//the race is started
		int eaten = 0;
		int opponentsInHome = 0;
		int barPointCount = 0;
		int outsideDistance = 0;
		int borneOff = board.countBorneOff(state, side);
		//checkers already borne off count as safe ones
		offensiveCount = borneOff;

		for (int i = 0; i <= 23; i++) {
			int count;
			int opponentCount;

			//track the rearmost own checker
			if ((count = BoardState.getPointIfOwner(state, i, side)) > 0) {
				// Own checkers in the opponent's home board cost 5 per point of depth, from -5 on
				// its first point to -30 on its last, per checker.
				if ((((ClassicGame) game).variant == 2) && (isInOppositeHome(i, side))) {
					if  (side == 0) {
						eaten += -5 * (i - BoardState.getHomeStartFor(opponentSide) + 1) * count;
					} else {
						eaten += -5 * (BoardState.getHomeEndFor(opponentSide) + 1 - i) * count;
					}
				}
				if (side == 1) {
					if (i < ownEdge) {
						ownEdge = i;
					}
				} else {
					if (i > ownEdge) {
						ownEdge = i;
					}
				}
				
				// Outside its own home board a checker adds its distance to that board; a side 0
				// checker on 12 adds 7.
				if (!isInOppositeHome(i, opponentSide)) {
					if (side == 1) {
						outsideDistance += (23 - i - 5) * count;
					} else {
						outsideDistance += (i - 5)  * count;
					}
				}


			}
            
            //track the rearmost opponent checker
			if ((opponentCount = BoardState.getPointIfOwner(state, i, opponentSide)) > 0) {
				// For side 1 the scan ends on the highest opponent point, which is the opponent's
				// rearmost because the opponent moves down.
				if (side == 1) {
					opponentEdge = i;
				} else {
					if (i < opponentEdge) {
						opponentEdge = i;
					}
				}

				//an opponent checker in this half of the board means no race yet
				if (side == 1 ? (i >= 12) : (i <= 11)) {
					race = 0;
				}
			}

			//rate the home board of the regarded player
			if ((i >= BoardState.getHomeStartFor(side))
					&& (i <= BoardState.getHomeEndFor(side))) {
				//calculate the length of path to the finish point
				if (side == 1) {
					// Pip count inside the home board: side 0 on point 2 adds 3 per checker, side
					// 1 on 20 adds 4.
					advancedCheckers += (23 - i + 1)* count;
				} else {
					advancedCheckers += (i + 1) * count;
				}
				//sum how many the home is "eaten" by the opposite player
				opponentsInHome += BoardState.getPointIfOwner(state, i, opponentSide);

				if (count > 1) {
					blockade_rating++;
					offensiveCount += count;
				} else if (count == 1) {
					offensiveCount += count;
					
					if (opponentBarCount > 0) {
						blot_rating++;
					} else {
						homeBlots++;
					}
				}
			}

			//finding all "blots" and the distance for opponent to attack them
			if (count == 1) {
				int pos;
				int attackers;

				if (side == 1) {
					// Only opponent checkers up to 12 points away, on the side they approach from,
					// are counted. The penalty grows as the blot advances (i + 1 or 24 - i).
					for (pos = i + 1; (pos <= 23) && (pos <= (i + 12)); pos++) {
						if ((attackers = BoardState.getPointIfOwner(state, pos, opponentSide)) > 0) {
							//direct shot, or a hit with doubles while the opponent is on the bar
							if (pos - i  <= 6 && isEarlyGame(opponentBarCount)) {
								if (attackers == 2) {
									warCount += (i + 1);
								} else {
									kills += (i + 1);
								}
							} else if (isDoubleMoveLegal(board, opponentBarCount, pos - i)) {
								if (attackers == 2) {
									backgammonCount += (i + 1);
								} else {
									blitz += (i + 1);
								}
							}
						}
					}
				} else {
					for (pos = i - 1; (pos >= 0) && (pos >= (i - 12)); pos--) {
						if ((attackers = BoardState.getPointIfOwner(state, pos, opponentSide)) > 0) {
							//direct shot, or a hit with doubles while the opponent is on the bar
							if (i - pos  <= 6 && isEarlyGame(opponentBarCount)) {
								if (attackers == 2) {
									warCount += (23 - i + 1);
								} else {
									kills += (23 - i + 1);
								}
							} else if (isDoubleMoveLegal(board, opponentBarCount, i - pos)) {
								if (attackers == 2) {
									backgammonCount += (23 - i + 1);
								} else {
									blitz += (23 - i + 1);
								}
							}
						}
					}
				}
			}
		}

		// checking "inner" or "mountain" problem
		if (opponentsInHome > 0) {
			// With opponent checkers in the home board, the point just outside it (17 or 6) is
			// rewarded; two or more checkers there also count as a blockade.
			int checkHome = BoardState.getPointIfOwner(state, side == 1 ? 17 : 6, side);
			if (checkHome > 1) {
				blockade_rating++;
				barPointCount++;
			} else if (checkHome == 1) {
				barPointCount++;
			}
		}

		// Distance the rearmost own checker has come from the start edge; side 0 rearmost on 20
		// gives 3.
		int progress = side == 0 ? (23 - ownEdge) : ownEdge;

		//"RACE" penalty
		if ((side == 1 ? (ownEdge > opponentEdge) : (ownEdge < opponentEdge))
			&& (opponentBarCount == 0)
			&& (ownBarCount == 0) && (((ClassicGame) game).variant == 2)) {
		
			// Reached when the own rearmost checker has passed the opponent's rearmost and both
			// bars are empty. If that checker is already home, all own checkers are home and the
			// bear-off score is returned.
			if (isInOppositeHome(ownEdge, opponentSide)) {
				// gaps in the home board
				int hole = 0;
				boolean hole_flag = false;
			
				// Every empty point after the first occupied one counts as a gap, trailing ones
				// included. Side 0 holding only 1 and 3 gives 3 gaps (2, 4, 5).
				for (int i = BoardState.getHomeStartFor(side); i <= BoardState.getHomeEndFor(side); i++) {
					if (BoardState.getPointIfOwner(state, i, side) > 0) {
						hole_flag = true;
					} else {
						if (hole_flag) {
							hole++;
						}
					}
				}

				return 100 * borneOff - advancedCheckers - 30 * hole + 4 * progress + 500 + 200;
				
			}
			
			homeBlots = 0;
			blockade_rating = 0;
		}

		// The race formula drops the blockade, bar and home-blot terms.
		if ((((ClassicGame) game).variant == 2) && (race != 0)) {

	  		//race phase: no blockade and home board terms
		   	return 10 * offensiveCount - 150 * ownBarCount - 5 * kills - 3 * warCount - 2 * blitz - backgammonCount + 15 * borneOff + 4 * progress - outsideDistance + eaten;
		} else {
			
			return 10 * offensiveCount + 60 * blockade_rating + 145 * opponentBarCount - 150 * ownBarCount - 90 * blot_rating - 8 * homeBlots + 15 * barPointCount + 15 * borneOff - 5 * kills - 3 * warCount - 2 * blitz -  backgammonCount - outsideDistance + 4 * progress + eaten;
		}
	}

	//whether a blot at the given distance can be hit with doubles while the opponent has checkers on the bar
	private static boolean isDoubleMoveLegal(Board board, int opponentBarCount, int distance) {
		byte[] dices = board.diceValues;
		// With no opponent checker on the bar every distance counts. With one, only doubles of 3
		// or more that divide the distance count; with two, doubles of 4 or more; with more, none.
		// For example, 3-3 with one on the bar reaches 6 or 9 but not 7.
		switch (opponentBarCount) {
		case 0:
			return true;
		case 1:
			if ((dices[0] == dices[1]) && (dices[0] >= 3) && ((distance % dices[0]) == 0)) {
				return true;
			} else {
				return false;
			}
		case 2:
			if ((dices[0] == dices[1]) && (dices[0] >= 4) && ((distance % dices[0]) == 0)) {
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
	}
	
	private static boolean isEarlyGame(int opponentBarCount) {
		if (opponentBarCount < 2) {
			return true;
		} else {
			return false;
		}
	}

	//check if the point lies in the home board of the side opposite to the given one
	private static boolean isInOppositeHome(int point, byte side) {
		if (side == 1) {
			if (point >= 0 && point <= 5) {
				return true;
			} else {
				return false;
			}
		} else {
			if (point >= 18 && point <= 23) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected final void generateChain(Game game, byte[] state, int level,
		boolean deeper, boolean headUsed, int src, boolean makeUnique) {
		boolean hasSibling = false;
		int ownPoints = 0;
		int blockedPoints = 0;
		// Level 0 uses startDices[0]; every deeper level uses startDices[1] (swapped for the second order).
		int die = level > 1 ? 1 : level;
		BoardState board = (BoardState) game.getBoard();
		byte side = game.sideToMove;
		int opponent = side == 0 ? 1 : 0;
		int dir = side == 0 ? -1 : 1;
		byte[] trialState = new byte[state.length];


		//can we move checkers from the bar?
		if (board.countOnBar(state, side) > 0) {
			// Entry point for die d: side 0 enters at 24 - d, side 1 at d - 1, so a 3 gives 21 or
			// 2. Entry is open unless the opponent holds two or more checkers there.
			int entryPoint = side == 0 ? 24 - startDices[die] : startDices[die] - 1;
			
			//check that the opponent has not closed the entry point
			if (BoardState.getPointIfOwner(state, entryPoint, opponent) <= 1) {
				
				//if legal move start new search tree and return
				short move = (short) ((byte)  (side == 0 ? 24 : 25) << 8 | (byte) entryPoint);

				// Each candidate is tried on a fresh copy, so the caller's state stays untouched.
				// The high byte holds the bar index (24 or 25), the low byte the entry point.
				System.arraycopy(state, 0, trialState, 0, state.length);
				board.tryMove(trialState, (byte)(move >> 8), (byte)move, side);
				buildChain(game, trialState, move, level, deeper, false, headUsed, makeUnique);

			}
			
			//checkers on the bar have to enter first
			return;
		}
		

		//find all checkers for the defined color
		for (int i = 0; i <= 23; i++) {
			if (BoardState.getPointIfOwner(state, i, side) > 0) {
				ownPoints |= Board.powersOfTwo[i];
			}

			//mark points blocked by the opponent
			if (BoardState.getPointIfOwner(state, i, opponent) > 1) {
				blockedPoints |= Board.powersOfTwo[i];
			}
		}
		// Bits 24-31 are marked blocked, so a side 1 shift landing past point 23 is dropped. For
		// side 0, such checkers fall off the low end instead.
		blockedPoints |= (0xFF << 24);

		//shift all checkers by the value of the corresponding dice
		int shifted;

		if (side == 0) {
			shifted = ownPoints >>> startDices[die];
		} else {
			shifted = ownPoints << startDices[die];
		}
		
		// After shifting back, movable keeps the own checkers whose destination is on the board
		// and not blocked. For example, side 1 on 22 with a 3 lands on bit 25 and is dropped.
		int blockedShifted = shifted & blockedPoints;

		if (side == 0) {
			shifted = shifted << startDices[die];
			blockedShifted = blockedShifted << startDices[die];
		} else {
			shifted = shifted >>> startDices[die];
			blockedShifted = blockedShifted >>> startDices[die];
		}		
		int movable = shifted & ~blockedShifted;

		//proceed each checker in turn
		int start = src > 0 ? src : 0;
		// Only a positive src limits the scan to one point; 0 and -1 both scan 0-23.
		int end = src > 0 ? src : 23;

		for (int i = start; i <= end; i++) {
		
			//check whether the checker could be borne off
			
			boolean canBear = true;
			int homeStart = 0;
			int homeEnd = 0;
			int bearIndex = 0;
			int offBase = 26;

			if (Board.getPointIfOwner(state, i, side) == 0) {
				canBear = false;
			} else if (!board.canBearOff(side, state)) {
				canBear = false;
			} else {
				switch (side) {
				case 0:
					
					homeStart = 0;
					homeEnd = 5;
					
					//check that the checker is inside the home board
					if (i > homeEnd) {
						canBear = false;
						break;
					}
					
					// Side 0 bears off from point d - 1 exactly. A larger die may bear off a lower
					// checker only when no own checker is on a higher home point, so a 5 takes a
					// checker from 2 only if 3-5 are empty.
					bearIndex = startDices[die] - 1;
					
					if (bearIndex < i) {
						canBear = false;
					}
					break;

				case 1:
					
					homeStart = 18;
					homeEnd = 23;
					
					//check that the checker is inside the home board
					if (i < homeStart) {
						canBear = false;
						break;
					}
					
					// Side 1 mirrors this: die d bears off from 24 - d, and the checker goes to
					// place 27.
					bearIndex = 23 - startDices[die] + 1;
					
					if (bearIndex > i) {
						canBear = false;
					}
					offBase = 27;
					break;
				}
				
				if (i == bearIndex) {
					if (Board.getPointIfOwner(state, i, side) <= 0) {
						canBear = false;
						bearIndex = 0;
					}
				} else {
					switch (side) {
					case 0:
						for (int x = homeEnd; x > i; x--) {
							if (Board.getPointIfOwner(state, x, side) > 0) {
								canBear = false;
								bearIndex = 0;
								break;
							}
						}
						break;
						
					case 1:
						for (int x = homeStart; x < i; x++) {
							if (Board.getPointIfOwner(state, x, side) > 0) {
								canBear = false;
								bearIndex = 0;
								break;
							}
						}
						break;						
					}
				}
			}
			
			short move;

			//if possible to bear off the checker - do so
			if (canBear) {
				move = (short) ((byte) i << 8 | (byte) offBase);
			} else {
				move = 0;
			}

			byte from = (byte) i;
			byte to;

			// A checker that can be borne off gets no plain move for this die.
			if (move != 0) {
				System.arraycopy(state, 0, trialState, 0, state.length);
				board.tryMove(trialState, (byte)(move >> 8), (byte)move, side);
				// hasSibling is threaded through every buildChain call of this level.
				hasSibling = buildChain(game, trialState, move, level,
					deeper, hasSibling, headUsed, makeUnique);
			} else {
				//build a simple move if possible
				if ((movable & Board.powersOfTwo[i]) >>> i == 1) {
					to = (byte) (i + (dir * startDices[die]));
					System.arraycopy(state, 0, trialState, 0, state.length);
					board.tryMove(trialState, i, i + (dir * startDices[die]), side);
					hasSibling = buildChain(game, trialState, (short) ((byte) from << 8 | (byte) to), level,
							deeper, hasSibling, headUsed, makeUnique);
				}
			}
		}
	}
	
	protected final boolean isChainValid(MoveChain mc, Game game) {
		return true;
	}
}
