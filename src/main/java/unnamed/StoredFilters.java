/*
 * Decodes a protobuf-style message into an array of Record, one per field 1, in the order read.
 * Each field 1 is a nested message, and any other field is skipped.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Table-list filters kept in RMS: repeated field 1, one Record each.
 */
public final class StoredFilters {
    public Record[] records;

    public void parse(byte[] data) throws IOException {
        ProtoReader reader = ProtoReader.wrap(data);
        Vector list = new Vector();
        for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
            // The field number is the tag shifted right by three. The low three bits hold the wire
            // type, so tag 10 (field 1, type 2) matches. The loop stops when readTag returns 0.
            if (tag >>> 3 == 1) {
                Record record = new Record();
                record.decode(reader.readMessage());
                list.addElement(record);
            } else {
                reader.skipField(tag);
            }
        }
        records = new Record[list.size()];
        list.copyInto(records);
    }
}
