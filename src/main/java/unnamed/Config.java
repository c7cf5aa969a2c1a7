package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font and text style of the screens: the MIDP system font, drawn in white.
 */
public final class Config {
    private static Config defaultFont;

    private final Font font;

    Config(Font font) {
        this.font = font;
    }

    /**
     * The default font of menus, dialogs and forms.
     */
    public static Config getFont() {
        if (defaultFont == null) {
            defaultFont = new Config(Font.getDefaultFont());
        }
        return defaultFont;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int getStringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Draws the text with its top left corner at x, y. The anchor is always 0 (top left).
     */
    public void drawString(Graphics g, int x, int y, int anchor, String s) {
        int color = g.getColor();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
    }
}
