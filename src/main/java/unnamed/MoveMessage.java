package unnamed;

/**
 * An in-table action (roll, move, double, resignation): field 1 type, 2 data, 3 code.
 * BackgammonGame.handleMessage reads it.
 */
public final class MoveMessage {
    public int type;
    public byte[] data;
    public Integer code;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        w.writeInt(1, type);
        if (data != null)
            w.writeMessage(2, data);
        if (code != null)
            w.writeInt(3, code.intValue());
        return w.toByteArray();
    }
}
