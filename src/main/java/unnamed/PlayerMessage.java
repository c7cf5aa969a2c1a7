/*
 * Converts a player's colour and computer flag to and from protobuf bytes; only non-null fields
 * are written, and unknown fields are skipped on decode.
 */
package unnamed;

/**
 * A player's side in a saved party: field 1 color (0 white, 1 black), field 2 computer.
 */
public final class PlayerMessage {
    public Integer color;
    public Boolean computer;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        if (color != null)
            w.writeInt(1, color.intValue());
        if (computer != null)
            w.writeBool(2, computer.booleanValue());
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    // Only fields present in the input are set; an absent field keeps the value
                    // this object already had.
                    color = new Integer(pr.readInt32());
                    break;
                case 2:
                    computer = new Boolean(pr.readBool());
                    break;
                default:
                    pr.skipField(tag);
                    break;
            }
        }
    }
}
