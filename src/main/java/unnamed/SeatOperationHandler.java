package unnamed;

/**
 * Operation handler for the seat operation (request 63, reply 64).
 */
public interface SeatOperationHandler extends OperationHandler {
    void onSeatResult(Integer seat);
}
