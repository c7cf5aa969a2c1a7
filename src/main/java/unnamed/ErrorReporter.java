package unnamed;

/**
 * Logs errors and traces, and keeps the last error for the error reports.
 */
public final class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();
    private static ErrorInfo lastError = new ErrorInfo("no error");

    public static ErrorReporter getInstance() {
        return instance;
    }

    public static ErrorInfo getLastError() {
        return lastError;
    }

    public void error(String message) {
        lastError = new ErrorInfo(message);
        GameBase.logError(message);
    }

    public void trace(String message) {
        GameBase.logDebug(message);
    }
}
