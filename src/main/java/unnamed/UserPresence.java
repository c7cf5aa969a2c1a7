package unnamed;

import java.util.Hashtable;

/**
 * The signed-in user and the presence groups the game service sends (reply 70).
 */
public final class UserPresence {
    private static String nick;
    private static final Hashtable groups = new Hashtable();

    static void signIn(String userNick) {
        nick = userNick;
    }

    public static String getNick() {
        return nick;
    }

    /**
     * The sign-in stand-in has no guest accounts.
     */
    public static boolean isGuest() {
        return false;
    }

    public static boolean isOnline() {
        return PlatformInfo.isConnected();
    }

    /**
     * Busy users show their status text in place of the table title; nothing marks a user busy
     * in this version.
     */
    public static boolean isBusy() {
        return false;
    }

    /**
     * User tags such as "Vip"; the sign-in stand-in gives none.
     */
    public static boolean hasTag(String tag) {
        return false;
    }

    public static void update(String type, byte[] data) {
        groups.put(type, data);
    }

    public static byte[] getGroup(String type) {
        return (byte[]) groups.get(type);
    }
}
