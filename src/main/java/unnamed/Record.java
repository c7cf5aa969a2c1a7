package unnamed;

/**
 * A named parameter: a table setting, a list filter or a session parameter (autoroll, automove).
 * type tells which field of value is set (see ParamMessage). title and text are the label and the
 * shown value of a table property.
 */
public final class Record {
    public String name;
    public ParamMessage value;
    public int type;
    public String title;
    public String text;

    public Record() {
    }

    public Record(String name, ParamMessage value, int type, String title, String text) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.title = title;
        this.text = text;
    }

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        if (name != null)
            w.writeString(1, name);
        if (value != null)
            w.writeMessage(2, value.encode());
        w.writeInt(3, type);
        if (title != null)
            w.writeString(4, title);
        if (text != null)
            w.writeString(5, text);
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    name = pr.readString();
                    break;
                case 2:
                    value = new ParamMessage();
                    value.decode(pr.readMessage());
                    break;
                case 3:
                    type = pr.readInt32();
                    break;
                case 4:
                    title = pr.readString();
                    break;
                case 5:
                    text = pr.readString();
                    break;
                default:
                    pr.skipField(tag);
                    break;
            }
        }
    }
}
