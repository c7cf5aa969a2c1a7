package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A screen that lists entries as buttons under a title: up and down move the focus, fire, OK or
 * a press chooses an entry, Back closes the screen. The lobby and the player and game lists are
 * built on it.
 */
abstract class ListScreen extends FormScreen {
    private int focus;

    ListScreen(int id, String titleKey) {
        super(Alerts.host().getWidth(), Alerts.host().getHeight(), titleKey);
        setId(id);
    }

    /**
     * Shows one button per label; the focus stays on the same position where it can.
     */
    final void setEntries(String[] labels) {
        ItemGroup group = new ItemGroup();
        group.setPadding(4, 4, 4, 4);
        group.setSpacing(2);
        for (int i = 0; i < labels.length; i++) {
            ButtonItem button = new ButtonItem();
            button.setId(i);
            button.attach(new ButtonLabel(labels[i]), -1, -2, true);
            group.add(button);
        }
        content = group;
        setFocus(Math.min(focus, labels.length - 1));
    }

    /**
     * The entry at the index was chosen.
     */
    abstract void choose(int index);

    private void setFocus(int index) {
        focus = Math.max(index, 0);
        for (int i = 0; i < content.items.size(); i++) {
            ((ButtonItem) content.items.elementAt(i)).focused = i == focus;
        }
        Alerts.repaint();
    }

    public boolean handleKey(KeyEvent e) {
        if (e.action == Canvas.UP) {
            setFocus(focus - 1);
        } else if (e.action == Canvas.DOWN) {
            setFocus(Math.min(focus + 1, content.items.size() - 1));
        } else if (e.action == Canvas.FIRE && focus < content.items.size()) {
            choose(focus);
        }
        return true;
    }

    public boolean handleMousePressed(KeyEvent e) {
        for (int i = 0; i < content.items.size(); i++) {
            if (((CommandSet) content.items.elementAt(i)).contains(e.x, e.y)) {
                setFocus(i);
                choose(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Command 7 (OK) chooses the focused entry, 8 (Back) closes the screen.
     */
    public void handleCommand(int command, CommandSet source, CommandSet target) {
        if (command == 7 && focus < content.items.size()) {
            choose(focus);
        } else if (command == 8) {
            close();
        }
    }
}
