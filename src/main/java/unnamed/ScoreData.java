package unnamed;

/**
 * A table-list filter key as the game service sends it. The client reads none of its fields.
 */
public final class ScoreData {

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag())
            pr.skipField(tag);
    }
}
