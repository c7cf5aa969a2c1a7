package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text of a button; the key tokens in it are translated when drawn.
 */
public class ButtonLabel extends CommandSet {
    public int fontId;
    final String text;

    public ButtonLabel(String text) {
        this.text = text;
    }

    void paint(Graphics g) {
        String s = Strings.translate(text);
        Config f = font();
        f.drawString(g, x + Messages.centerOffset(width, f.getStringWidth(s)), y + Messages.centerOffset(height, f.getHeight()), 0, s);
    }
}
