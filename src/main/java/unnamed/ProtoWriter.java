/*
 * Each write method hands one field to a CodedOutputStream that sits on an in-memory byte buffer,
 * and turns the checked IOException into an IllegalStateException. CodedOutputStream keeps its own
 * buffer, so bytes reach the ByteArrayOutputStream only when toByteArray flushes. The calling
 * order is create(), any number of field writes in any order, then toByteArray.
 */
package unnamed;

import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes protobuf-encoded fields; toByteArray() returns what was written. The encoding itself is
 * done by protobuf-java's CodedOutputStream. A negative int32 goes out as a ten-byte varint.
 */
public final class ProtoWriter {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final CodedOutputStream out = CodedOutputStream.newInstance(bytes);

    /**
     * Instances come only from create().
     */
    private ProtoWriter() {
    }

    public static ProtoWriter create() {
        return new ProtoWriter();
    }

    public void writeInt(int field, int value) {
        try {
            out.writeInt32(field, value);
        } catch (IOException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void writeUInt(int field, int value) {
        try {
            // The int is taken as unsigned, so -1 goes out as a five-byte varint (0xFFFFFFFF), not
            // ten bytes as in writeInt.
            out.writeUInt32(field, value);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void writeLong(int field, long value) {
        try {
            out.writeInt64(field, value);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void writeBool(int field, boolean value) {
        try {
            out.writeBool(field, value);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void writeString(int field, String value) {
        try {
            out.writeString(field, value);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * A length-delimited field: bytes, or an embedded message's encode().
     */
    public void writeMessage(int field, byte[] value) {
        try {
            // Writes the tag with wire type 2, then the length as a varint, then the raw bytes.
            out.writeByteArray(field, value);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public byte[] toByteArray() {
        try {
            // Without this flush, fields still held in the CodedOutputStream buffer would be
            // missing from the result.
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        // The buffer is never reset, so a later call returns everything written since create().
        return bytes.toByteArray();
    }
}
