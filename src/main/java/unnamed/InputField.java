/*
 * Provides a form item that shows a title and the current text in a box, with each character shown
 * as an asterisk in password mode. onInputKey replaces the display with a MIDP TextBox seeded with
 * the current text. commandAction copies the edited text back only on OK, then returns the display
 * to Alerts.host().
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text field in a form: a title and the entered text. The text is edited in a MIDP TextBox.
 */
public class InputField extends CommandSet implements CommandListener {
    public final TextItem input;
    private String title = "";
    private int constraints;
    private TextBox editor;

    public InputField(String text) {
        input = new TextItem(text);
    }

    /**
     * @param constraints MIDP TextField constraints, e.g. TextField.PASSWORD
     */
    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Opens the text editor; its OK takes the text over.
     */
    public void onInputKey() {
        // Holds at most 64 characters; MIDP rejects an initial text longer than that, or one that
        // does not fit the constraints.
        editor = new TextBox(Strings.translate(title), input.text, 64, constraints);
        editor.addCommand(new Command("OK", Command.OK, 1));
        editor.addCommand(new Command("Cancel", Command.CANCEL, 2));
        editor.setCommandListener(this);
        Alerts.display.setCurrent(editor);
    }

    public void commandAction(Command c, Displayable d) {
        // Cancel leaves input.text as it was.
        if (c.getCommandType() == Command.OK) {
            input.text = editor.getString();
        }
        Alerts.display.setCurrent(Alerts.host());
    }

    int layout(int x, int y, int width) {
        // This fits the title line, a 2 px gap and a box of font height plus 6; with a 12 px font
        // that is 12 + 2 + 18 = 32 of the 34 px.
        height = 2 * font().getHeight() + 10;
        return super.layout(x, y, width);
    }

    void paint(Graphics g) {
        Config f = font();
        f.drawString(g, x, y, 0, Strings.translate(title));
        String shown = input.text;
        // Each character becomes one asterisk, so the length stays visible.
        if ((constraints & TextField.PASSWORD) != 0) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        int fy = y + f.getHeight() + 2;
        g.setColor(0x225D7E);
        g.fillRect(x, fy, width, f.getHeight() + 6);
        g.setColor(0xFFFFFF);
        // drawRect covers one pixel more than its width and height, so width - 1 and height + 5
        // keep the outline inside the filled box.
        g.drawRect(x, fy, width - 1, f.getHeight() + 5);
        f.drawString(g, x + 4, fy + 3, 0, shown);
    }
}
