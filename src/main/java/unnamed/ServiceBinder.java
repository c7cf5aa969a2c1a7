package unnamed;

import java.util.Vector;

/**
 * Binds the services to the signed-in user: they are told when the user is authenticated and
 * when not.
 */
public final class ServiceBinder {
    private static final Vector bound = new Vector();

    public static void bind(GameServiceManager service) {
        bound.addElement(service);
    }

    static void onUserAuthenticated() {
        for (int i = 0; i < bound.size(); i++) {
            ((GameServiceManager) bound.elementAt(i)).onUserAuthenticated();
        }
    }

    static void onUserNotAuthenticated(int reason) {
        for (int i = 0; i < bound.size(); i++) {
            ((GameServiceManager) bound.elementAt(i)).onUserNotAuthenticated(reason);
        }
    }
}
