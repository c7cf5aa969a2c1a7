package unnamed;

/**
 * An error met by the program.
 */
public final class ErrorInfo {
    private final String message;

    ErrorInfo(String message) {
        this.message = message;
    }

    /**
     * Reports a further error about it.
     */
    public void report(String text) {
        ErrorReporter.getInstance().error(text);
    }

    public String toString() {
        return message;
    }
}
