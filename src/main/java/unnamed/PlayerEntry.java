/*
 * Encodes and decodes one player entry of a party as protobuf: field 2 is kept as raw bytes, field
 * 3 is decoded into a ChannelInfo, and each field 6 occurrence becomes a Record gathered into the
 * sessionParams array.
 */
package unnamed;

import java.util.Vector;

/**
 * A player of a saved or running party: field 1 id (the place), 2 data (PlayerMessage),
 * 3 channel (the player's name), 4 partyTime, 5 rematchTimeout, 6 sessionParams (Record, repeated).
 */
public final class PlayerEntry {
    public Integer id;
    public byte[] data;
    public ChannelInfo channel;
    public Long partyTime;
    public Long rematchTimeout;
    public Record[] sessionParams;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        if (id != null)
            w.writeInt(1, id.intValue());
        // The nested player data is written as the stored bytes, unchanged.
        if (data != null)
            w.writeMessage(2, data);
        if (channel != null)
            w.writeMessage(3, channel.encode());
        if (partyTime != null)
            w.writeLong(4, partyTime.longValue());
        if (rematchTimeout != null)
            w.writeLong(5, rematchTimeout.longValue());
        return w.toByteArray();
    }

    public final void decode(byte[] bytes) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(bytes);
        // Field 6 can occur any number of times, so its Records are collected here and the array
        // is sized only after the input ends.
        Vector paramList = new Vector();
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    id = new Integer(pr.readInt32());
                    break;
                case 2:
                    data = pr.readMessage();
                    break;
                case 3:
                    // A new ChannelInfo is made for each occurrence, so a field 3 seen twice keeps
                    // only the last.
                    channel = new ChannelInfo();
                    channel.decode(pr.readMessage());
                    break;
                case 4:
                    partyTime = new Long(pr.readInt64());
                    break;
                case 5:
                    rematchTimeout = new Long(pr.readInt64());
                    break;
                case 6:
                    Record r = new Record();
                    r.decode(pr.readMessage());
                    paramList.addElement(r);
                    break;
                default:
                    pr.skipField(tag);
                    break;
            }
        }
        // Input without field 6 gives an empty array, not null.
        sessionParams = new Record[paramList.size()];
        paramList.copyInto(sessionParams);
    }
}
