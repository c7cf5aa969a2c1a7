/*
 * Encodes and decodes a player name as protobuf field 1 with ProtoWriter and ProtoReader.
 */
package unnamed;

/**
 * A player as the game service names it: field 1 name.
 */
public final class ChannelInfo {
    public String name;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        if (name != null)
            w.writeString(1, name);
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            // tag >>> 3 drops the three wire-type bits to give the field number; other fields are
            // skipped, and a later field 1 overwrites name.
            if (tag >>> 3 == 1)
                name = pr.readString();
            else
                pr.skipField(tag);
        }
    }
}
