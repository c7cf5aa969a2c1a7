/*
 * Lays out child items one under another inside the group's padding and paints the visible ones.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Items stacked from top to bottom.
 */
public class ItemGroup extends CommandSet {
    final Vector items = new Vector();
    private int spacing;

    public void add(CommandSet item) {
        items.addElement(item);
    }

    /**
     * Adds empty space of the given height.
     */
    public void addSpacer(int x, int y, int width, int height) {
        CommandSet spacer = new CommandSet();
        spacer.height = height;
        items.addElement(spacer);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public CommandSet getLayoutConfig() {
        return this;
    }

    int layout(int x, int y, int width) {
        int h = padTop;
        for (int i = 0; i < items.size(); i++) {
            CommandSet item = (CommandSet) items.elementAt(i);
            // Spacing is added after every item, the last one included. With padTop 4, two items
            // of 20 px, spacing 2 and padBottom 4, the height is 4 + 22 + 22 + 4 = 52.
            h += item.layout(x + padLeft, y + h, width - padLeft - padRight) + spacing;
        }
        height = h + padBottom;
        return super.layout(x, y, width);
    }

    void paint(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            CommandSet item = (CommandSet) items.elementAt(i);
            // Hidden items are skipped only when painting, so they still take their space in the
            // layout.
            if (item.visible) {
                item.paint(g);
            }
        }
    }
}
