package unnamed;

/**
 * The one lock shared by the network thread and the frame loop. Whoever touches the screens or
 * the tables from another thread holds it.
 */
public final class SyncLock {
    private static final Object lock = new Object();

    public static Object getLock() {
        return lock;
    }
}
