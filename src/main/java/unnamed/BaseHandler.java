package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A handler of the in-game menu. The registered handlers build the menu items of menus 0 to 3
 * and handle the items chosen.
 */
public class BaseHandler extends CommandSet {
    static final Hashtable handlers = new Hashtable();

    public void register(int id, BaseHandler handler) {
        handlers.put(new Integer(id), handler);
    }

    /**
     * The MenuItems of the menu with the given id
     */
    public Vector buildCommands(int menuId, Object target) {
        return new Vector();
    }

    public void handleCommand(MenuItem item, Object target) {
    }
}
