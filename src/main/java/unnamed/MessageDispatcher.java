/*
 * Decodes incoming protocol-buffer-style messages into listener callbacks, and encodes outgoing
 * payloads for the connection. handleMessage walks the top-level fields in order. It parses field
 * 2 as a status record, field 4 as a board description with a repeated resource list, and field 5
 * through handleEnd, and it skips any other field. Each nested field is parsed by its own reader
 * over its own bytes, so the outer reader only steps past it. Callbacks fire in the order their
 * fields appear, and one message may trigger several of them.
 */
package unnamed;

import java.util.Vector;

public final class MessageDispatcher {
    /**
     * Receives every decoded status, board and end event; it is set once in the constructor.
     */
    private GameListener listener;
    /**
     * Outgoing channel; sendData passes this dispatcher along with the bytes as the sender.
     */
    private Connection connection;

    public MessageDispatcher(Connection connection, GameListener listener) {
        this.listener = listener;
        this.connection = connection;
    }

    /**
     * Wraps the payload as a length-delimited field under the given field number before sending.
     */
    public void sendData(int field, byte[] data) {
        ProtoWriter writer = ProtoWriter.newInstance();
        writer.writeBytes(field, data);
        connection.send(this, writer.toByteArray());
    }

    /**
     * A tag of 0 from readTag ends the loop. The field number is the tag shifted right by three,
     * and the low bits are the wire type: tag 18 (binary 10010) gives field 2 with wire type 2, a
     * length-delimited block.
     */
    public void handleMessage(byte[] bytes) throws ProtocolException {
        ProtoReader reader = ProtoReader.newInstance(bytes);
        int tag = reader.readTag();
        while (tag != 0) {
            switch (tag >>> 3) {
                case 2: {
                    byte[] nested = reader.readBytes();
                    ProtoReader nestedReader = ProtoReader.newInstance(nested);
                    int subTag = nestedReader.readTag();
                    String message = null;
                    int code = 0;
                    boolean active = false;
                    // Presence flags are kept because the defaults null, 0 and false look the same
                    // as values that were actually sent.
                    boolean hasMessage = false;
                    boolean hasCode = false;
                    boolean hasActive = false;
                    while (subTag != 0) {
                        switch (subTag >>> 3) {
                            case 1:
                                message = nestedReader.readString();
                                hasMessage = true;
                                break;
                            case 2:
                                code = nestedReader.readUInt32();
                                hasCode = true;
                                break;
                            case 3:
                                active = nestedReader.readBool();
                                hasActive = true;
                                break;
                            default:
                                nestedReader.skipField(subTag);
                                break;
                        }
                        subTag = nestedReader.readTag();
                    }
                    // Only a status with none of its three fields is rejected, so an empty nested
                    // block throws. If any one field is present, the others reach onStatus with
                    // their defaults.
                    if (!hasCode && !hasMessage && !hasActive) {
                        throw ProtocolException.missingField();
                    }
                    listener.onStatus(message, code, active);
                    break;
                }
                case 4: {
                    byte[] nested = reader.readBytes();
                    ProtoReader nestedReader = ProtoReader.newInstance(nested);
                    int subTag = nestedReader.readTag();
                    int mode = 0;
                    String title = null;
                    byte[] state = null;
                    String saveFile = null;
                    // Field 5 may repeat; each occurrence is decoded into its own entry and kept
                    // in arrival order. A scalar field sent twice keeps its last value.
                    Vector entries = new Vector();
                    while (subTag != 0) {
                        switch (subTag >>> 3) {
                            case 1:
                                mode = nestedReader.readInt32();
                                break;
                            case 2:
                                title = nestedReader.readString();
                                break;
                            case 3:
                                state = nestedReader.readBytes();
                                break;
                            case 4:
                                saveFile = nestedReader.readString();
                                break;
                            case 5: {
                                ResourceEntry entry = new ResourceEntry();
                                entry.mergeFrom(nestedReader.readMessage());
                                entries.addElement(entry);
                                break;
                            }
                            default:
                                nestedReader.skipField(subTag);
                                break;
                        }
                        subTag = nestedReader.readTag();
                    }
                    // Copying into a typed array gives onBoard a zero-length array, not null, when
                    // no entries arrived.
                    ResourceEntry[] resources = new ResourceEntry[entries.size()];
                    for (int i = 0; i < entries.size(); i++) {
                        resources[i] = (ResourceEntry) entries.elementAt(i);
                    }
                    // onBoard fires even when fields are absent, passing 0 for mode and null for a
                    // missing title, state or save file.
                    listener.onBoard(mode, title, state, saveFile, resources);
                    break;
                }
                case 5:
                    handleEnd(reader.readMessage());
                    break;
                default:
                    // skipField gets the whole tag so it can use the wire type to know how many
                    // bytes to pass over.
                    reader.skipField(tag);
                    break;
            }
            tag = reader.readTag();
        }
    }

    /**
     * Reads the end message through to its last field, then calls onEnd once with no data,
     * whatever fields it held, including none.
     */
    private void handleEnd(byte[] bytes) throws ProtocolException {
        ProtoReader reader = ProtoReader.newInstance(bytes);
        int tag = reader.readTag();
        while (tag != 0) {
            switch (tag >>> 3) {
                case 1: {
                    Boolean complete = new Boolean(reader.readBool());
                    break;
                }
                default:
                    reader.skipField(tag);
                    break;
            }
            tag = reader.readTag();
        }
        listener.onEnd();
    }
}
