package unnamed;

/**
 * Short notices that close by themselves after a few seconds.
 */
public final class Toaster {
    /**
     * The notice shown, until it closes
     */
    static DialogScreen shown;

    public static void showMessage(String text) {
        shown = Alerts.createDialog("_info", text, new ButtonItem[0], null, -1, -1, 0);
        shown.timeout = 3000;
        Alerts.showScreen(shown, false, 16, false);
    }

    public static void showKicked(String text) {
        showMessage(text);
    }
}
