package unnamed;

/**
 * The state of the platform session.
 */
public final class PlatformInfo {
    public static boolean isConnected() {
        Connection connection = ServiceRegistry.getConnection();
        return connection != null && connection.isOpen();
    }
}
