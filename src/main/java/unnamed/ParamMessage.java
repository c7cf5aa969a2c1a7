/*
 * Holds one parameter value and turns it to and from protobuf bytes; encode writes each non-null
 * field under its number, and decode refills fields in a tag loop that stops when readTag returns
 * 0.
 */
package unnamed;

/**
 * The value of a Record. One field is set, chosen by the Record's type: 1 longValue, 2 intValue,
 * 3 stringValue, 4 boolValue; the field numbers are the same.
 */
public final class ParamMessage {
    public Long longValue;
    public Integer intValue;
    public String stringValue;
    public Boolean boolValue;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        // Null fields are left out, so a value with all four fields null encodes to an empty
        // array.
        if (longValue != null)
            w.writeLong(1, longValue.longValue());
        if (intValue != null)
            w.writeInt(2, intValue.intValue());
        if (stringValue != null)
            w.writeString(3, stringValue);
        if (boolValue != null)
            w.writeBool(4, boolValue.booleanValue());
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            // The field number sits above the three wire-type bits: a string in field 3 has tag
            // 26, and 26 >>> 3 is 3.
            switch (tag >>> 3) {
                case 1:
                    longValue = new Long(pr.readInt64());
                    break;
                case 2:
                    intValue = new Integer(pr.readInt32());
                    break;
                case 3:
                    stringValue = pr.readString();
                    break;
                case 4:
                    boolValue = new Boolean(pr.readBool());
                    break;
                // Unknown fields are skipped whole, so the fields after them are still read at the
                // right place.
                default:
                    pr.skipField(tag);
                    break;
            }
        }
    }
}
