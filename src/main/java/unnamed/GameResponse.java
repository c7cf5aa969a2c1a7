package unnamed;

/**
 * The result header of a game-service reply: field 1 code (1 = success), field 2 message.
 */
public final class GameResponse {
    public int code;
    public String message;

    /**
     * Field 1 (code) is required. message stays null when absent.
     */
    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        boolean gotCode = false;
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    code = pr.readInt32();
                    gotCode = true;
                    break;
                case 2:
                    message = pr.readString();
                    break;
                default:
                    pr.skipField(tag);
                    break;
            }
        }
        if (!gotCode)
            throw ProtoException.missingField();
    }
}
