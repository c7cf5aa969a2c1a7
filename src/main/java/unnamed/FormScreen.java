package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of stacked items under a title, with the soft key commands 7 (OK) and 8 (Back).
 * The form ends with closeWith(code), which closes it and reports the code to its listener.
 */
public class FormScreen extends Screen {
    /**
     * Title key
     */
    public String header;

    /**
     * The code the form ended with
     */
    public int actionCode;

    public ItemGroup content = new ItemGroup();

    final int formWidth;
    final int formHeight;
    private int scroll;

    /**
     * Offset of the contents (Viewport.setOffset while the form is made)
     */
    int offset;

    public FormScreen(int width, int height, String titleKey) {
        formWidth = width;
        formHeight = height;
        header = titleKey;
        softKeys = new Command[] {new Command("OK", Command.OK, 7), new Command("Back", Command.BACK, 8)};
        Viewport.form = this;
    }

    /**
     * Sets the contents, the title and the screen id of the form.
     *
     * @param content the items
     * @param title   title key
     * @param id      screen id
     * @param style   style of the form
     * @param flag    unused
     */
    public void attach(ItemGroup content, String title, int id, int style, boolean flag) {
        this.content = content;
        header = title;
        setId(id);
    }

    public void layoutItems() {
        content.layout(0, titleHeight() + offset - scroll, formWidth);
    }

    public void updateLayout() {
        Alerts.repaint();
    }

    public CommandSet getView() {
        return this;
    }

    /**
     * Ends the form with the code: the form closes and its listener gets onAction(2, this).
     */
    public void closeWith(int code) {
        actionCode = code;
        close();
        if (listener != null) {
            ((CommandSet) listener).onAction(2, this);
        }
    }

    void close() {
        Alerts.close(this);
    }

    /**
     * Back (8) closes the form.
     */
    public void handleCommand(int command, CommandSet source, CommandSet target) {
        if (command == 8) {
            close();
        }
    }

    /**
     * Up and down scroll the items.
     */
    public boolean handleKey(KeyEvent e) {
        if (e.action == Canvas.UP && scroll > 0) {
            scroll -= 20;
        } else if (e.action == Canvas.DOWN && content.height - scroll > formHeight) {
            scroll += 20;
        }
        Alerts.repaint();
        return true;
    }

    /**
     * Whether the key types text: a character key or fire.
     */
    public boolean isInputKey(KeyEvent e) {
        return e.key >= 32 || e.action == Canvas.FIRE;
    }

    private int titleHeight() {
        return header == null || header.length() == 0 ? 0 : font().getHeight() + 6;
    }

    void paint(Graphics g) {
        g.setColor(0x103958);
        g.fillRect(0, 0, formWidth, formHeight);
        layoutItems();
        content.paint(g);
        int th = titleHeight();
        if (th > 0) {
            g.setColor(0x225D7E);
            g.fillRect(0, 0, formWidth, th);
            String title = Strings.translate(header);
            font().drawString(g, Messages.centerOffset(formWidth, font().getStringWidth(title)), 3, 0, title);
        }
    }
}
