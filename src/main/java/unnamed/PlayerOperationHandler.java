package unnamed;

/**
 * Operation handler for the player operation (request 43, reply 44).
 */
public interface PlayerOperationHandler extends OperationHandler {
    void onPlayerOperation(GameResponse response, ChannelInfo[] channels);
}
