package unnamed;

import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the board screen of a table. The board is drawn by the subclass (drawBoard) on
 * the top 332 pixels; below it lie the action bar (buttons and the check box) and the log lines.
 * Popups (notices and confirmations) and the in-game menu (soft key "Menu", built by the
 * registered BaseHandlers) are drawn over the board and take the input while open.
 */
public abstract class GameScreen extends Screen {
    private static final int BOARD_HEIGHT = 332;

    /**
     * Font of the board texts
     */
    Config textFont;

    private final Vector log = new Vector();
    private final Vector bar = new Vector();
    private Vector menu;
    private Vector menuOwners;
    private int menuFocus;

    public GameScreen() {
        softKeys = new Command[] {new Command("Menu", Command.SCREEN, 1)};
    }

    /**
     * The width of the display
     */
    public static int getWidth() {
        return Alerts.host().getWidth();
    }

    /**
     * A button or check box label: the prefix (the shortcut) and the text key.
     */
    public static String label(String prefix, String key) {
        return prefix + " " + key;
    }

    /**
     * The screen id of a table's screen: 4096 plus the table's local id.
     */
    public int getId() {
        GameBase table = TableManager.findTableByView(this);
        if (table != null) {
            id = 4096 + table.localId;
        }
        return id;
    }

    public void refresh() {
        Alerts.repaint();
    }

    public void repaintRegion(int x, int y, int width, int height) {
        Alerts.repaint(x, y, width, height);
    }

    public void repaintRegion(Rect r) {
        repaintRegion(r.x, r.y, r.width, r.height);
    }

    /**
     * Adds a line (or several, split at "\n") to the log under the board.
     */
    public void showMessage(String text) {
        int start = 0;
        while (start < text.length()) {
            int nl = text.indexOf('\n', start);
            String line = text.substring(start, nl == -1 ? text.length() : nl);
            if (line.length() > 0) {
                log.addElement(line);
            }
            start = nl == -1 ? text.length() : nl + 1;
        }
        while (log.size() > 20) {
            log.removeElementAt(0);
        }
        refresh();
    }

    /**
     * A notice over the board that closes by itself after the timeout (or, without one, the
     * delay).
     */
    public void showNotify(String titleKey, String text, int timeout, int delay) {
        DialogScreen notice = new DialogScreen(titleKey, text, new ButtonItem[0], -1, -1, getWidth() - 40);
        notice.timeout = timeout;
        notice.delay = delay;
        openPopup(notice);
    }

    /**
     * A yes/no question over the board; the answer comes back as onAction(2, dialog) with the
     * dialog's actionCode yesCode or noCode.
     */
    public void showConfirm(String titleKey, String textKey, String[] labels, int[] ids, int yesCode, int noCode,
            int width) {
        ButtonItem[] buttons = new ButtonItem[2 + labels.length];
        buttons[0] = button("_yes", yesCode);
        buttons[1] = button("_no", noCode);
        for (int i = 0; i < labels.length; i++) {
            buttons[2 + i] = button(labels[i], ids[i]);
        }
        openPopup(new DialogScreen(titleKey, textKey, buttons, yesCode, noCode, width));
    }

    private static ButtonItem button(String label, int code) {
        ButtonItem b = new ButtonItem();
        b.setId(code);
        b.attach(new ButtonLabel(label), -1, -2, true);
        return b;
    }

    private void openPopup(DialogScreen dialog) {
        dialog.popupOf = this;
        dialog.listener = this;
        popup = dialog;
        dialog.opened();
        refresh();
    }

    /**
     * Shows buttons in the action bar; a press, or its shortcut key, comes back as
     * onAction(1, button) with the button's id the code.
     */
    public void showButtons(Object[] labels, int[] codes, int[] keys, boolean show) {
        for (int i = 0; i < labels.length; i++) {
            ButtonItem b = button((String) labels[i], codes[i]);
            b.key = keys[i];
            bar.addElement(b);
        }
        refresh();
    }

    /**
     * Closes the popup, the menu and the action bar's buttons.
     */
    public void closePopups() {
        popup = null;
        menu = null;
        bar.removeAllElements();
        refresh();
    }

    public void removeActionButtons() {
        bar.removeAllElements();
        refresh();
    }

    public CheckBoxItem createCheckBox(Object label, boolean checked, CommandSet listener) {
        CheckBoxItem box = new CheckBoxItem((String) label);
        box.checked = checked;
        box.listener = listener;
        return box;
    }

    public CommandSet getItemListener() {
        return this;
    }

    /**
     * Adds an item to the action bar; a new check box takes the place of the one shown.
     */
    public void addItem(CommandSet item) {
        for (int i = bar.size() - 1; i >= 0; i--) {
            if (bar.elementAt(i) instanceof CheckBoxItem) {
                bar.removeElementAt(i);
            }
        }
        bar.addElement(item);
        refresh();
    }

    public void showScreen(int id) {
        Alerts.showScreen(id, false);
    }

    public void updateSeat(int previous, int current) {
        refresh();
    }

    public void resume(boolean show, long resumeId) {
        refresh();
    }

    /**
     * Key on the board
     *
     * @param key the key code of a character key, otherwise the game action
     * @return whether the key was used
     */
    public abstract boolean handleKeyPressed(int key);

    /**
     * Draws the board.
     */
    public abstract void drawBoard(Graphics g);

    public boolean handleKey(KeyEvent e) {
        if (menu != null) {
            menuKey(e);
            return true;
        }
        if (popup != null && popup.hasButtons()) {
            return popup.handleKey(e);
        }
        for (int i = 0; i < bar.size(); i++) {
            if (bar.elementAt(i) instanceof ButtonItem && ((ButtonItem) bar.elementAt(i)).key == e.key) {
                onAction(1, (ButtonItem) bar.elementAt(i));
                return true;
            }
        }
        return handleKeyPressed(e.key);
    }

    /**
     * Offers the press to the menu, the popup and the action bar; returns true if one took it.
     */
    public boolean handleMousePressed(KeyEvent e) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                if (((MenuItem) menu.elementAt(i)).contains(e.x, e.y)) {
                    menuFocus = i;
                    chooseMenuItem();
                    return true;
                }
            }
            menu = null;
            refresh();
            return true;
        }
        if (popup != null && popup.hasButtons()) {
            return popup.handleMousePressed(e);
        }
        for (int i = 0; i < bar.size(); i++) {
            CommandSet item = (CommandSet) bar.elementAt(i);
            if (item.contains(e.x, e.y)) {
                if (item instanceof CheckBoxItem) {
                    ((CheckBoxItem) item).setChecked(!((CheckBoxItem) item).isChecked());
                } else {
                    onAction(1, item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The soft key opens the menu of menus 0 to 3 (1 and 2 at a local table) as the registered
     * handlers build it, or closes it.
     */
    public void handleCommand(int command, CommandSet source, CommandSet target) {
        if (menu != null) {
            menu = null;
        } else {
            menu = new Vector();
            menuOwners = new Vector();
            GameBase table = TableManager.findTableByView(this);
            for (int id = 0; id < 4; id++) {
                // menus 0 (players and invitations) and 3 (table properties) are a server table's
                if ((id == 0 || id == 3) && table != null && !table.isServerTable()) {
                    continue;
                }
                for (Enumeration e = BaseHandler.handlers.elements(); e.hasMoreElements(); ) {
                    BaseHandler handler = (BaseHandler) e.nextElement();
                    Vector items = handler.buildCommands(id, this);
                    for (int i = 0; i < items.size(); i++) {
                        menu.addElement(items.elementAt(i));
                        menuOwners.addElement(handler);
                    }
                }
            }
            menuFocus = 0;
        }
        refresh();
    }

    private void menuKey(KeyEvent e) {
        if (e.action == Canvas.UP && menuFocus > 0) {
            menuFocus--;
        } else if (e.action == Canvas.DOWN && menuFocus < menu.size() - 1) {
            menuFocus++;
        } else if (e.action == Canvas.FIRE && menu.size() > 0) {
            chooseMenuItem();
            return;
        } else if (e.action != Canvas.UP && e.action != Canvas.DOWN) {
            menu = null;
        }
        refresh();
    }

    private void chooseMenuItem() {
        MenuItem item = (MenuItem) menu.elementAt(menuFocus);
        if (item.closeOnSelect) {
            menu = null;
        }
        ((BaseHandler) menuOwners.elementAt(menuFocus)).handleCommand(item, this);
        refresh();
    }

    void paint(Graphics g) {
        Canvas host = Alerts.host();
        Config f = Config.getFont();
        g.setColor(0);
        g.fillRect(0, BOARD_HEIGHT, host.getWidth(), host.getHeight() - BOARD_HEIGHT);
        drawBoard(g);

        // action bar: the items share the width
        int barHeight = f.getHeight() + 12;
        for (int i = 0; i < bar.size(); i++) {
            int w = host.getWidth() / bar.size();
            CommandSet item = (CommandSet) bar.elementAt(i);
            item.layout(i * w + 2, BOARD_HEIGHT + 2, w - 4);
            item.height = barHeight - 4;
            item.paint(g);
        }

        // the last log lines that fit
        int lines = (host.getHeight() - BOARD_HEIGHT - barHeight) / f.getHeight();
        int first = Math.max(0, log.size() - lines);
        for (int i = first; i < log.size(); i++) {
            f.drawString(g, 2, BOARD_HEIGHT + barHeight + (i - first) * f.getHeight(), 0, (String) log.elementAt(i));
        }

        if (popup != null) {
            popup.paint(g);
        }
        if (menu != null) {
            int h = 0;
            for (int i = 0; i < menu.size(); i++) {
                h += ((MenuItem) menu.elementAt(i)).layout(0, 0, 220);
            }
            int y = BOARD_HEIGHT - h;
            g.setColor(0x103958);
            g.fillRect(0, y, 220, h);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = (MenuItem) menu.elementAt(i);
                item.layout(0, y, 220);
                if (i == menuFocus) {
                    g.setColor(0x4882A4);
                    g.fillRect(0, y, 220, item.height);
                }
                item.paint(g);
                y += item.height;
            }
            g.setColor(0xFFFFFF);
            g.drawRect(0, BOARD_HEIGHT - h, 219, h - 1);
        }
    }
}
