package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 0, the start page: a game against the computer or for two players on one device, for
 * long nards (gtype 1) or backgammon (gtype 2), and the online tables.
 */
public final class StartScreen extends Screen {
    private static final String[] ITEMS = {"_bgbot", "_rnbot", "_bghotseat", "_rnhotseat", "_online"};
    private static final int ROW = 32;
    private static final int TOP = 40;

    private int focus;

    public StartScreen() {
        id = 0;
    }

    void paint(Graphics g) {
        Config f = Config.getFont();
        int w = Alerts.host().getWidth();
        g.setColor(0x103958);
        g.fillRect(0, 0, w, Alerts.host().getHeight());
        for (int i = 0; i < ITEMS.length; i++) {
            int y = TOP + i * ROW;
            if (i == focus) {
                g.setColor(0x3070A0);
                g.fillRect(10, y, w - 20, ROW - 4);
            }
            f.drawString(g, 20, y + (ROW - 4 - f.getHeight()) / 2, 0, (i + 1) + " " + Strings.translate(ITEMS[i]));
        }
    }

    public boolean handleKey(KeyEvent e) {
        if (e.key >= Canvas.KEY_NUM1 && e.key < Canvas.KEY_NUM1 + ITEMS.length) {
            select(e.key - Canvas.KEY_NUM1);
        } else if (e.action == Canvas.UP || e.action == Canvas.DOWN) {
            focus = (focus + (e.action == Canvas.UP ? ITEMS.length - 1 : 1)) % ITEMS.length;
            Alerts.repaint();
        } else if (e.action == Canvas.FIRE) {
            select(focus);
        }
        return true;
    }

    public boolean handleMousePressed(KeyEvent e) {
        int i = (e.y - TOP) / ROW;
        if (e.y >= TOP && i < ITEMS.length) {
            select(i);
        }
        return true;
    }

    private void select(int item) {
        focus = item;
        if (item == 4) {
            Navigator.openLobby(this);
            return;
        }
        openLocalGame(item < 2 ? 1 : 2, item % 2 == 0 ? 2 : 1);
    }

    /**
     * Opens a local table the way a server table is opened, so that it becomes the current table.
     *
     * @param mode  1 against the computer, 2 two players on one device
     * @param gtype 1 long nards, 2 backgammon
     */
    static GameBase openLocalGame(int mode, int gtype) {
        ParamMessage modeParam = new ParamMessage();
        modeParam.intValue = new Integer(mode);
        ParamMessage gtypeParam = new ParamMessage();
        gtypeParam.intValue = new Integer(gtype);
        ParamMessage doublingParam = new ParamMessage();
        doublingParam.boolValue = Boolean.TRUE;
        GameEvent event = new GameEvent();
        event.params = new Record[] {new Record("gamemode", modeParam, 2, null, null), new Record("gtype", gtypeParam, 2, null, null),
                new Record("doubling", doublingParam, 4, null, null)};
        GameBase table = TableManager.createOrUpdateTable(event, null);
        Alerts.showScreen(table.screen, false, 0, false);
        return table;
    }
}
