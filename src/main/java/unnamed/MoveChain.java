package unnamed;

/**
 * Basic class which represents a chain of moves. Backgammon has two or
 * four moves per turn.
 */
public final class MoveChain {
    /**
     * key holds the board-state key for the chain, or -1 when built from a bare move array.
     */
    public short key;
    public short[] moves;
    public MoveChain(short[] moves) {
        this.key = -1;
        this.moves = moves;
    }
    
    /**
     * Component constructor
     * @param key Chain key value
     * @param length Number of moves in the chain
     */
    public MoveChain(int key, int length) {
        this.key = (short)key;
	moves = new short[length]; 
    }

    /**
     * @param index Index in the chain
     * @return Move at the specified index
     */
    public final short getMoveAt(int index) {
        // Out-of-range indexes and a null array give -1 instead of throwing.
        if (moves == null || index >= moves.length || index < 0) {
            return -1;
        } else {
            return moves[index];
        }
    }

    /**
     * @param index Index in the chain
     * @return true if a non-zero move exists at the specified index
     */
    public final boolean hasMoveAt(int index) {
	// A zero move marks an empty slot, so the chain ends at the first zero.
	if ((index >= moves.length) || getMoveAt(index) == 0) {
	    return false;
	}
	return true;
    }

    /**
     * Compare two chains and return which one is better
     * @param chain
     * @return positive if current move chain is greater than input chain;
     * negative if current move chain is less;
     * zero if both chains have the same dests;
     */
    public final int compareTo(MoveChain chain) {
	if (chain == null) return 1;
        // A longer array always wins. For equal lengths, the chain with more leading non-zero
        // moves wins; the move values themselves are never compared. For example, [a,b,0,0]
        // against [c,0,0,0] gives 1.
        if ((this.moves.length) > (chain.moves.length)) {
            return 1;
        } else if ((this.moves.length) < (chain.moves.length)) {
            return -1;
        } else {
	    for(int i = 0; i < this.moves.length; i++) {
		if (this.moves[i] == 0) {
		    if (chain.moves[i] == 0){
			return 0;
		    } else {
			return -1;
		    }
		} else if (chain.moves[i] == 0) {
		    return 1;
		}
	    }
	}
	return 0;
    }

    /**
     * @param index Index in the chain
     * @return Move origin
     */
    public final byte getFromPoint(int index) {
        short move = getMoveAt(index);
        return (byte) (move != -1 ? (move >> 8) : -1); 
    }

    /**
     * @param index Index in the chain
     * @return Move dest
     */
    public final byte getToPoint(int index) {
        short move = getMoveAt(index);
        // The mask keeps the low byte; after the byte cast, destinations above 127 read as
        // negative.
        return (byte) (move != -1 ? (move & 0xFF) : -1);
    }
    
    /**
     * Write the chain moves to the log.
     * 
     * @param log
     */    
    public final void dumpChain(LogSink log){
        int index = 0;
        String chain = "Move chain: ";
        while (hasMoveAt(index)) {
            chain += getFromPoint(index) + " - " + getToPoint(index) + "   ";
            index++;
        }
        log.onInfo(chain);
    }
}
