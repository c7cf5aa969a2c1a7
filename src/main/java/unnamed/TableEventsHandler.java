package unnamed;

/**
 * Operation handler for the table-events subscription (request 11, reply 12).
 */
public interface TableEventsHandler extends OperationHandler {
    void onTableEvent(GameResponse response, GameEvent event);
}
