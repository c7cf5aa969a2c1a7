package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The screen manager. One Canvas on the MIDlet's Display shows the current Screen and hands it
 * the keys, pointer presses and soft key commands. Screens are registered by id; a screen shown
 * over another returns to it when it closes. Dialogs and the progress note are drawn over the
 * screen below.
 */
public final class Alerts {
    public static int transition = 16;

    /**
     * The table UI (TableUi), set by the start
     */
    static Object tableUi;

    /**
     * The screen shown; the frame loop ticks it
     */
    static Screen current;

    static Display display;

    /**
     * The MIDlet, for its application properties
     */
    static MIDlet midlet;
    private static Host host;
    private static final Hashtable screens = new Hashtable();
    private static final Vector history = new Vector();
    private static String progress;

    public static void init(MIDlet midlet) {
        Alerts.midlet = midlet;
        display = Display.getDisplay(midlet);
        display.setCurrent(host());
    }

    static Canvas host() {
        if (host == null) {
            host = new Host();
        }
        return host;
    }

    static void repaint() {
        if (host != null) {
            host.repaint();
        }
    }

    static void repaint(int x, int y, int width, int height) {
        if (host != null) {
            host.repaint(x, y, width, height);
        }
    }

    /**
     * Registers the screen under its id, with the listener that gets its results.
     */
    public static void addScreen(Screen screen, Object listener) {
        screen.listener = listener;
        screens.put(new Integer(screen.getId()), screen);
    }

    public static Screen getScreen(int id) {
        return (Screen) screens.get(new Integer(id));
    }

    /**
     * Shows the screen over the current one (unless its inhibitOpen is set).
     *
     * @param screen     the screen
     * @param keep       unused
     * @param transition unused
     * @param modal      unused
     */
    public static void showScreen(Screen screen, boolean keep, int transition, boolean modal) {
        if (screen == null || screen.inhibitOpen) {
            return;
        }
        screens.put(new Integer(screen.getId()), screen);
        if (current != null && current != screen) {
            history.removeElement(screen);
            history.addElement(current);
        }
        setCurrent(screen);
    }

    public static void showScreen(int id, boolean keep, int transition, boolean modal) {
        showScreen(getScreen(id), keep, transition, modal);
    }

    /**
     * Closes the screen with the id (close = true), or shows it.
     */
    public static void showScreen(int id, boolean close) {
        Screen screen = getScreen(id);
        if (!close) {
            showScreen(screen, false, 0, false);
        } else if (screen != null) {
            screens.remove(new Integer(id));
            close(screen);
        }
    }

    /**
     * Closes the screen; if it was current, the screen it was shown over comes back.
     */
    static void close(Screen screen) {
        history.removeElement(screen);
        if (current == screen) {
            current = null;
            if (!history.isEmpty()) {
                Screen below = (Screen) history.lastElement();
                history.removeElement(below);
                setCurrent(below);
            }
        }
        repaint();
    }

    private static void setCurrent(Screen screen) {
        current = screen;
        ((Host) host()).setSoftKeys(screen.softKeys);
        screen.opened();
        repaint();
    }

    /**
     * Closes every screen and shows screen 0.
     */
    public static void closeAll() {
        history.removeAllElements();
        current = null;
        Screen first = getScreen(0);
        if (first != null) {
            setCurrent(first);
        }
        repaint();
    }

    public static boolean isActive(Screen screen) {
        return current == screen;
    }

    /**
     * Hides the progress note.
     */
    public static void hideProgress() {
        progress = null;
        repaint();
    }

    /**
     * Shows a progress note (a text key) over the current screen until hideProgress().
     */
    public static void showProgress(String text, Object listener) {
        progress = text;
        repaint();
    }

    /**
     * Shows a dialog with a button for each label (a String[]) and id (an int[]).
     */
    public static void showDialog(String titleKey, String text, Object labels, Object ids, Object handler,
            int leftId, int rightId, int style, int flags) {
        String[] names = (String[]) labels;
        ButtonItem[] buttons = new ButtonItem[names == null ? 0 : names.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new ButtonItem();
            buttons[i].setId(((int[]) ids)[i]);
            buttons[i].attach(new ButtonLabel(names[i]), -1, -2, true);
        }
        showScreen(createDialog(titleKey, text, buttons, handler, leftId, rightId, style), false, 0, true);
    }

    /**
     * Shows a message; any key closes it.
     */
    public static void showMessage(String titleKey, String text, Object handler) {
        showDialog(titleKey, text, null, null, handler, -1, -1, 0, 0);
    }

    /**
     * A dialog whose pressed button is reported to the handler as onAction(2, dialog) with the
     * button's id in dialog.actionCode.
     */
    public static DialogScreen createDialog(String titleKey, String text, ButtonItem[] buttons, Object handler,
            int leftId, int rightId, int style) {
        DialogScreen dialog = new DialogScreen(titleKey, text, buttons, leftId, rightId, host().getWidth() - 20);
        dialog.listener = handler;
        return dialog;
    }

    public static Object getTableUi() {
        return tableUi;
    }

    /**
     * Plays the notice sound.
     */
    public static void playSound(int sound, Object target) {
        if (display != null) {
            AlertType.INFO.playSound(display);
        }
    }

    private static final class Host extends Canvas implements CommandListener {
        private Command[] shown = new Command[0];

        Host() {
            setCommandListener(this);
        }

        void setSoftKeys(Command[] keys) {
            for (int i = 0; i < shown.length; i++) {
                removeCommand(shown[i]);
            }
            for (int i = 0; i < keys.length; i++) {
                addCommand(keys[i]);
            }
            shown = keys;
        }

        protected void paint(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            Screen screen = current;
            if (screen instanceof DialogScreen && !history.isEmpty()) {
                ((Screen) history.lastElement()).paint(g);
            }
            if (screen != null) {
                screen.paint(g);
            }
            String text = progress;
            if (text != null) {
                Config f = Config.getFont();
                text = Strings.translate(text);
                int w = f.getStringWidth(text) + 20;
                int h = f.getHeight() + 20;
                int x = Messages.centerOffset(getWidth(), w);
                int y = Messages.centerOffset(getHeight(), h);
                g.setColor(0x103958);
                g.fillRect(x, y, w, h);
                g.setColor(0xFFFFFF);
                g.drawRect(x, y, w - 1, h - 1);
                f.drawString(g, x + 10, y + 10, 0, text);
            }
        }

        protected void keyPressed(int code) {
            Screen screen = current;
            if (screen != null) {
                int action = getGameAction(code);
                screen.handleKey(new KeyEvent(code > 0 ? code : action, action, 0, 0));
            }
        }

        protected void keyRepeated(int code) {
            Screen screen = current;
            if (screen != null) {
                screen.handleRepeat(code);
            }
        }

        protected void pointerPressed(int x, int y) {
            Screen screen = current;
            if (screen != null) {
                screen.handleMousePressed(new KeyEvent(0, 0, x, y));
            }
        }

        public void commandAction(Command c, Displayable d) {
            Screen screen = current;
            if (screen != null) {
                screen.handleCommand(c.getPriority(), screen, null);
            }
        }
    }
}
