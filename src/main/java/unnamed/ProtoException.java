package unnamed;

import java.io.IOException;

/**
 * A message that cannot be decoded: a required field is absent, or the payload is malformed or
 * cut short.
 */
public class ProtoException extends IOException {

    public ProtoException(String message) {
        super(message);
    }

    public static ProtoException missingField() {
        return new ProtoException("Message is missing a required field");
    }

    public static ProtoException invalidMessage() {
        return new ProtoException("Message is invalid");
    }
}
