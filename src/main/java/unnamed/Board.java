package unnamed;

import java.util.Vector;

public abstract class Board {
    
    public int pipCountA, pipCountB;
    public byte[] diceStates; // dice states
    public byte[] checkerState; // current backgammon checker state
    public byte[] diceValues; // current dice values
    public int[] reachableSquares;
    
    public static int[] powersOfTwo;
    
    protected Game game;
    
    /**
     * Allocate the state arrays, set both dice to 6 and fill the powers of two table.
     */
    public void initState() {
        // powersOfTwo is static, so it is shared by all boards and rebuilt on every call.
        checkerState = new byte[getStateSize()];
        diceValues = new byte[2];
        diceValues[1] = diceValues[0] = 6;
        diceStates = new byte[2];
        powersOfTwo = new int[24];
        for (int i = 0; i <= 23; i++) {
            powersOfTwo[i] = 1 << i;
        }
    }
    
    public abstract void initCheckers();
    
    public abstract void resetState();
    
    public abstract int countOnBar(byte[] board, byte side);
    
    public abstract int countBorneOff(byte[] board, byte side);
    
    /**
     * Undo last move.
     */
    public abstract int undoStep(); 
    
    public abstract boolean tryMove(byte[] board, int from, int to, byte side);
    
    public abstract int getRearmostPoint(byte side);
    
    public abstract int getStateSize();
    
    public abstract void liftChecker(int point);
    
    protected abstract void landChecker(int to, boolean moveChecker);
    
    public abstract void dropChecker(int point);
    
    public abstract int toSidePoint(int side, int point);
    
    public abstract int getOffIndexA();
    
    public abstract int getOffIndexB();

    public abstract int getBarIndexA();
    
    public abstract int getBarIndexB();
    
    public abstract void cancelMove();
    
    public abstract int stepReachableA(boolean flipped, int current);
    
    public abstract int stepReachableB(boolean flipped, int current);
    
    public abstract int stepOccupiedA(boolean flipped, int point, int color);
    
    public abstract int stepOccupiedB(boolean flipped, int point, int color);
    
    public abstract int nextPoint(int color, int idx);
    
    public abstract int getBearOffDistance(int from, int to);
    
    public abstract short[] generateMoves(Vector chains, int from, int to);
    
    public abstract int getPointCount(byte side, int from, int to);
    
    protected abstract void updatePipCounts(int from, int to);
    protected abstract int getLowerBound();
    protected abstract int getUpperBound();
    
    /**
     * Get the next reachable square after the current one, wrapping around
     * @param current
     * @return int value
     */
    protected final int findNextReachable(int current) {
        // Scan upwards first
        for (int i = current + 1; i <= 23; i++) {
            for (int j = 0; j < reachableSquares.length; j++) {
                if (reachableSquares[j] == i)
                {
                    return i;
                }
            }
        }

        // Fallback to checking lower values from 0
        for (int i = 0; i < current; i++) {
            for (int j = 0; j < reachableSquares.length; j++) {
                if (reachableSquares[j] == i)
                {
                    return i;
                }
            }
        }

        return current; // none found
    }


    /**
     * Get the previous reachable square before the current one, wrapping around
     * @param current
     * @return int value
     */
    protected final int findPrevReachable(int current) {
        // Scan backwards first
        for (int i = current - 1; i >= 0; i--) {
            // Mirror of findNextReachable. For example, with {3, 10} and current 3, the downward scan
            // finds nothing and the wrap from 23 returns 10.
            for (int j = 0; j < reachableSquares.length; j++) {
                if (reachableSquares[j] == i)
                {
                    return i;
                }
            }
        }

        // Fallback to checking upper values
        for (int i = 23; i > current; i--) {
            for (int j = 0; j < reachableSquares.length; j++) {
                if (reachableSquares[j] == i)
                {
                    return i;
                }
            }
        }

        return current; // none found
    }
    
    /**
     * Get the next point on the board after the given point with player's checkers
     * @param cur - the start point
     * @param color - color of player's checkers we're looking for
     * @return point on the board
     */
    protected final int findNextOccupied(int cur, int color) {
        // Scan upwards first
        for (int i = cur + 1; i <= 23; i++) {
            // The wrap-around scan includes cur itself, so cur is returned when it is the only
            // point holding those checkers.
            if (getPointIfOwner(checkerState, i, color) > 0)
                return i;
        }

        // Fallback to checking lower values
        for (int i = 0; i <= cur; i++) {
            if (getPointIfOwner(checkerState, i, color) > 0)
                return i;
        }

        return cur; // none found
    }


    /**
     * Get the next point on the board before the given point with player's checkers
     * @param cur - the start point
     * @param color - color of player's checkers we're looking for
     * @return point on the board
     */
    protected final int findPrevOccupied(int cur, int color) {
        // Scan downwards first
        for (int i = cur - 1; i >= 0; i--) {
            // As in findNextOccupied, the wrap-around scan includes cur.
            if (getPointIfOwner(checkerState, i, color) > 0)
                return i;
        }
        // Fallback to checking upper values
        for (int i = 23; i >= cur; i--) {
            if (getPointIfOwner(checkerState, i, color) > 0)
                return i;
        }
        return cur; // none found
    }

    /**
     * Internal method to set state of specified point in compact form
     * @param board Board state representation
     * @param point Point on the board
     * @param numCheckers Number of checkers at this point
     * @param color Color of the checkers
     */
    public static void setPointValue(byte[] board, int point, int numCheckers, byte color) {
        // Layout: the count is in the low bits and the color in bit 7. For example, 3 checkers of
        // color 1 encode as 0x83, which is -125 as a byte. Only counts 0..15 read back correctly
        // through getPointLow.
        if (numCheckers < 0) {
            throw new IllegalArgumentException("Try set negative num checkers: "
                    + numCheckers + " at index " + point);
        }

        board[point] = (byte) numCheckers; // reset value
        if (numCheckers != 0) {
            // An empty point keeps bit 7 clear, so it reports owner 0.
            board[point] |= color << 7; // set color
        } else {
            board[point] = (byte) board[point]; // normalize zero value
        }
    }

    /**
     * Check the number of checkers at a single point in the board
     * @param board Board state representation
     * @param point Point on the board
     * @return Number of checkers at this point
     */
    public static int getPointLow(byte[] board, int point) {
        return board[point] & 0x0F; // 4 bits
    }

    /**
     * Get the number of checkers at a single point in the board and
     * return it if the point has checkers of requested color
     * @param board Board state representation
     * @param point Point on the board
     * @param color Color of the checkers
     * @return Number of checkers at this point
     */
    public static int getPointIfOwner(byte[] board, int point, int color) {
        if (getPointOwner(board, point) == color) {
            return getPointLow(board, point);
        } else {
            return 0;
        }
    }

    /**
     * Determine the owner of the specified point on the board.
     * @param board Board state representation
     * @param point Point on the board
     * @return Owner color stored in the leftmost bit
     */
    public static byte getPointOwner(byte[] board, int point) {
        // Masking before the shift keeps the result 0 or 1 despite the signed byte.
        return (byte) ((board[point] & 0x80) >>> 7); // leftmost bit
    }
    
    public final byte[] getCheckerState() {
        return checkerState;
    }

    public final byte[] getDiceValues() {
        return diceValues;
    }

    /**
     * Set availability for dices.
     * @param i Dices index in the array or -1 for both dices
     * @param state New state value
     */
    public final void setDiceState(int i, byte state) {
        // -1 updates both dice. Any other out-of-range index is only reported to stderr, and
        // nothing is changed.
        if (i == -1) {
            diceStates[1] = diceStates[0] = state;
        } else {
            if (i >= 0 && i < diceStates.length) {
                diceStates[i] = state;
            } else {
                System.err.println("setDicesState(): Wrong dices state index: " + i);
            }
        }
    }

    public final byte[] getDiceStates() {
        return diceStates;
    }

    public final void setDiceValues(byte first, byte second) {
        // Before initState, this silently does nothing.
        if(diceValues == null) return;
        diceValues[0] = first;
        diceValues[1] = second;
    }
    
    /**
     * Generate the moves, apply each of them and record them in the moves
     * history of the game.
     *
     * @return generated moves
     */
    public final short[] updateMovesHistory(int from, int dest, Vector chains) {
        // Moves pack the from point in the high byte and the to point in the low byte. The list
        // ends at the first zero. lastSlot is true only for the last array slot, not
        // necessarily the last real move.
        final short[] nextMoves = generateMoves(chains, from, dest);
        for(int i = 0;  i < nextMoves.length && nextMoves[i] != 0; i++){
            short move = nextMoves[i];
            boolean lastSlot = i == (nextMoves.length - 1);
            // movesMade is incremented before any writes. Move n therefore stores its from and to
            // points at 4n and 4n+1, and its die index at 4n-2. For example, the first move writes
            // bytes 4, 5 and 2.
            game.movesMade++;

            byte stepFrom = (byte) (move >> 8);
            byte to = (byte) move;
            game.log.onInfo("updateMovesHistory: mc = " + game.movesMade + " start = " + stepFrom + "  dest = " + to);

            landChecker(to, lastSlot); // state change happens here

            // Only in phase 2 are dice consumed and history recorded.
            if (game.phase == 2) {
                // Let's determine the die value corresponding to the move
                int distance = getPointCount(game.sideToMove, stepFrom, to);
                boolean found = false; // Break flag
                // Let's check over all dices and find matching
                for (byte die = 0;  die < diceValues.length && !found; die++) { // check for match as is
                    // A dice state of 2 means the die is available; 1 means it has been used. With
                    // doubles, each die stands for two moves. Die 0 is spent after the second move
                    // and die 1 after the fourth, and the first match is always die 0.
                    if (distance == diceValues[die] && diceStates[die] == 2) {
                        game.movesHistory[4 * game.movesMade - 2] = die;
                        if (diceValues[0] == diceValues[1]) {
                            if (game.movesMade == 2)
                                diceStates[0] = 1;
                            else if (game.movesMade == 4)
                                diceStates[1] = 1;
                        } else {
                            diceStates[die] = 1;
                        }
                        found = true;
                    }
                }

                // A to point above 23 is off the board. Only when no exact match exists can an
                // unused die larger than the distance pay for the move.
                if (!found && to > 23) { 
                    // Check for 'bearing off' case
                    for (byte die = 0; die < diceValues.length && !found; die++) { 
                        if (distance < diceValues[die]
                                && diceStates[die] == 2) {
                            game.movesHistory[4 * game.movesMade - 2] = die;
                            if (diceValues[0] == diceValues[1]) {
                                if (game.movesMade == 2)
                                    diceStates[0] = 1;
                                else if (game.movesMade == 4)
                                    diceStates[1] = 1;
                            } else {
                                diceStates[die] = 1;
                            }
                            found = true;
                        }
                    }
                }
                // The from and to points are recorded even if no die matched.
                game.movesHistory[4 * game.movesMade] = stepFrom;
                game.movesHistory[4 * game.movesMade + 1] = to;
            }
        }

        updatePipCounts(from, dest);
        return nextMoves;
    }
    
    /**
     * Check if the specified color is in a position to bear off all the checkers.
     * 
     * @param color
     * @return true if all the checkers are placed in the home board
     */
    public final boolean canBearOff(byte color, byte[] board) {
        int numCheckers = 0;
        int from, to;

        // Color 0's home is points 0..5, while the other color's range comes from the subclass. 15
        // is the full set of checkers per side.
        if (color == 0) {
            from = 0;
            to = 5;
        } else {
            from = getLowerBound();
            to = getUpperBound();
        }
        
        for (int i = from; i <= to; i++) {
            numCheckers += getPointIfOwner(board, i, color);
        }
        return numCheckers + countBorneOff(board, color) == 15;
    }

    /**
     * Get the list of currently available dices which were not used for move yet.
     * @return Dices normalized values array
     */
    public final int[] getReachableSquares() {
        return reachableSquares;
    }

    public final int getPipCountA() {
        return pipCountA;
    }

    public final int getPipCountB() {
        return pipCountB;
    }
    
    public final void clearReachableSquares() {
        reachableSquares = null;
    }
    
    /**
     * Return board state as code value
     * 
     * @return
     */
    public final short getMoveCode() {
        // The cast matches the short key stored in MoveChain.key, so the two can be compared.
        return (short)MoveUtil.toKey(checkerState);
    }
    
    /**
     * Calculate the undo size, undo that many moves and return the result
     * of the last undo step
     * 
     * @return
     */
    public final int computeUndoSize() {
      // chainHistory must be non-empty, because lastElement throws otherwise.
      final Vector history = game.getMoveSearch().chainHistory;
      final Vector lastChains = (Vector)history.lastElement();
      
      int undoSize = 0;
      // With one history entry, every move made this turn is undone.
      if (history.size() == 1) {
          undoSize = game.movesMade;
          game.log.onInfo("UndoSize = " + undoSize + " (when allMoves.size = 1)");
      } else if (game.movesMade < game.totalMoves) {
          // Get undo size from the size of the list difference before filter move list was applied
          undoSize = MoveSearch.chainLength((MoveChain) ((Vector)history.elementAt(history.size() - 2)).firstElement()) 
                          - MoveSearch.chainLength((MoveChain)lastChains.firstElement());
          // We no longer need the latest history entry
          history.removeElement( lastChains );
          game.log.onInfo("UndoSize = " + undoSize + " (when delta culc)");
      } else {
          undoSize = MoveSearch.chainLength((MoveChain)lastChains.firstElement());
          game.log.onInfo("UndoSize = " + undoSize + " (when last Chain size taken)");
      }
      int result = 0;
      // Returns the result of the last undo step, or 0 when nothing is undone.
      for(int i = 0; i < undoSize; i++) result = undoStep();
      return result;
    }
    
    /**
     * Check that countBorneOff for the specified color is positive.
     * @param color
     * @return true if countBorneOff is greater than zero
     */
    public final boolean hasBorneOff(byte color) {
        if (countBorneOff(checkerState, color) > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check if the chain's second move starts where the first one ends.
     * 
     * @return true if the current chain is formed like just a simple slide move
     */
    protected static boolean isSlideMove(MoveChain chain) {
        // True when the second move continues from the first move's destination. The chain must
        // hold at least two moves.
        if (chain.getToPoint(0) == chain.getFromPoint(1)) {
            return true;
        } else {
            return false;
        }
    }
    
}
