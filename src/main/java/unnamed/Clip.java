package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Clip test, so painting can skip what lies outside the repainted area.
 */
public final class Clip {

    /**
     * Returns true if the rectangle meets the clip rectangle of the graphics.
     */
    public static boolean intersects(Graphics g, Rect r) {
        return r.x < g.getClipX() + g.getClipWidth() && g.getClipX() < r.x + r.width
                && r.y < g.getClipY() + g.getClipHeight() && g.getClipY() < r.y + r.height;
    }
}
