/*
 * Drives the client's online path against a loopback ServerSocket that the test itself plays.
 * signIn builds the emulated device and the table manager, connects as "alice", answers the name
 * handshake and the authorization reply, and keeps the two frames the client sends. Each test
 * writes a length-prefixed envelope with send, and process lets the reader thread deliver it and
 * drains TableManager's queue before the screens and tables are checked. The socket, the session
 * and TableManager's open tables are static and shared by all tests, so counts are read relative
 * to what is already open.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game service client as the program joins it: Connection, GameServiceManager,
 * RequestDispatcher and TableManager, against a server played by the test on loopback.
 */
public class ServiceTest {
    /**
     * Bound to port 0 with a backlog of 1 on localhost, so the system picks a free port and the
     * single client connection waits for accept.
     */
    static ServerSocket server;
    static Socket client;
    static DataInputStream in;
    static DataOutputStream out;
    static byte[] authRequest;
    static byte[] presenceRequest;

    @BeforeClass
    public static void signIn() throws Exception {
        // Sets up the headless emulated device before TableManager, the UI and any table are
        // built.
        TableTest.emulator();
        TableManager.init();
        Alerts.tableUi = new TableUi();
        GameServiceManager.register();

        server = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        // The address is "host:port" with the port the system chose for the server above.
        ServiceRegistry.connect("localhost:" + server.getLocalPort(), "alice");
        client = server.accept();
        // A read waiting for a frame the client never sends fails after 5 s instead of hanging the
        // run.
        client.setSoTimeout(5000);
        in = new DataInputStream(client.getInputStream());
        out = new DataOutputStream(client.getOutputStream());
        // The handshake: the client writes its name with writeUTF, then waits for the boolean
        // answer.
        assertEquals("alice", in.readUTF());
        out.writeBoolean(true);
        out.flush();

        // The client sends the authorization request as soon as the handshake is accepted.
        authRequest = readFrame();
        // The reply goes in envelope field 2 and wraps a response with code 1, the code every
        // accepted reply in these tests carries.
        send(2, message(1, response(1, null)));
        // The presence request is read only after the authorization reply has been sent.
        presenceRequest = readFrame();
    }

    static byte[] readFrame() throws Exception {
        // Each frame is a 4-byte length followed by that many bytes, and readFully blocks until
        // all of them have arrived or the timeout fires.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return frame;
    }

    /**
     * For example, send(10, list) writes the length and then the envelope {10: list}, so the field
     * number chooses the reply the client reads.
     */
    static void send(int field, byte[] body) throws Exception {
        byte[] envelope = message(field, body);
        out.writeInt(envelope.length);
        out.write(envelope);
        out.flush();
    }

    static byte[] message(int field, byte[] body) {
        ProtoWriter w = ProtoWriter.create();
        w.writeMessage(field, body);
        return w.toByteArray();
    }

    /**
     * A GameResponse {1 code, 2 text}, in which the text is left out when it is null.
     */
    static byte[] response(int code, String text) {
        ProtoWriter w = ProtoWriter.create();
        w.writeInt(1, code);
        if (text != null) {
            w.writeString(2, text);
        }
        return w.toByteArray();
    }

    static byte[] table(int id, String title) {
        ParamMessage gtype = new ParamMessage();
        gtype.intValue = new Integer(2);
        ProtoWriter w = ProtoWriter.create();
        w.writeInt(1, id);
        w.writeString(2, title);
        // Type 2 in the Record goes with the int value set in the ParamMessage.
        w.writeMessage(3, new Record("gtype", gtype, 2, null, null).encode());
        return w.toByteArray();
    }

    /** Lets the reader thread deliver, then runs TableManager's queue as the frame loop does. */
    static void process() throws Exception {
        // Ten passes instead of one, so that events queued while earlier ones are handled also
        // run.
        Thread.sleep(300);
        for (int i = 0; i < 10; i++) {
            TableManager.processQueuedEvents();
        }
    }

    @Test
    public void authorizationMakesTheServiceActiveAndAsksForPresence() throws Exception {
        // Compares the exact bytes the client sent in envelope fields 1 and 69.
        assertArrayEquals(message(1, new byte[] {8, 9}), authRequest);
        assertArrayEquals(message(69, new byte[] {8, 9}), presenceRequest);
        assertTrue(GameServiceManager.isServiceActive());
    }

    @Test
    public void tableListReachesTheLobby() throws Exception {
        TableListScreen lobby = new TableListScreen();
        // Shown as a screen so that the table list has a lobby to fill.
        Alerts.addScreen(lobby, null);
        ProtoWriter list = ProtoWriter.create();
        list.writeMessage(1, response(1, null));
        list.writeMessage(3, table(1, "First"));
        list.writeMessage(3, table(2, "Second"));
        // Field 1 holds the response and each repeated field 3 holds one table, so the lobby gets
        // one item per table.
        send(10, list.toByteArray());
        process();
        assertEquals(2, lobby.content.items.size());
        assertTrue(((ButtonItem) lobby.content.items.elementAt(1)).label.text.startsWith("Second"));
    }

    @Test
    public void enteredTableHoldsTheServersGame() throws Exception {
        // A local game ticked to phase 1 stands for the server's running party, and its saveState
        // supplies field 3 of the enter reply.
        BackgammonGame played = TableTest.table(2, TableTest.profile(null), null);
        TableTest.tickUntil(played, 1);
        byte[] state = played.saveState();
        ProtoWriter reply = ProtoWriter.create();
        reply.writeMessage(1, response(1, null));
        reply.writeMessage(2, table(7, "Seven"));
        reply.writeMessage(3, state);
        send(20, reply.toByteArray());
        process();

        BackgammonGame entered = (BackgammonGame) TableManager.getCurrentTable();
        assertEquals(new Integer(7), ((GameBase) entered).state.tableId);
        assertArrayEquals(played.board.getBoard().checkerState, entered.board.getBoard().checkerState);
        assertArrayEquals(played.board.getBoard().getDiceValues(), entered.board.getBoard().getDiceValues());
        assertEquals(played.board.getPhase(), entered.board.getPhase());
    }

    @Test
    public void refusedReplyIsReportedAndChangesNothing() throws Exception {
        // Counted first because tables opened by other tests stay open in the shared TableManager.
        int open = TableManager.getTables().size();
        ProtoWriter reply = ProtoWriter.create();
        reply.writeMessage(1, response(5, "The table is full"));
        send(20, reply.toByteArray());
        process();
        assertEquals(open, TableManager.getTables().size());
        DialogScreen shown = (DialogScreen) Alerts.current;
        assertEquals("The table is full", ((TextItem) shown.content.items.elementAt(0)).text);

        // a place refused at a table that is no longer open
        GameResponse refused = new GameResponse();
        refused.code = 5;
        refused.message = "No free place";
        // Table 99 is not open, and the message must still reach a dialog.
        TableManager.onSitDownSpectatorResponse(refused, new Integer(99), new Integer(1), null);
        shown = (DialogScreen) Alerts.current;
        assertEquals("No free place", ((TextItem) shown.content.items.elementAt(0)).text);
    }

    @Test
    public void updatedTableStaysCurrent() {
        TableManager.createOrUpdateTable(TableTest.profile(new Integer(11)), null);
        TableManager.createOrUpdateTable(TableTest.profile(new Integer(12)), null);
        // Table 11 is updated after table 12 was added, and the assertion requires 11 to be the
        // current table again.
        TableManager.createOrUpdateTable(TableTest.profile(new Integer(11)), null);
        assertEquals(new Integer(11), TableManager.getCurrentTable().state.tableId);
    }

    @Test
    public void closeAllClosesEveryTable() {
        TableManager.createOrUpdateTable(TableTest.profile(new Integer(21)), null);
        // Closes the tables of every test in this class, so the count must drop to zero.
        TableManager.closeAllTables(null);
        assertEquals(0, TableManager.getTables().size());
    }
}
