/*
 * Builds BackgammonGame tables on a GameBoardCanvas inside a headless MicroEmulator device and
 * checks how they keep and receive a game. emulator runs once and sets the device context and a
 * current MIDlet. Helpers build a two-player table profile, table events and encoded moves, and
 * tickUntil drives the game's frame update until the board reaches a phase. One test saves a
 * played position and restores it into a new game. The other feeds a party start, an opening roll
 * and a move the way the client receives them and checks that the board replays the move.
 * ServiceTest reuses emulator, profile, table and tickUntil.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** A table as the program joins it: BackgammonGame on its board screen, fed through GameBase. */
public class TableTest {

    /**
     * Public and static, so ServiceTest can also call it from its own setup.
     */
    @BeforeClass
    public static void emulator() {
        // Set before any emulator component is created.
        System.setProperty("java.awt.headless", "true");
        final DisplayComponent dc = new NoUiDisplayComponent();
        final InputMethod im = new J2SEInputMethod();
        final FontManager fm = new J2SEFontManager();
        // Every getter returns the same instance, resources come from the classpath, and platform
        // requests are refused.
        EmulatorContext ctx = new EmulatorContext() {
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        // Record stores are kept in memory, and the device is resizable with a size of 352 by 420.
        ArrayList params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("352");
        params.add("420");
        new Common(ctx).initParams(params, null, J2SEDevice.class);
        // resources are loaded through the current MIDlet's class
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        });
    }

    /** A backgammon table; a server table when tableId is set, seating players A (place 1) and B. */
    static GameEvent profile(Integer tableId) {
        GameEvent ev = new GameEvent();
        ev.tableId = tableId;
        ParamMessage gtype = new ParamMessage();
        gtype.intValue = new Integer(2);
        // The gtype parameter is an int value of 2 with Record type 2, the same as in
        // ServiceTest's table profile.
        ev.params = new Record[] { new Record("gtype", gtype, 2, "", "") };
        ev.settings = new Record[0];
        ev.players = new PlayerEntry[] { player(1, "A"), player(2, "B") };
        return ev;
    }

    static PlayerEntry player(int place, String name) {
        PlayerEntry p = new PlayerEntry();
        // The player's id is its place number, which TableEvent.value later names.
        p.id = new Integer(place);
        p.channel = new ChannelInfo();
        p.channel.name = name;
        return p;
    }

    static BackgammonGame table(int mode, GameEvent ev, DataBlock saved) {
        BackgammonGame g = new BackgammonGame(mode, ev, saved);
        // Attaching the canvas makes it g.screen, which the tests cast to GameBoardCanvas.
        new GameBoardCanvas(g).attach(g);
        return g;
    }

    static TableEvent event(int type, Integer place, byte[] data) {
        TableEvent e = new TableEvent();
        e.type = type;
        e.value = place;
        e.data = data;
        return e;
    }

    static byte[] move(int type, byte[] data) {
        MoveMessage m = new MoveMessage();
        m.type = type;
        m.data = data;
        // Every encoded move carries the code -1.
        m.code = new Integer(-1);
        return m.encode();
    }

    /** Frame ticks until the board reaches the phase. */
    static void tickUntil(BackgammonGame g, int phase) throws InterruptedException {
        // At most 400 ticks of 50 ms each, with a 10 ms sleep between ticks, and the assertion
        // below fails the test if the phase was not reached.
        for (int i = 0; i < 400 && g.board.getPhase() != phase; i++) {
            g.update(50);
            Thread.sleep(10);
        }
        assertEquals(phase, g.board.getPhase());
    }

    @Test
    public void savedGameRestoresPositionPhaseDiceAndCube() throws Exception {
        BackgammonGame g = table(2, profile(null), null);
        tickUntil(g, 1);
        // The move history holds the count at index 1, and move i runs from index 4i to index
        // 4i+1, so indices 4 and 5 give the first move.
        byte[] best = g.board.getMoveSearch().computeBestMove(g.board);
        g.selectChecker(best[4]);
        ((GameBoardCanvas) g.screen).mover.setPoint(best[5]);
        // One checker move is made here, and the restored game must report it as movesMade 1.
        g.processEnemyMove();
        g.board.cubeLevel = 1;
        g.board.cubeOwner = 0;

        DataBlock saved = new DataBlock();
        // The saved bytes go through DataBlock.decode, the same way a received party state does.
        saved.decode(g.saveState());
        // Restored without a canvas or any ticks, so every value checked comes from the saved
        // state alone.
        BackgammonGame r = new BackgammonGame(2, profile(null), saved);

        assertArrayEquals(g.board.getBoard().checkerState, r.board.getBoard().checkerState);
        assertEquals(1, r.board.getPhase());
        assertEquals(1, r.board.getMovesMade());
        assertEquals(g.board.getSideToMove(), r.board.getSideToMove());
        assertArrayEquals(g.board.getBoard().getDiceValues(), r.board.getBoard().getDiceValues());
        assertArrayEquals(g.board.getBoard().getDiceStates(), r.board.getBoard().getDiceStates());
        assertEquals(4, r.board.getCubeValue());
        assertEquals(0, r.board.getCubeOwner());
    }

    @Test
    public void receivedMoveIsReplayedOnTheBoard() throws Exception {
        BackgammonGame g = table(0, profile(new Integer(7)), null);
        DataBlock party = new DataBlock();
        party.decode(g.saveState());
        TableEvent start = event(3, null, null);
        start.dataBlock = party;
        start.gameEvent = profile(new Integer(7));
        // An event of type -1 for place 1 is handled before the party start.
        g.handleEvent(event(-1, new Integer(1), null));
        g.handleEvent(start);
        // the opening roll goes to place 2 (side 1)
        g.handleEvent(event(4, new Integer(2), move(2, new byte[] { 1, 6 })));
        tickUntil(g, 3);

        byte[] moves = g.board.getMoveSearch().computeBestMove(g.board);
        // The expected position comes from a clone, with each of the moves[1] moves applied for
        // side 1.
        byte[] expected = (byte[]) g.board.getBoard().checkerState.clone();
        for (int i = 0; i < moves[1]; i++) {
            g.board.getBoard().tryMove(expected, moves[4 + 4 * i], moves[5 + 4 * i], (byte) 1);
        }
        // The same history is sent as a type-5 move from place 2, which is side 1.
        g.handleEvent(event(4, new Integer(2), move(5, moves)));
        tickUntil(g, 8);

        assertArrayEquals(expected, g.board.getBoard().checkerState);
        // After side 1 has moved, side 0 is to move.
        assertEquals(0, g.board.getSideToMove());
    }
}
