package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

import peer.Client;

/**
 * The online jobs with two clients against the game server stand-in on loopback. Each client runs
 * the program's classes in a class loader of its own and is driven as its user drives it.
 */
public class OnlineTest {
    GameServerStub server;
    final Vector clients = new Vector();
    Client a;
    Client b;

    /** Loads the program's classes (package unnamed) itself, everything else from the parent. */
    static final class Isolated extends URLClassLoader {
        Isolated() {
            super(new URL[] {where(GameBase.class), where(OnlineClient.class)}, OnlineTest.class.getClassLoader());
        }

        static URL where(Class c) {
            return c.getProtectionDomain().getCodeSource().getLocation();
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("unnamed.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        }
    }

    @BeforeClass
    public static void emulator() {
        TableTest.emulator();
    }

    @Before
    public void signIn() throws Exception {
        // the stand-in rolls for an autoroll player after the clients showed the last move
        server = new GameServerStub(0, 500L);
        server.start();
        autoroll(true);
        a = client("alice");
        b = client("bob");
        until(() -> active(a) && active(b));
    }

    @After
    public void signOut() {
        for (int i = 0; i < clients.size(); i++) {
            ((Client) clients.elementAt(i)).stop();
        }
        server.stop();
    }

    Client client(String name) throws Exception {
        Client c = (Client) new Isolated().loadClass("unnamed.OnlineClient").newInstance();
        c.start(server.getPort(), name);
        clients.addElement(c);
        return c;
    }

    static boolean active(Client c) {
        return ((Boolean) c.get("active")).booleanValue();
    }

    /** The setting a table reads when it is entered (RMS, shared by the clients). */
    static void autoroll(boolean on) {
        Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", BackgammonGame.AUTOROLL, on, true);
        Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", BackgammonGame.AUTOMOVE, false, true);
    }

    /** Frame ticks of the clients until the condition holds (at most 10 s). */
    void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(3)) {
            for (int i = 0; i < clients.size(); i++) {
                ((Client) clients.elementAt(i)).tick();
            }
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out: " + state(a) + "; " + state(b));
    }

    static String state(Client c) {
        return "screen " + c.get("screen") + " place " + c.get("place") + " phase " + c.get("phase") + " text "
                + c.get("text") + " items " + items(c) + " buttons " + c.get("buttons");
    }

    static int integer(Client c, String what) {
        return ((Integer) c.get(what)).intValue();
    }

    static boolean flag(Client c, String what) {
        return Boolean.TRUE.equals(c.get(what));
    }

    static String items(Client c) {
        return Arrays.toString((String[]) c.get("items"));
    }

    /** Screen 0, item 5: the lobby with the server's tables. */
    void lobby(Client c) throws Exception {
        c.key(Canvas.KEY_NUM5);
        until(() -> integer(c, "screen") == 8 && ((String[]) c.get("items")).length == 3);
    }

    /** Chooses the table at the lobby position. */
    static void choose(Client c, int position) {
        for (int i = 0; i < 3 + position; i++) {
            c.key(i < 3 ? -Canvas.UP : -Canvas.DOWN);
        }
        c.key(-Canvas.FIRE);
    }

    /** Enters the table at the lobby position: its board screen opens. */
    void enter(Client c, int position) throws Exception {
        lobby(c);
        choose(c, position);
        until(() -> integer(c, "screen") > 4096);
    }

    /** alice (white, place 1) and bob sit down at table 1 and both start the party. */
    void party() throws Exception {
        enter(a, 0);
        a.press(2000);
        a.press(1800);
        until(() -> integer(a, "place") == 1);
        enter(b, 0);
        until(() -> b.get("seats").equals("alice,"));
        b.press(2000);
        until(() -> integer(b, "place") == 2 && "1,2,3,10".equals(b.get("buttons")));
        a.press(1);
        b.press(1);
        until(() -> flag(a, "party") && flag(b, "party"));
    }

    /** After the opening roll: the client whose turn it is. */
    Client mover() throws Exception {
        until(() -> integer(a, "phase") == 1 || integer(b, "phase") == 1);
        return integer(a, "phase") == 1 ? a : b;
    }

    /** x resigns, y accepts: both show the game-over form. */
    void resignationAccepted(Client x, Client y) throws Exception {
        x.menu("_capitulate");
        x.press(2100);
        until(() -> y.get("text") != null);
        y.press(2500);
        until(() -> integer(a, "screen") == 2306 && integer(b, "screen") == 2306);
    }

    /** alice's connection is lost and she signs in again: her open table is restored in the party. */
    void reconnect() throws Exception {
        Object table = a.get("table");
        a.stop();
        a.start(server.getPort(), "alice");
        until(() -> !table.equals(a.get("table")) && integer(a, "place") == 1 && flag(a, "party"));
    }

    /** The invitee answers with a button, which takes presses a second after the invitation shows. */
    void answerInvitation(Client invitee, int button) throws Exception {
        until(() -> invitee.get("text") != null);
        Thread.sleep(1000);
        invitee.press(button);
    }

    @Test
    public void signInShowsTheLobbyAndKeepsTheName() throws Exception {
        // the sign-in box connects to the application property GameServer-Address
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((JadProperties) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes()
                .putValue("GameServer-Address", "localhost:" + server.getPort());
        Client c = client(null);
        c.signIn("carol");
        until(() -> integer(c, "screen") == 8 && ((String[]) c.get("items")).length == 3);
        assertTrue(active(c));
        assertEquals("[Backgammon  0/2, Long nards  0/2, Backgammon, protected  0/2]", items(c));
        assertEquals("carol", Storage.getUserName());
    }

    @Test
    public void tableListShowsTheTablesAndTheirUpdates() throws Exception {
        enter(b, 1);
        b.press(2000);
        b.press(1900);
        until(() -> integer(b, "place") == 2);
        lobby(a);
        assertEquals("[Backgammon  0/2, Long nards  1/2, Backgammon, protected  0/2]", items(a));
        b.press(10);
        until(() -> items(a).contains("Long nards  0/2"));
    }

    @Test
    public void enterAsSpectatorAndWithThePassword() throws Exception {
        enter(b, 0);
        b.press(2000);
        b.press(1900);
        enter(a, 0);
        until(() -> a.get("seats").equals(",bob"));
        assertEquals(-1, integer(a, "place"));
        assertEquals("2000,10", a.get("buttons"));

        a.press(10);
        until(() -> integer(a, "screen") == 8);
        choose(a, 2);
        until(() -> integer(a, "screen") == 107);
        a.type("secret");
        a.command(7);
        until(() -> integer(a, "screen") > 4096 && "secret".equals(a.get("password")));

        // with the connection lost, a place chosen is answered at once
        a.stop();
        a.press(2000);
        a.press(1800);
        until(() -> "_gamemodulestopped".equals(a.get("text")));
    }

    @Test
    public void sitDownStartAndReady() throws Exception {
        enter(a, 0);
        a.press(2000);
        a.press(1900);
        enter(b, 0);
        until(() -> b.get("seats").equals(",alice"));
        b.press(2000);
        until(() -> integer(a, "place") == 2 && integer(b, "place") == 1);
        until(() -> "bob,alice".equals(a.get("seats")) && "1,2,3,10".equals(a.get("buttons")));
        // a press clears the bar: the server's answer to ready shows it again
        a.press(3);
        assertEquals("", a.get("buttons"));
        until(() -> "1,2,3,10".equals(a.get("buttons")));
        a.press(1);
        b.press(1);
        until(() -> flag(a, "party") && flag(b, "party") && integer(a, "phase") >= 7);
        assertNull(a.get("text"));
    }

    @Test
    public void onlineGameRollsMovesAndClocks() throws Exception {
        party();
        Client x = mover();
        Client y = x == a ? b : a;
        int yPlace = integer(y, "place");
        x.play();
        // the stand-in rolls for y (autoroll) once y's board has replayed x's move
        until(() -> integer(y, "phase") == 1);
        // y keeps the autoroll it has in the party's session parameters
        assertTrue(flag(y, "autoroll"));
        assertArrayEquals((byte[]) x.get("checkers"), (byte[]) y.get("checkers"));
        long[] clocks = (long[]) y.get("clock");
        assertTrue(clocks[yPlace - 1] > 0);
        assertEquals(-1, clocks[2 - yPlace]);
    }

    @Test
    public void doublingAndResignationReachTheOpponent() throws Exception {
        autoroll(false);
        party();
        Client x = mover();
        Client y = x == a ? b : a;
        x.play();
        until(() -> "1200,1300".equals(y.get("buttons")));
        y.press(1200);
        y.press(1400);
        until(() -> x.get("text") != null);
        x.press(1600);
        until(() -> integer(x, "cube") == 2 && integer(y, "cube") == 2 && integer(y, "phase") == 1);
        assertEquals(integer(x, "place") - 1, integer(y, "owner"));

        y.menu("_capitulate");
        y.press(2100);
        until(() -> x.get("text") != null);
        assertTrue(((String) x.get("text")).contains("_capitulatereq"));
        x.press(2700);
        until(() -> ((String) y.get("log")).endsWith("declined the resignation"));
        assertEquals(1, integer(y, "phase"));
    }

    @Test
    public void gameOverShowsTheResultsAndANewGameStarts() throws Exception {
        party();
        Client x = mover();
        Client y = x == a ? b : a;
        resignationAccepted(x, y);
        String won = x == a ? "bob" : "alice";
        String lost = x == a ? "alice" : "bob";
        assertTrue(items(a).startsWith("[\n_gameover!\n" + lost + " _capit!, " + won + " " + lost + " 1 0,"));
        a.command(7);
        b.command(7);
        // new game: the results once more, with the scores at the table; then both start again
        until(() -> "1,2,3,10".equals(a.get("buttons")));
        // carol comes to the table after the game over: she gets the new game as the players do
        Client c = client("carol");
        until(() -> active(c));
        enter(c, 0);
        a.press(2);
        until(() -> integer(a, "screen") == 2306 && integer(b, "screen") == 2306 && integer(c, "screen") == 2306);
        assertTrue(items(b).contains(won + " _winmatch!") && items(c).contains(won + " _winmatch!"));
        a.command(7);
        b.command(7);
        until(() -> "1,2,3,10".equals(a.get("buttons")) && "1,2,3,10".equals(b.get("buttons")));
        a.press(1);
        b.press(1);
        until(() -> flag(a, "party") && flag(b, "party") && integer(a, "phase") >= 7);
    }

    @Test
    public void aPlayerWhoseTimeRunsOutLoses() throws Exception {
        server.moveTime = 1000L;
        server.reserveTime = 2000L;
        party();
        String late = mover() == a ? "alice" : "bob";
        until(() -> integer(a, "screen") == 2306 && integer(b, "screen") == 2306);
        assertTrue(items(a).startsWith("[\n_timeexp " + late + "\n" + late + " _loose ,"));
    }

    @Test
    public void backToTheOwnTableFromTheLobbyAfterAGame() throws Exception {
        party();
        // restored after a reconnect, the table is shown and its screen guarded from opening again
        reconnect();
        resignationAccepted(a, b);
        a.command(8);
        b.command(7);
        until(() -> integer(a, "screen") == 0 && "1,2,3,10".equals(b.get("buttons")));
        Object restored = a.get("table");
        enter(a, 0);
        until(() -> "1,2,3,10".equals(a.get("buttons")));
        assertEquals(restored, a.get("table"));
        b.press(2);
        until(() -> integer(a, "screen") == 2306 && integer(b, "screen") == 2306);
        assertTrue(items(a).contains("alice _capit!"));
    }

    @Test
    public void invitationFromTheListIsAnsweredToTheInviter() throws Exception {
        Client c = client("carol");
        until(() -> active(c));
        enter(c, 0);
        c.menu("_invtplrs");
        assertEquals("[_friends, _allonlineplayers, alice, bob, _manualinvitecaption]", items(c));
        choose(c, 3);
        answerInvitation(b, 1);
        until(() -> "bob: _yes".equals(c.get("text")) && integer(b, "screen") > 4096 && integer(b, "tables") == 1);
        // dave signs in after the others asked for the list: the server's update lists him for bob
        Client d = client("dave");
        until(() -> active(d));
        b.menu("_invtplrs");
        assertEquals("[_friends, _allonlineplayers, alice, carol, dave, _manualinvitecaption]", items(b));

        // the answer and the notice of the invitation close with a key
        until(() -> {
            c.key(-Canvas.FIRE);
            return integer(c, "screen") > 4096;
        });
        c.menu("_invtplrs");
        choose(c, 2);
        answerInvitation(a, 3);
        until(() -> "alice: _invdeclinebusy".equals(c.get("text")));
        assertEquals(0, integer(a, "tables"));
    }

    @Test
    public void inGameMenuOnline() throws Exception {
        party();
        a.menu("_plrsingame");
        assertEquals("[_plrsinthegame, alice, bob]", items(a));
        a.command(8);
        a.menu("_gameprops");
        assertEquals(800, integer(a, "screen"));
        assertEquals("[_gtype: Backgammon]", items(a));
    }

    @Test
    public void leaveTheTableAndRestoreAfterAReconnect() throws Exception {
        enter(a, 1);
        a.press(10);
        until(() -> integer(a, "screen") == 8 && integer(a, "tables") == 0);

        party();
        reconnect();
        assertEquals(1, integer(a, "tables"));
        assertArrayEquals((byte[]) b.get("checkers"), (byte[]) a.get("checkers"));
    }

    @Test
    public void errorsAreReported() throws Exception {
        lobby(a);
        choose(a, 2);
        until(() -> integer(a, "screen") == 107);
        a.type("wrong");
        a.command(7);
        until(() -> "Wrong password".equals(a.get("text")));
        assertEquals(0, integer(a, "tables"));
        a.key(-Canvas.FIRE);

        party();
        // key 1 (autoroll) of a spectator: the server refuses it
        Client c = client("carol");
        until(() -> active(c));
        enter(c, 0);
        c.key(Canvas.KEY_NUM1);
        until(() -> "Not seated at this table".equals(c.get("text")));

        Client x = mover();
        Client y = x == a ? b : a;
        // a stale press of the roll button: the server refuses it, the client enters the table again
        Object table = y.get("table");
        y.press(-1300);
        until(() -> !table.equals(y.get("table")) && integer(y, "screen") > 4096 && flag(y, "party"));
        assertArrayEquals((byte[]) x.get("checkers"), (byte[]) y.get("checkers"));
    }
}
