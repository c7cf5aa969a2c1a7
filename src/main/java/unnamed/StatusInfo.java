package unnamed;

import java.util.Vector;

/**
 * A table profile as sent to the game service (create or edit a table, list filters): field 1
 * params, the profile's settings.
 */
public final class StatusInfo {
    public Record[] params;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        if (params != null)
            for (int i = 0; i < params.length; i++)
                w.writeMessage(1, params[i].encode());
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        Vector paramList = new Vector();
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            if (tag >>> 3 == 1) {
                Record r = new Record();
                r.decode(pr.readMessage());
                paramList.addElement(r);
            } else {
                pr.skipField(tag);
            }
        }
        params = new Record[paramList.size()];
        paramList.copyInto(params);
    }
}
