package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of the in-game menu, matched by its name (a text key). An item with a check box shows
 * the box before its name.
 */
public class MenuItem extends CommandSet {
    public String name;

    /**
     * Whether choosing the item closes the menu
     */
    public boolean closeOnSelect = true;

    final CheckBoxItem box;

    public MenuItem(String name, Config style, byte type) {
        this(null, name, style);
    }

    public MenuItem(CheckBoxItem box, String name, Config style) {
        this.box = box;
        this.name = name;
        this.style = style;
    }

    public MenuItem(String name, Config style) {
        this(null, name, style);
    }

    int layout(int x, int y, int width) {
        height = font().getHeight() + 6;
        return super.layout(x, y, width);
    }

    void paint(Graphics g) {
        int tx = x + 4;
        if (box != null) {
            box.layout(x, y, 18);
            box.height = height;
            box.paint(g);
            tx = x + 22;
        }
        font().drawString(g, tx, y + Messages.centerOffset(height, font().getHeight()), 0, Strings.translate(name));
    }
}
