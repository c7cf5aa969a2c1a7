/*
 * Wraps a CodedInputStream over a byte array and turns each IOException it throws into a
 * ProtoException with the same message, so decoders handle a single exception type. Decoders call
 * readTag in a loop until it returns 0, and read or skip each value by its field number.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import java.io.IOException;

/**
 * Reads protobuf-encoded fields from a byte array. readTag() returns 0 at the end of the input.
 * The encoding itself is done by protobuf-java's CodedInputStream.
 */
public final class ProtoReader {
    /**
     * The stream keeps the read position, so calls must follow the bytes in order: a tag, then
     * exactly one read or skip of its value.
     */
    private final CodedInputStream in;

    private ProtoReader(byte[] data) {
        in = CodedInputStream.newInstance(data);
    }

    public static ProtoReader wrap(byte[] data) {
        return new ProtoReader(data);
    }

    public int readTag() throws ProtoException {
        try {
            return in.readTag();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    /**
     * Skips one field; the whole tag is needed for its wire type.
     */
    public void skipField(int tag) throws ProtoException {
        try {
            in.skipField(tag);
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    public int readInt32() throws ProtoException {
        try {
            return in.readInt32();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    public int readUInt32() throws ProtoException {
        try {
            return in.readUInt32();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    /**
     * Signed values are zigzag encoded: a raw varint 1 gives -1, 2 gives 1, and 3 gives -2.
     */
    public int readSInt32() throws ProtoException {
        try {
            return in.readSInt32();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    public long readInt64() throws ProtoException {
        try {
            return in.readInt64();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    public boolean readBool() throws ProtoException {
        try {
            return in.readBool();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    public int readEnum() throws ProtoException {
        try {
            return in.readEnum();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    public String readString() throws ProtoException {
        try {
            // The string is read from a length prefix and decoded as UTF-8.
            return in.readString();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }

    /**
     * A length-delimited field (bytes or an embedded message) as a byte array.
     */
    public byte[] readMessage() throws ProtoException {
        try {
            // Returns the block after its length prefix; callers decode it with a new reader, as
            // PlayerEntry does for ChannelInfo and Record.
            return in.readByteArray();
        } catch (IOException e) {
            throw new ProtoException(e.getMessage());
        }
    }
}
