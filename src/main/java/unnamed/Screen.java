package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A screen shown by Alerts: it paints the whole display and gets the keys, pointer presses, soft
 * key commands and frame ticks while it is current.
 */
public class Screen extends CommandSet {
    /**
     * While true, Alerts.showScreen does not show this screen
     */
    public boolean inhibitOpen;

    /**
     * Gets onAction(2, this) when a form or dialog ends
     */
    Object listener;

    /**
     * Commands on the soft keys; a command's priority is its command code
     */
    Command[] softKeys = new Command[0];

    /**
     * Dialog shown over this screen
     */
    DialogScreen popup;

    public Screen() {
        id = -1;
    }

    /**
     * Frame tick
     *
     * @param ms the time since the last tick
     */
    protected void update(int ms) {
    }

    public boolean handleKey(KeyEvent e) {
        return false;
    }

    protected void handleRepeat(int key) {
    }

    public boolean handleMousePressed(KeyEvent e) {
        return false;
    }

    /**
     * A soft key command of this screen
     */
    public void handleCommand(int command, CommandSet source, CommandSet target) {
    }

    /**
     * Called when the screen becomes current.
     */
    void opened() {
    }
}
