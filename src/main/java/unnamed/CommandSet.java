package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of all screens, items and listeners: an id, the event callback, and the box the item is
 * laid out in.
 */
public class CommandSet {
    int id;

    /**
     * Box set by the layout
     */
    int x;
    int y;
    int width;
    int height;

    /**
     * Alignment as Graphics anchor bits: HCENTER (1) centres, RIGHT (8) right-aligns
     */
    int align;
    Config style;
    int padTop;
    int padRight;
    int padBottom;
    int padLeft;
    boolean enabled = true;
    boolean visible = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Event from a component: type 1 a button press, 2 a form or dialog result, 9 a check box
     * change.
     */
    public void onAction(int type, CommandSet source) {
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setStyle(Config style) {
        this.style = style;
    }

    public void setPadding(int top, int right, int bottom, int left) {
        padTop = top;
        padRight = right;
        padBottom = bottom;
        padLeft = left;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisibleFlag(boolean visible) {
        this.visible = visible;
    }

    /**
     * Places the item at x, y with the given width and returns its height.
     */
    int layout(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        return height;
    }

    void paint(Graphics g) {
    }

    final boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    final Config font() {
        return style != null ? style : Config.getFont();
    }

    /**
     * X at which a text of the given width starts inside the item, by its alignment.
     */
    final int alignX(int textWidth) {
        if ((align & Graphics.HCENTER) != 0) {
            return x + Messages.centerOffset(width, textWidth);
        }
        if ((align & Graphics.RIGHT) != 0) {
            return x + width - textWidth;
        }
        return x;
    }
}
