/*
 * Holds one name and value pair read from an encoded message. decode reads tags until 0, putting
 * field 1 in name and field 2 in value and skipping the rest. A repeated field keeps its last
 * value, and an absent field keeps whatever was there before.
 */
package unnamed;

public final class ResourceEntry {
    public String name;
    public String value;

    public void decode(byte[] bytes) throws ProtoException {
        ProtoReader reader = ProtoReader.wrap(bytes);
        int tag = reader.readTag();
        while (tag != 0) {
            switch (tag >>> 3) {
                case 1:
                    name = reader.readString();
                    break;
                case 2:
                    value = reader.readString();
                    break;
                default:
                    reader.skipField(tag);
                    break;
            }
            tag = reader.readTag();
        }
    }
}
