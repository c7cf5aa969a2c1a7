package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A box over the screen below it: a title, a text and buttons. A pressed button ends the dialog
 * with its id (closeWith). The soft keys press the buttons leftId and rightId.
 */
public class DialogScreen extends FormScreen {
    /**
     * Time after which the dialog closes by itself, in ms; without one it closes after the delay
     */
    public int timeout;

    /**
     * Time in ms before the buttons take presses
     */
    public long delay;

    private final ButtonItem[] buttons;
    private final int leftId;
    private final int rightId;
    private int focus;
    private long openedAt;
    private Timer timer;

    /**
     * The screen this dialog is shown on as a popup, or null for a dialog screen of its own
     */
    Screen popupOf;

    DialogScreen(String titleKey, String text, ButtonItem[] buttons, int leftId, int rightId, int width) {
        super(width, 0, titleKey);
        this.buttons = buttons;
        this.leftId = leftId;
        this.rightId = rightId;
        content.setPadding(4, 4, 4, 4);
        TextItem t = new TextItem(text);
        t.setAlign(Graphics.HCENTER);
        content.add(t);
        for (int i = 0; i < buttons.length; i++) {
            content.add(buttons[i]);
        }
        if (buttons.length > 0) {
            buttons[0].focused = true;
        }
    }

    final boolean hasButtons() {
        return buttons.length > 0;
    }

    void opened() {
        if (openedAt != 0) {
            return;
        }
        openedAt = System.currentTimeMillis();
        long closeAfter = timeout > 0 ? timeout : delay;
        if (closeAfter > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    close();
                }
            }, closeAfter);
        }
    }

    void close() {
        if (timer != null) {
            timer.cancel();
        }
        if (popupOf != null) {
            if (popupOf.popup == this) {
                popupOf.popup = null;
                Alerts.repaint();
            }
        } else {
            super.close();
        }
    }

    private void press(int id) {
        if (System.currentTimeMillis() - openedAt >= delay) {
            closeWith(id);
        }
    }

    public boolean handleKey(KeyEvent e) {
        if (buttons.length == 0) {
            press(-1);
            return true;
        }
        buttons[focus].focused = false;
        switch (e.action) {
            case Canvas.UP:
            case Canvas.LEFT:
                focus = (focus + buttons.length - 1) % buttons.length;
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                focus = (focus + 1) % buttons.length;
                break;
            case Canvas.FIRE:
                press(buttons[focus].getId());
                break;
            default:
                break;
        }
        buttons[focus].focused = true;
        Alerts.repaint();
        return true;
    }

    public boolean handleMousePressed(KeyEvent e) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(e.x, e.y)) {
                press(buttons[i].getId());
            }
        }
        return true;
    }

    /**
     * Command 7 presses the button leftId, 8 the button rightId; Back without a button closes.
     */
    public void handleCommand(int command, CommandSet source, CommandSet target) {
        int id = command == 7 ? leftId : rightId;
        if (id != -1) {
            press(id);
        } else if (command == 8 || buttons.length == 0) {
            press(-1);
        }
    }

    void paint(Graphics g) {
        Canvas host = Alerts.host();
        int th = header == null || header.length() == 0 ? 0 : font().getHeight() + 6;
        int h = th + content.layout(0, 0, formWidth);
        int bx = Messages.centerOffset(host.getWidth(), formWidth);
        int by = Messages.centerOffset(host.getHeight(), h);
        content.layout(bx, by + th, formWidth);
        g.setColor(0x103958);
        g.fillRect(bx, by, formWidth, h);
        if (th > 0) {
            g.setColor(0x225D7E);
            g.fillRect(bx, by, formWidth, th);
            String title = Strings.translate(header);
            font().drawString(g, bx + Messages.centerOffset(formWidth, font().getStringWidth(title)), by + 3, 0, title);
        }
        content.paint(g);
        g.setColor(0xFFFFFF);
        g.drawRect(bx, by, formWidth - 1, h - 1);
    }
}
