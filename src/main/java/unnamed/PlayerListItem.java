package unnamed;

import java.util.Vector;

/**
 * One list of players on PlayersInGameScreen: its caption (a text key), its source (the type of
 * the presence group it is read from) and the nicks read.
 */
public class PlayerListItem {
    public String name;
    public String model;
    final Vector names = new Vector();

    /**
     * Reads the nicks of the presence group (reply 70) named by the model: repeated field 1.
     */
    public void fetch() {
        names.removeAllElements();
        byte[] data = UserPresence.getGroup(model);
        if (data == null) {
            return;
        }
        try {
            ProtoReader reader = ProtoReader.wrap(data);
            for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
                if (tag >>> 3 == 1) {
                    names.addElement(reader.readString());
                } else {
                    reader.skipField(tag);
                }
            }
        } catch (ProtoException e) {
            GameBase.logError("Presence group " + model + ": " + e);
        }
    }

    /**
     * Puts the nicks in alphabetical order.
     */
    public void sortNames() {
        for (int i = 1; i < names.size(); i++) {
            String nick = (String) names.elementAt(i);
            int k = i;
            while (k > 0 && ((String) names.elementAt(k - 1)).compareTo(nick) > 0) {
                names.setElementAt(names.elementAt(k - 1), k);
                k--;
            }
            names.setElementAt(nick, k);
        }
    }
}
