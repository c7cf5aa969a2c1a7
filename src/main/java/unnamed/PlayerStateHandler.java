package unnamed;

/**
 * Operation handler for the player states (request 65, reply 66).
 */
public interface PlayerStateHandler extends OperationHandler {
    void onPlayerStateEvent(ChannelInfo[] channels);
}
