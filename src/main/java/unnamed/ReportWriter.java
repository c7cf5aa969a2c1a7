package unnamed;

/**
 * Writes an error report to the log.
 */
public final class ReportWriter {
    public static void write(String report) {
        GameBase.logError(report);
    }
}
