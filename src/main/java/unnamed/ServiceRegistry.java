package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The services of the platform session: who listens to the session, which dispatcher serves
 * which service id, and the one Connection they share.
 */
public final class ServiceRegistry {
    private static final Vector listeners = new Vector();
    private static final Vector statusListeners = new Vector();
    private static final Hashtable dispatchers = new Hashtable();
    private static Connection connection;

    /** Told when the session starts (onServiceInit) and ends (onServiceReset). */
    public static void addListener(GameServiceManager listener) {
        listeners.addElement(listener);
    }

    /** Told which services are available. */
    public static void addStatusListener(GameServiceManager listener) {
        statusListeners.addElement(listener);
    }

    public static Connection getConnection() {
        return connection;
    }

    public static void registerDispatcher(int serviceId, RequestDispatcher dispatcher) {
        dispatchers.put(new Integer(serviceId), dispatcher);
    }

    public static void releaseDispatcher(RequestDispatcher dispatcher) {
        Enumeration ids = dispatchers.keys();
        while (ids.hasMoreElements()) {
            Object id = ids.nextElement();
            if (dispatchers.get(id) == dispatcher) {
                dispatchers.remove(id);
            }
        }
    }

    static RequestDispatcher getDispatcher(int serviceId) {
        return (RequestDispatcher) dispatchers.get(new Integer(serviceId));
    }

    /**
     * Opens the connection to the server ("host:port") and signs in with the user name.
     */
    public static void connect(String server, String userName) throws IOException {
        Connection opened = new Connection("socket://" + server);
        connection = opened;
        UserPresence.signIn(userName);
        opened.open(userName);
    }

    /**
     * The sign-in answer: on success the services start, the user is authenticated, and the
     * game service (2) is announced available, in this order.
     */
    static void onSignIn(boolean signedIn) {
        if (!signedIn) {
            ServiceBinder.onUserNotAuthenticated(0);
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((GameServiceManager) listeners.elementAt(i)).onServiceInit();
        }
        ServiceBinder.onUserAuthenticated();
        int[] serviceIds = new int[] {2};
        for (int i = 0; i < statusListeners.size(); i++) {
            GameServiceManager listener = (GameServiceManager) statusListeners.elementAt(i);
            listener.onAvailableServices(serviceIds);
            listener.onServiceAvailable(2);
        }
    }

    /**
     * The connection is gone: every service is unavailable and reset.
     */
    static void onClosed(Connection closed) {
        if (closed != connection) {
            return;
        }
        connection = null;
        ServiceBinder.onUserNotAuthenticated(0);
        for (int i = 0; i < statusListeners.size(); i++) {
            ((GameServiceManager) statusListeners.elementAt(i)).onServiceUnavailable(2);
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((GameServiceManager) listeners.elementAt(i)).onServiceReset();
        }
    }
}
