package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A button: a framed label with an id and an optional shortcut key.
 */
public class ButtonItem extends CommandSet {
    ButtonLabel label;
    int key;
    boolean focused;

    /**
     * Gives the button its label.
     *
     * @param label the label
     * @param w     width mode (-1)
     * @param h     height mode (-2)
     * @param fit   always true
     */
    public void attach(ButtonLabel label, int w, int h, boolean fit) {
        this.label = label;
    }

    int layout(int x, int y, int width) {
        height = label.font().getHeight() + 8;
        return super.layout(x, y, width);
    }

    void paint(Graphics g) {
        g.setColor(focused ? 0x4882A4 : 0x225D7E);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, width - 1, height - 1);
        label.layout(x, y, width);
        label.height = height;
        label.paint(g);
    }
}
