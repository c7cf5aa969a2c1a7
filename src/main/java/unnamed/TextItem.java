/*
 * Wraps translated text into lines for the item width and draws them. layout splits the text at
 * each newline. It then breaks any too-wide line at the last space that leaves a fitting prefix,
 * and sets height to the line count times the font height. paint only draws the lines the last
 * layout stored, so layout must run first.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A text, translated and wrapped to the item width; "\n" starts a new line.
 */
public class TextItem extends CommandSet {
    String text;
    private final Vector lines = new Vector();

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    int layout(int x, int y, int width) {
        lines.removeAllElements();
        Config f = font();
        String s = Strings.translate(text);
        int start = 0;
        // The <= lets a text ending in a newline give a final empty line. The loop otherwise ends
        // through the break when no newline remains.
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            String line = s.substring(start, nl == -1 ? s.length() : nl);
            // Words go on the line while they fit; a single word wider than the item stays whole.
            while (f.getStringWidth(line) > width && line.indexOf(' ') > 0) {
                int cut = line.lastIndexOf(' ');
                while (cut > 0 && f.getStringWidth(line.substring(0, cut)) > width) {
                    cut = line.lastIndexOf(' ', cut - 1);
                }
                // A cut of 0 or -1 means no prefix before a space fits, so the rest stays as one
                // overlong line.
                if (cut <= 0) {
                    break;
                }
                lines.addElement(line.substring(0, cut));
                // The space at the cut is dropped, and the remainder is tested again on the next
                // pass.
                line = line.substring(cut + 1);
            }
            lines.addElement(line);
            if (nl == -1) {
                break;
            }
            start = nl + 1;
        }
        height = lines.size() * f.getHeight();
        return super.layout(x, y, width);
    }

    void paint(Graphics g) {
        Config f = font();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            f.drawString(g, alignX(f.getStringWidth(line)), y + i * f.getHeight(), 0, line);
        }
    }
}
