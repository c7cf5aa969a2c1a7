package unnamed;

/**
 * The notices on the screen.
 */
public final class Notifications {

    /**
     * Closes the notice shown, if any.
     */
    public static void dismiss() {
        if (Toaster.shown != null) {
            Toaster.shown.close();
            Toaster.shown = null;
        }
    }
}
