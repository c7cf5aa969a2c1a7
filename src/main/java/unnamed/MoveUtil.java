package unnamed;

import java.util.Vector;

/**
 * Helpers for the move search: packing move lists and keying board states.
 */
public final class MoveUtil {

    private MoveUtil() {
    }

    /**
     * @param v Vector of Short moves
     * @return the moves in the same order
     */
    public static short[] toShortArray(Vector v) {
        short[] out = new short[v.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Short) v.elementAt(i)).shortValue();
        }
        return out;
    }

    /**
     * A key of the board state (FNV-1a over the checker bytes, folded to 16 bits): equal states give
     * equal keys.
     *
     * @param checkerState board state representation
     * @return key value in the range of a short
     */
    public static int toKey(byte[] checkerState) {
        int h = 0x811C9DC5;
        for (int i = 0; i < checkerState.length; i++) {
            h ^= checkerState[i] & 0xFF;
            h *= 0x01000193;
        }
        return (short) (h ^ (h >>> 16));
    }
}
