/*
 * Gives the online tests one client to drive: start sets the program up in this class loader and
 * connects or waits for signIn, and the other methods act as the user does, by keys, button
 * presses, menu choices and typed text on the current screen. Each action and most queries run
 * under SyncLock.getLock(), so a test step never overlaps other code that holds that lock. tick
 * stands in for the frame loop, updating the current screen by 40 ms and then processing queued
 * table events. get returns snapshots of screen and table state by name.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;

/**
 * Drives one client for the online tests: the start's set-up and frame tick
 * (BackgammonMidlet), and the user's keys, buttons, menu items and typed text on the current
 * screen. Loaded in its own class loader by OnlineTest.
 */
public final class OnlineClient implements peer.Client {

    public void start(int port, String name) throws Exception {
        // Static state lives per class loader, so null tables mark this loader's first start; a
        // later start, as after stop, keeps the tables and screens and only connects again.
        synchronized (SyncLock.getLock()) {
            if (TableManager.getTables() == null) {
                Alerts.tableUi = new TableUi();
                TableManager.init();
                GameServiceManager.register();
                Alerts.addScreen(new OverlayForm(), null);
                Alerts.addScreen(new StartScreen(), null);
                Alerts.showScreen(0, false);
            }
        }
        // With a name the client connects to the loopback port at once; with null it waits for
        // signIn.
        if (name != null) {
            ServiceRegistry.connect("localhost:" + port, name);
        } else {
            // the sign-in box is shown on the MIDlet's display
            Alerts.init(MIDletBridge.getCurrentMIDlet());
        }
    }

    public void signIn(String name) {
        key(Canvas.KEY_NUM5);
        // Key 5 on the start screen brings up the box, read from Navigator's static signIn field.
        TextBox box = (TextBox) get(Navigator.class, "signIn", null);
        box.setString(name);
        new Navigator().commandAction(new Command("OK", Command.OK, 1), box);
    }

    public void tick() {
        synchronized (SyncLock.getLock()) {
            GameBase table = TableManager.getCurrentTable();
            if (table instanceof BackgammonGame) {
                // the dice show for a second after each roll: the test lets that second pass at once
                set(BackgammonGame.class, "lastRollTime", table, new Long(0));
            }
            if (Alerts.current != null) {
                Alerts.current.update(40);
            }
            // Queued events are processed after the screen update in the same locked step, so a
            // condition checked after tick sees both.
            TableManager.processQueuedEvents();
        }
    }

    public void key(int code) {
        synchronized (SyncLock.getLock()) {
            // A positive code is passed first with 0 as the second value; a negative code is
            // negated and passed in both places: key(-Canvas.FIRE) gives KeyEvent(8, 8, 0, 0),
            // key(Canvas.KEY_NUM5) gives KeyEvent(53, 0, 0, 0).
            Alerts.current.handleKey(new KeyEvent(code > 0 ? code : -code, code > 0 ? 0 : -code, 0, 0));
        }
    }

    public void command(int code) {
        synchronized (SyncLock.getLock()) {
            Alerts.current.handleCommand(code, Alerts.current, null);
        }
    }

    public void press(int id) {
        synchronized (SyncLock.getLock()) {
            DialogScreen dialog = dialog();
            if (dialog != null) {
                // the focus moves right to the button, fire presses it
                for (int i = 0; i < dialog.content.items.size(); i++) {
                    ButtonItem b = focused(dialog);
                    if (b != null && b.getId() == id) {
                        key(-Canvas.FIRE);
                        return;
                    }
                    key(-Canvas.RIGHT);
                }
            } else {
                Vector bar = (Vector) get(GameScreen.class, "bar", Alerts.current);
                for (int i = 0; i < bar.size(); i++) {
                    CommandSet b = (CommandSet) bar.elementAt(i);
                    if (b instanceof ButtonItem && b.getId() == id) {
                        Alerts.current.onAction(1, b);
                        return;
                    }
                }
                // A negative id not in the bar is sent as a button with the positive id:
                // press(-1300) sends action 1 for button 1300.
                if (id < 0) {
                    // a press on a button no longer shown (a stale press)
                    ButtonItem b = new ButtonItem();
                    b.setId(-id);
                    Alerts.current.onAction(1, b);
                    return;
                }
            }
            throw new AssertionError("no button " + id + " shown");
        }
    }

    public void menu(String item) {
        synchronized (SyncLock.getLock()) {
            command(1);
            Vector menu = (Vector) get(GameScreen.class, "menu", Alerts.current);
            for (int i = 0; i < menu.size(); i++) {
                if (((MenuItem) menu.elementAt(i)).name.equals(item)) {
                    // Index i is reached with i DOWN keys before FIRE picks it.
                    for (int k = 0; k < i; k++) {
                        key(-Canvas.DOWN);
                    }
                    key(-Canvas.FIRE);
                    return;
                }
            }
            command(1);
            throw new AssertionError("no menu item " + item);
        }
    }

    public void type(String text) {
        synchronized (SyncLock.getLock()) {
            // Every InputField of the form gets the same text; a current screen that is not a
            // FormScreen fails the cast.
            Vector items = ((FormScreen) Alerts.current).content.items;
            for (int i = 0; i < items.size(); i++) {
                if (items.elementAt(i) instanceof InputField) {
                    ((InputField) items.elementAt(i)).input.text = text;
                }
            }
        }
    }

    public void play() {
        synchronized (SyncLock.getLock()) {
            // The move is chosen and played under the lock, so no queued event changes the board
            // in between.
            LocalGameTest.playTurn(table());
        }
    }

    /**
     * screen: the current screen's id; text: the shown dialog's text; items: the texts of the
     * current form's items; tables: the open tables; active: the game service. Of the current
     * table: buttons (the action bar's button ids, "1,2"), phase, place, checkers, table (its
     * identity), cube (value), owner (the cube owner's side), clock (per place its running move
     * time, or -1), seats (names), log (the last line under the board), password, party
     * (running).
     */
    public Object get(String what) {
        // The service state is read without the lock, so it can be polled while other code holds
        // it.
        if (what.equals("active")) {
            return Boolean.valueOf(GameServiceManager.isServiceActive());
        }
        synchronized (SyncLock.getLock()) {
            BackgammonGame g = table();
            if (what.equals("screen")) {
                return new Integer(Alerts.current == null ? -1 : Alerts.current.getId());
            } else if (what.equals("text")) {
                DialogScreen d = dialog();
                return d == null ? null : ((TextItem) d.content.items.elementAt(0)).text;
            } else if (what.equals("items")) {
                Vector items = Alerts.current instanceof FormScreen ? ((FormScreen) Alerts.current).content.items
                        : new Vector();
                String[] texts = new String[items.size()];
                for (int i = 0; i < texts.length; i++) {
                    texts[i] = text(items.elementAt(i));
                }
                return texts;
            } else if (what.equals("tables")) {
                return new Integer(TableManager.getTables().size());
            } else if (g == null) {
                return null;
            } else if (what.equals("buttons")) {
                Vector bar = (Vector) get(GameScreen.class, "bar", g.screen);
                String ids = "";
                for (int i = 0; i < bar.size(); i++) {
                    if (bar.elementAt(i) instanceof ButtonItem) {
                        // Bar buttons 1, 2, 3 and 10 read as "1,2,3,10"; a bar without buttons
                        // reads as the empty string.
                        ids += (ids.length() > 0 ? "," : "") + ((CommandSet) bar.elementAt(i)).getId();
                    }
                }
                return ids;
            } else if (what.equals("table")) {
                // The identity hash shows whether the table object was replaced, as when a table
                // is entered again after a reconnect.
                return new Integer(System.identityHashCode(g));
            } else if (what.equals("phase")) {
                return new Integer(g.board.getPhase());
            } else if (what.equals("place")) {
                return new Integer(g.myPlace);
            } else if (what.equals("checkers")) {
                // Cloned so the snapshot stays fixed while the board changes.
                return g.board.getBoard().checkerState.clone();
            } else if (what.equals("cube")) {
                return new Integer(g.board.getCubeValue());
            } else if (what.equals("owner")) {
                return new Integer(g.board.cubeOwner);
            } else if (what.equals("clock")) {
                long[] clocks = new long[g.seats.size()];
                for (int i = 0; i < clocks.length; i++) {
                    Seat s = (Seat) g.seats.elementAt(i);
                    // A seat whose timer is stopped reports -1, so the running clock stands out.
                    clocks[i] = s.timerRunning ? s.normalTime : -1;
                }
                return clocks;
            } else if (what.equals("seats")) {
                return g.getSeat(1).name + "," + g.getSeat(2).name;
            } else if (what.equals("log")) {
                Vector log = (Vector) get(GameScreen.class, "log", g.screen);
                return log.isEmpty() ? "" : log.lastElement();
            } else if (what.equals("password")) {
                return g.password;
            } else if (what.equals("autoroll")) {
                return Boolean.valueOf(g.autoRoll);
            } else if (what.equals("party")) {
                return Boolean.valueOf(g.isActive());
            }
            // Unknown names fail here only while a table is open; with none they returned null
            // above.
            throw new IllegalArgumentException(what);
        }
    }

    public void stop() {
        // Only the connection is closed; this loader's tables and screens stay, so start can
        // connect again.
        Connection c = ServiceRegistry.getConnection();
        if (c != null) {
            c.close();
        }
    }

    private static BackgammonGame table() {
        return (BackgammonGame) TableManager.getCurrentTable();
    }

    /** The dialog shown: a dialog screen, or a popup on the current screen. */
    private static DialogScreen dialog() {
        Screen s = Alerts.current;
        return s instanceof DialogScreen ? (DialogScreen) s : s == null ? null : s.popup;
    }

    /** The text of a form item; a table's cells row by row. */
    private static String text(Object item) {
        if (item instanceof ButtonItem) {
            return ((ButtonItem) item).label.text;
        } else if (item instanceof TextItem) {
            return ((TextItem) item).text;
        } else if (!(item instanceof TableCell)) {
            return "";
        }
        // Cells are indexed column first and read row by row: columns {a, b} and {c, d} give "a c
        // b d"; the row count comes from the first column.
        CommandSet[][] cells = (CommandSet[][]) get(TableCell.class, "cells", item);
        String text = "";
        for (int row = 0; row < cells[0].length; row++) {
            for (int column = 0; column < cells.length; column++) {
                text += (text.length() > 0 ? " " : "") + text(cells[column][row]);
            }
        }
        return text;
    }

    private static ButtonItem focused(DialogScreen d) {
        for (int i = 0; i < d.content.items.size(); i++) {
            Object item = d.content.items.elementAt(i);
            // The first focused button wins; null means no button has focus.
            if (item instanceof ButtonItem && ((ButtonItem) item).focused) {
                return (ButtonItem) item;
            }
        }
        return null;
    }

    private static Field field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class c, String name, Object o, Object value) {
        try {
            field(c, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With a null object a static field is read, as for Navigator's signIn box.
     */
    private static Object get(Class c, String name, Object o) {
        try {
            return field(c, name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
