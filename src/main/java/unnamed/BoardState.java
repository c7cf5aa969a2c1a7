package unnamed;

import java.util.Vector;

/**
 * Board scheme for the backgammon game.
 */

public final class BoardState extends Board {
	
	/** Creates a new empty board model.
	 * @param game  reference to the calling game
	 */
	public BoardState(ClassicGame game) {
		this.game = game;
		initState();
	}

	/**
	 * Places the checkers in the starting position of backgammon.
	 */
	public final void initCheckers() {
		// Side 1 starts on 0, 11, 16 and 18 and moves up toward 18-23. Side 0 starts on 23, 12, 7
		// and 5 and moves down toward 0-5. Each side has 15 checkers.
		setPointValue(checkerState, 0, 2, (byte) 1);
		setPointValue(checkerState, 5, 5, (byte) 0);
		setPointValue(checkerState, 7, 3, (byte) 0);
		setPointValue(checkerState, 11, 5, (byte) 1);
		setPointValue(checkerState, 12, 5, (byte) 0);
		setPointValue(checkerState, 16, 3, (byte) 1);
		setPointValue(checkerState, 18, 5, (byte) 1);
		setPointValue(checkerState, 23, 2, (byte) 0);

        //initialize scores
        resetState();
	}
    
    /** Calculates the pip counts of both players. */
    public final void resetState() {
        // Pip counts: each checker adds its distance to bearing off, and a checker on the bar adds
        // 25. The starting position gives 167 per side.
        pipCountB = 0;
        pipCountA = 0;
        //add checkers on bar 25 points for each
        int count = getPointIfOwner(checkerState, 25, 1);
        pipCountB += count * 25;
        count = getPointIfOwner(checkerState, 24, 0);
        pipCountA += count * 25;

        //add the distance to bear off for each checker
        for (int i = 23; i >= 0; i--) {
            count = getPointIfOwner(checkerState, i, 1);
            pipCountB += count * ((23 - i) + 1);            
            count = getPointIfOwner(checkerState, i, 0);
            pipCountA += count * (i + 1);            
       }
    }
    
  /** Moves the topmost checker between positions of the given state.
	 * A single opponent checker at the destination is sent to the bar.
	 * 
	 * @param from  start square
	 * @param to  destination square
     * @param side  side making the move
	 * @return  true if an opponent checker was hit
	 */
	public final boolean tryMove(byte[] state, int from, int to, byte side) {
		
		//get data from the start and stop points
		int fromCount = state[from] & 0x0F;			

		//check for case when the move leads to eat opponent's rook
		int toCount = state[to] & 0x0F;
		boolean hit = false;
		int opponent = side == 0 ? 1 : 0;
		
		//opponent's blot is hit
		if ((toCount == 1) && (getPointOwner(state, to) == opponent)) {
			hit = true;

			//put it on the bar
			setPointValue(state, opponent + 24, countOnBar(state, (byte) opponent) + 1, (byte) opponent);
			setPointValue(state, to, 1, side);
		} else {
			setPointValue(state, to, ++toCount, side);
		}

		//remove the checker from the start point
		setPointValue(state, from, --fromCount, side);
		return hit;

	}


	/**
	 * Counts the number of checkers on the bar of the corresponding player.
	 * 
	 * @param side  player side
	 * @return  checker count
	 */
	public final int countOnBar(byte[] state, byte side) {
		return state[side + 24] & 0x0F;
	}


	/**
	 * Returns the number of checkers the player has borne off.
	 * 
	 * @param side  player side
	 * @return  count of borne off checkers
	 */
	public final int countBorneOff(byte[] state, byte side) {
		return state[side + 26] & 0x0F;
	}


	/**
	 * Undoes the last move stored in the game's move history.
	 * 
	 * @return  square the checker is moved back to
	 */
	public final int undoStep() {

		// Each move takes four history entries; the hit flag sits at 4 * movesMade - 1 and the
		// dice index at 4 * movesMade - 2. The checker moves from the entry at +1 back to the
		// entry at +0.
		byte src = game.movesHistory[4 * game.movesMade + 1];
		byte dest = game.movesHistory[4 * game.movesMade];
        //since the passed side to move has not changed - reverse it!
		tryMove(checkerState, src, dest, game.sideToMove);

		//check if the rook is eaten by onside
		if (game.movesHistory[4 * game.movesMade - 1] == 1) {
			game.movesHistory[4
				* game.movesMade - 1] = 0;

			// The own checker has already left src, so the hit opponent checker comes off its bar
			// onto the vacated point.
			int opponent = game.sideToMove == 0 ? 1 : 0;
			tryMove(checkerState, opponent + 24, src, (byte) opponent);
		}

		//drop the corresponding dice state
		diceStates[game.movesHistory[4 * game.movesMade - 2]] = 0;

		// Pip counts are rebuilt from the board after the undo.
		resetState();

        game.decrementMovesMade();
        
		return dest;
	}


	/**
	 * Finds the rearmost checker of the corresponding side.
	 * 
	 * @param side  player side
	 * @return  position of the checker, the bar if it is occupied, or -1
	 */
	public final int getRearmostPoint(byte side) {

		//check if some checker is in the entrance place
		if (countOnBar(checkerState, side) > 0) {
			
			return 24 + side;
		}

		//search in the range from the numerically top place to the numerically bottom place
		int i;
		switch (side) {

		case 0:

			for (i = 23; i >= 0; i--) {
				if (getPointIfOwner(checkerState, i, side) != 0) {
					break;
				}
			}
			if (i >= 0) {
				return i;
			}
			break;

		case 1:
			for (i = 0; i <= 23; i++) {
				if (getPointIfOwner(checkerState, i, side) != 0) {
					break;
				}
			}
			if (i <= 23) {
				return i;
			}
			break;
		}
		return -1;
	}


	/** Returns the size of the board state array.
	 */
	public final int getStateSize() {	
		// State layout: 0-23 are the points, 24 and 25 the bars of side 0 and side 1, and 26 and
		// 27 their borne-off places. The low four bits hold the count.
		return 28;
	}


	/**
	 * Lifts a checker from the given square and finds the squares it can reach.
	 * 
	 */
	public final void liftChecker(int point) {
		
		//pull a selected rook out
		setPointValue(checkerState, point, (checkerState[point] & 0x0F) - 1, game.sideToMove);
        Vector chains = game.getMoveSearch().getCurrentChains();
		reachableSquares = game.getMoveSearch().getReachableSquares(chains, point);
	}


	/**
	 * Hits a single opponent checker on the given square and optionally
	 * puts the moved checker there.
	 * 
	 * @param point  target square
	 * @param moveChecker  whether to put the moved checker on the square
	 */
	protected final void landChecker(int point, boolean moveChecker) {
		int count = checkerState[point] & 0x0F;

		//if the side is on -> correct it's value
		int opponent =  game.sideToMove == 0 ? 1 : 0;
		// The hit is recorded in the history slot that undoStep reads. The opponent point is
		// emptied first, so the moved checker lands on an empty point.
		if ((count == 1) && (getPointOwner(checkerState, point) == opponent)) {

			//send it to the bar
			setPointValue(checkerState, opponent + 24,
				countOnBar(checkerState, (byte) opponent) + 1, (byte) opponent);
			setPointValue(checkerState, point, --count, (byte) opponent);
			
			game.movesHistory[4 * game.movesMade - 1] = 1;
		}

		if (moveChecker) {
			setPointValue(checkerState, point, ++count, game.sideToMove);
		}
	}
	/**
	 * Drops the lifted checker on the given square.
	 * 
	 * @param point  target square
	 */
	public final void dropChecker(int point) {

		//drop the candidate only
		reachableSquares = null;

		int count = checkerState[point] & 0x0F;
		setPointValue(checkerState, point, ++count, game.sideToMove);
		game.setPhase(1);

		game.moveIndex = 1;
	}


	/**
	 * Returns the second given point.
	 */
	public final int toSidePoint(int side, int point) {

		return point;
	}


	/**
	 * Returns the index of the borne off place of side 1.
	 */
	public final int getOffIndexB() {		
		return 27;
	}


	/**
	 * Returns the index of the borne off place of side 0.
	 */
	public final int getOffIndexA() {		
		return 26;
	}

	/**
	 * Resets the count of moves made.
	 */
	public final void cancelMove() {

		game.movesMade = 0;
		game.setupDone = false;
	}


	/**
	 * Returns the index of the bar of side 1.
	 */
	public final int getBarIndexB() {
		return 25;
	}


	/**
	 * Returns the index of the bar of side 0.
	 */
	public final int getBarIndexA() {
		return 24;
	}


	public final int stepReachableA(boolean flipped, int current) {
		
		return findPrevReachable(current);
	}


	public final int stepReachableB(boolean flipped, int current) {		

		return findNextReachable(current);
	}

	public final int stepOccupiedA(boolean flipped, int point, int color) {

		return findPrevOccupied (point, color);
	}


	public final int stepOccupiedB(boolean flipped, int point, int color) {

		return findNextOccupied(point, color);
	}


	/**
	 * Just source point.
	 *
	 */
	public final int nextPoint(int i, int p) {
		return i;
	}


	/**
	 * Returns the distance of a bear off move from the given point,
	 * or 0 if the destination is not a borne off place.
	 */
	public final int getBearOffDistance(int from, int to) {
		int distance = 0;
		
		//look if the checker is in one of the storage place
		if (to == 26) {
			// Distance to bear off from the point: from 3, side 0 gives 4 and side 1 gives 21.
			distance = 1 + from;
		} else if (to == 27) {		
			distance = 24 - from;	
		} 
		return distance;	
	}
	
	
	/** Splits a summary move into the single checker's moves.
	 * 
	 * @param chains  move chains to search in
	 * @param src  source square
	 * @param dest  destination square
	 * @throws IllegalStateException  if no move chain matches the summary move
	 */

	public final short[] generateMoves(Vector chains, int src, int dest) {
		
		byte side = game.sideToMove;
		int distance = getPointCount(side, src, dest);
		Vector steps = new Vector();

		//check if the summary move may be represented with a single checker's move
		if (distance <= diceValues[0] || distance <= diceValues[1]) {
			for (int i = 0; i < chains.size(); i++) {
				//that starts a chain (a bear off may need both dice instead)
				if (((MoveChain) chains.elementAt(i)).getMoveAt(0) == (short) ((byte) src << 8 | (byte) dest)) {
					return new short[] { (short) ((byte) src << 8 | (byte) dest) };
				}
			}
		}
		
		//the summary move is better represented with a list of checker's moves
		//collect all such moves into a single array

		//equal dice case - a series of single steps
		if (diceValues[0] == diceValues[1]) {
			int maxCoord;
			int next;
			int i;
			short move;
			switch (side) {
			case 0:
				// Doubles are split into steps of one die. The last step is clipped to the
				// destination, and a side 0 step past point 0 becomes place 26: 2-2 from 3 to 26
				// gives 3->1, 1->26.
				maxCoord = (dest == 26 ? -1 : dest);
				for (i = src; i > maxCoord; i = next) {
					if ((next = i - diceValues[0]) < maxCoord) {
						next = maxCoord;
					}
					move = (short) ((byte) i << 8 | (byte) (next == -1 ? dest : next));
                   steps.addElement(new Short(move));
				}
				return MoveUtil.toShortArray(steps);
			default:

				// Side 1 from the bar starts at -1, written as 25: 3-3 from the bar to 5 gives
				// 25->2, 2->5.
				maxCoord = (src == 25 ? -1 : src);
				for (i = maxCoord; i < dest; i = next) {

					if ((next = i + diceValues[0]) > 23) {
						next = dest;
					}

					move = (short) ((byte) (i == -1 ? 25 : i) << 8 | (byte) next);
                    steps.addElement(new Short(move));
				}
				return MoveUtil.toShortArray(steps);
			}
		}

		//different dice case
		MoveChain unfinishedChain = null;
		MoveChain chosen = null;
		for (int i = 0; i < chains.size(); i++) {
			if (((MoveChain) chains.elementAt(i)).getFromPoint(0) == src) {
				if (((MoveChain) chains.elementAt(i)).getToPoint(((MoveChain) chains.elementAt(i)).moves.length - 1) == dest) {

					byte landing = checkerState[((MoveChain) chains.elementAt(i)).getToPoint(0)];
					int landingCount = landing  & 0x0F;			
					int opponent = (game.sideToMove == 0 ? 1 : 0);
					//the chain of one checker hits an opponent's blot
					if ((landingCount == 1) && (getPointOwner(checkerState, (((MoveChain) chains.elementAt(i)).getToPoint(0))) == opponent)
							&& isSlideMove((MoveChain) chains.elementAt(i))) {
						chosen = (MoveChain) chains.elementAt(i);
						break;
					}

					//if there is the first loop finished - let's select it
					else if (unfinishedChain != null) {
							chosen = unfinishedChain;
							break;
					}
					
					boolean isSlide = isSlideMove(((MoveChain) chains.elementAt(i)));

					if (isSlide) {
						unfinishedChain = new MoveChain(-1, ((MoveChain) chains.elementAt(i)).moves.length);
						for (int j = 0; j < ((MoveChain) chains.elementAt(i)).moves.length; j++) {
							unfinishedChain.moves[j] = ((MoveChain) chains.elementAt(i)).getMoveAt(j);
						}
					}
				}
			}
		}

		if (chosen != null ) {
			return chosen.moves;
		}
		if (unfinishedChain != null) {
			return unfinishedChain.moves;
		}
        // Reached when no chain runs from src to dest, or when none of the matching chains passes
        // isSlideMove.
        throw new IllegalStateException("Move chain not found for summary move!");
	}
	/**
     * Counts the number of points you cross to make a direct move.
     * 			 
     */
	public final int getPointCount(byte side, int src, int dest) {
		// Side 0 to place 26 crosses src + 1 points, side 1 to 27 crosses 24 - src, and side 1
		// from bar 25 crosses dest + 1; side 1 entering on 4 crosses 5.
		switch (side) {
		case 0:
			if (dest == 26) {
				return src + 1;
			} else {
				return src - dest;
			}
		case 1:
			if (dest == 27) {
				return 23 - src + 1;
			} else if (src == 25) {
				return dest + 1;
			} else {
				return dest - src;
			}
		default:
			throw new IllegalArgumentException("Invalid player's color: " + side);
		}
	}
    
    /** Recalculates the pip counts after a move.
     * @param src  source square
     * @param dest  destination square
     */
    protected final void updatePipCounts(int src, int dest) {
        // Ignores the move and recomputes both pip counts from the whole board.
        resetState();
    }

    protected final int getUpperBound() {
        return 23;
    }

    protected final int getLowerBound() {
        return 18;
    }
    
    public static int getHomeStartFor(byte side) {
        return side == 0 ? 0 : 18;
    }
    
    public static int getHomeEndFor(byte side) {
        return side == 0 ? 5 : 23;
    }
    

}
