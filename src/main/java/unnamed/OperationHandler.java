package unnamed;

/**
 * A single-use handler that GameServiceManager files under its operation class (TableEventsHandler, PlayerOperationHandler, SeatOperationHandler, TableClosedHandler,
 * PlayerStateHandler) until the reply comes.
 */
public interface OperationHandler {
    void onOperationRegistered(Class operationClass);

    /**
     * @param reset true when the service was reset, false when the registration was refused
     */
    void onOperationCancelled(Class operationClass, boolean reset);
}
