package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Opens the lobby. Without a connection the user first signs in with a user name; the game
 * server's address ("host:port") is the MIDlet's application property GameServer-Address.
 */
public final class Navigator implements CommandListener {
    static final String SERVER_PROPERTY = "GameServer-Address";

    /**
     * Layout mode of the next form opened
     */
    static int layoutMode;

    private static TextBox signIn;

    public static void openLobby(Object from) {
        if (!PlatformInfo.isConnected()) {
            signIn = new TextBox(Strings.translate("_username"), Storage.getUserName(), 32, TextField.ANY);
            signIn.addCommand(new Command("OK", Command.OK, 1));
            signIn.addCommand(new Command("Back", Command.BACK, 2));
            signIn.setCommandListener(new Navigator());
            Alerts.display.setCurrent(signIn);
            return;
        }
        showLobby();
    }

    public static void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * The sign-in form: OK connects and signs in, then the lobby opens.
     */
    public void commandAction(Command c, Displayable d) {
        Alerts.display.setCurrent(Alerts.host());
        if (c.getCommandType() == Command.OK) {
            try {
                ServiceRegistry.connect(getServerAddress(), signIn.getString());
            } catch (IOException e) {
                Alerts.showMessage("_err", e.toString(), null);
                return;
            }
            Storage.setUserName(signIn.getString());
            showLobby();
        }
    }

    static String getServerAddress() {
        return Alerts.midlet.getAppProperty(SERVER_PROPERTY);
    }

    private static void showLobby() {
        TableListScreen lobby = (TableListScreen) Alerts.getScreen(8);
        if (lobby == null) {
            lobby = new TableListScreen();
        }
        Alerts.showScreen(lobby, true, 16, false);
        lobby.request();
    }
}
