package unnamed;

/**
 * Operation handler dropped by the table-closed notice (reply 68).
 */
public interface TableClosedHandler extends OperationHandler {
}
