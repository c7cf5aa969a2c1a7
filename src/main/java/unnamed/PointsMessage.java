package unnamed;

/**
 * The points part of a saved party state (StateMessage field 16). The client reads none of its
 * fields.
 */
public final class PointsMessage {

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag())
            pr.skipField(tag);
    }
}
