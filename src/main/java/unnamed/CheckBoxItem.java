/*
 * A labelled check box that holds the checked flag, draws a box and the translated label, and
 * notifies its listener on each set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A check box with a label. A change is reported to its listener as onAction(9, box).
 */
public class CheckBoxItem extends CommandSet {
    final String label;
    boolean checked;
    CommandSet listener;

    public CheckBoxItem(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Notifies on every call, even when the value is unchanged.
        if (listener != null) {
            listener.onAction(9, this);
        }
        Alerts.repaint();
    }

    int layout(int x, int y, int width) {
        // Font height plus 8 leaves 4 pixels above and below the centred text.
        height = font().getHeight() + 8;
        return super.layout(x, y, width);
    }

    void paint(Graphics g) {
        // The drawRect of width 11 covers 12 pixels, which this centres vertically.
        int by = y + Messages.centerOffset(height, 12);
        g.setColor(0xFFFFFF);
        g.drawRect(x + 2, by, 11, 11);
        if (checked) {
            g.fillRect(x + 5, by + 3, 6, 6);
        }
        Config f = font();
        f.drawString(g, x + 18, y + Messages.centerOffset(height, f.getHeight()), 0, Strings.translate(label));
    }
}
