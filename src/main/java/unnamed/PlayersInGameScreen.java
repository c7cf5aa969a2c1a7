package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Lists of players, each under its caption: the players at a table, or the lists to invite from.
 * With commands.action "_invite", choosing a nick, or typing one in the manual list, ends the
 * screen with that nick (chosen) for its listener.
 */
public final class PlayersInGameScreen extends ListScreen implements CommandListener {

    /**
     * What choosing a player does
     */
    public static final class Commands {
        public String action;
    }

    public final Commands commands = new Commands();

    /**
     * Shown over the current screen
     */
    public boolean showOnTop;

    /**
     * Per entry: the nick, the ManualInvite list, or null for a caption
     */
    private final Vector entries = new Vector();

    private TextBox typed;

    /**
     * The nick chosen
     */
    public String chosen;

    public PlayersInGameScreen(PlayerListItem[] lists, String titleKey) {
        super(-1, titleKey);
        Vector labels = new Vector();
        for (int i = 0; i < lists.length; i++) {
            labels.addElement(lists[i].name);
            entries.addElement(lists[i] instanceof ManualInvite ? lists[i] : null);
            for (int k = 0; k < lists[i].names.size(); k++) {
                labels.addElement(lists[i].names.elementAt(k));
                entries.addElement(lists[i].names.elementAt(k));
            }
        }
        String[] shown = new String[labels.size()];
        labels.copyInto(shown);
        setEntries(shown);
    }

    /**
     * The players of the table: who sits at its places, then the others the server listed.
     */
    public static PlayersInGameScreen create(GameBase game) {
        PlayerListItem list = new PlayerListItem();
        list.name = "_plrsinthegame";
        for (int i = 0; i < game.seats.size(); i++) {
            Seat seat = (Seat) game.seats.elementAt(i);
            if (seat.player != null) {
                list.names.addElement(seat.name);
            }
        }
        for (int i = 0; game.players != null && i < game.players.size(); i++) {
            String nick = ((ChannelInfo) game.players.elementAt(i)).name;
            if (!list.names.contains(nick)) {
                list.names.addElement(nick);
            }
        }
        return new PlayersInGameScreen(new PlayerListItem[] {list}, "_plrsingame");
    }

    void choose(int index) {
        Object entry = entries.elementAt(index);
        if (!"_invite".equals(commands.action)) {
            return;
        }
        if (entry instanceof String) {
            choose((String) entry);
        } else if (entry instanceof ManualInvite) {
            typed = new TextBox(Strings.translate("_manualinvitecaption"), "", 32, TextField.ANY);
            typed.addCommand(new Command("OK", Command.OK, 1));
            typed.addCommand(new Command("Back", Command.BACK, 2));
            typed.setCommandListener(this);
            Alerts.display.setCurrent(typed);
        }
    }

    /**
     * The typed nick: OK chooses that player.
     */
    public void commandAction(Command c, Displayable d) {
        Alerts.display.setCurrent(Alerts.host());
        if (c.getCommandType() == Command.OK && typed.getString().length() > 0) {
            choose(typed.getString());
        }
    }

    private void choose(String nick) {
        chosen = nick;
        closeWith(7);
    }
}
