/*
 * Decodes a presence group from tagged fields, skipping unknown ones.
 */
package unnamed;

/**
 * A user-presence group: field 1 type (e.g. "user"), field 2 data.
 */
public final class Group {
    public String type;
    public byte[] data;

    public final void decode(byte[] bytes) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(bytes);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    type = pr.readString();
                    break;
                case 2:
                    // Field 2 is kept as raw message bytes and is not decoded here.
                    data = pr.readMessage();
                    break;
                default:
                    pr.skipField(tag);
                    break;
            }
        }
    }
}
