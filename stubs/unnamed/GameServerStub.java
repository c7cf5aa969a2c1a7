package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * STAND-IN FOR THE GAME SERVER. This is not the game's server and not a rebuild of it: it is a
 * plain test server that lets the client's online code run. It listens on loopback only, holds
 * its tables in memory and computes every answer from what the clients send: a sign-in that
 * accepts any name, the game service (service 2, game module 9) with its table list and live
 * events, entering (with the password prompt of a protected table), sitting down, the session
 * parameters autoroll/automove, the party start, the dice (also for autoroll players), the
 * relaying of moves, doubles and resignations between the two seated clients, the seat clocks (a
 * side whose move time and reserve run out loses by timeout), the end of a game with its result
 * entries, a new game and leaving, the list of the users signed in (presence group "user", sent
 * again when a user signs in or goes away), invitations and their answers. The board is followed with
 * the project's own engine classes (ClassicEngine, NardsEngine), to know when a game ends
 * and which move is forced for an automove player.
 *
 * The wire is the client's: Connection's sign-in and frames, RequestDispatcher's envelopes, the
 * request and reply ids of GameServiceManager and the table events of GameBase.
 *
 * Start: GameServerStub [port] (or -Dgameserver.port=N; default 7777). -Dgameserver.delay=ms sets
 * the wait before the server's own rolls and forced moves (default 2500), on top of the time the
 * clients need to show the dice or replay a move.
 */
public final class GameServerStub {

    public static final int DEFAULT_PORT = 7777;

    /** Table events (envelope field 5, its field 1) that GameBase hands to the game. */
    static final int EV_PARTY_START = 3;
    static final int EV_DATA = 4;
    static final int EV_SAT_DOWN = 5;
    static final int EV_STOOD_UP = 6;
    static final int EV_GAME_OVER = 7;
    static final int EV_NEW_GAME = 8;
    static final int EV_CLOCK = 9;
    /** Table events that TableManager handles itself. */
    static final int EV_INVITATION = 21;
    static final int EV_PASSWORD = 36;
    static final int EV_LIST_PLAYER_JOINED = 42;
    static final int EV_LIST_PLAYER_LEFT = 43;
    static final int EV_LIST_STARTED = 44;
    static final int EV_LIST_FINISHED = 45;

    /** Field numbers of GameEvent.players and PlayerEntry.sessionParams. */
    static final int GAME_EVENT_PLAYERS = 6;
    static final int PLAYER_SESSION_PARAMS = 6;

    /** The seat clock: the time for one move, and the reserve each player starts a party with. */
    static final long MOVE_TIME = 60000L;
    static final long RESERVE_TIME = 300000L;

    /** The time a client takes to replay one moved checker of the opponent's move. */
    static final long REPLAY_TIME = 500L;
    /** The time a client shows new dice before it plays them (1 s in BackgammonGame.update, and a tick). */
    static final long DICE_TIME = 1500L;
    /** The time after the dice in which a client passes a turn that has no move (30 frame ticks). */
    static final long PASS_TIME = 4000L;

    private final ServerSocket server;
    private final Vector clients = new Vector();
    private final Vector tables = new Vector();
    private final Timer timer = new Timer(true);
    private final Random random = new Random();
    /** Invitations waiting for their answer, by request id: {inviter, table}. */
    private final Hashtable invitations = new Hashtable();
    private int lastInvitation;
    /** Wait in ms before the server's own rolls and forced moves, on top of DICE_TIME, PASS_TIME or REPLAY_TIME. */
    private final long delay;
    /** The clock of this server: MOVE_TIME and RESERVE_TIME unless a test shortens them. */
    long moveTime = MOVE_TIME;
    long reserveTime = RESERVE_TIME;

    public GameServerStub(int port, long delay) throws IOException {
        this.delay = delay;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        tables.addElement(new Table(1, "Backgammon", 2, null));
        tables.addElement(new Table(2, "Long nards", 1, null));
        tables.addElement(new Table(3, "Backgammon, protected", 2, "secret"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gameserver.port", DEFAULT_PORT).intValue();
        GameServerStub stub = new GameServerStub(port, Long.getLong("gameserver.delay", 2500L).longValue());
        log("game server stand-in listening on 127.0.0.1:" + stub.getPort());
        stub.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Accepts connections on a daemon thread, for tests that run the stand-in in-process. */
    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                GameServerStub.this.run();
            }
        }, "game-server-stub");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        timer.cancel();
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (this) {
            for (int i = 0; i < clients.size(); i++)
                ((Client) clients.elementAt(i)).close();
        }
    }

    private void run() {
        while (!server.isClosed()) {
            try {
                Thread t = new Thread(new Client(server.accept()), "game-server-stub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed())
                    log("accept failed: " + e);
            }
        }
    }

    static void log(String text) {
        System.out.println("[game server stand-in] " + text);
    }

    // ---------------------------------------------------------------------------------------------
    // Connections: the sign-in (writeUTF name, answered with writeBoolean), then frames of
    // 4 bytes length + one game-service envelope, both ways

    final class Client implements Runnable {
        private final Socket socket;
        private DataInputStream in;
        private DataOutputStream out;
        String name = "";
        /** Whether the table list events go to this client. */
        boolean subscribed;

        Client(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                name = in.readUTF();
                synchronized (this) {
                    out.writeBoolean(true);
                    out.flush();
                }
                synchronized (GameServerStub.this) {
                    clients.addElement(this);
                    presenceToOthers(this);
                }
                log(name + " signed in");
                for (;;) {
                    byte[] envelope = new byte[in.readInt()];
                    in.readFully(envelope);
                    synchronized (GameServerStub.this) {
                        handleEnvelope(this, envelope);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (GameServerStub.this) {
                    if (clients.removeElement(this)) {
                        disconnected(this);
                        presenceToOthers(this);
                    }
                }
                close();
            }
        }

        /** Sends one envelope {field: body}. */
        void send(int field, byte[] body) {
            ProtoWriter w = ProtoWriter.create();
            w.writeMessage(field, body);
            byte[] envelope = w.toByteArray();
            try {
                synchronized (this) {
                    out.writeInt(envelope.length);
                    out.write(envelope);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** Reply 70: the other users signed in, as the presence group "user" {1 nick*}. */
    private void presence(Client c) {
        ProtoWriter users = ProtoWriter.create();
        for (int i = 0; i < clients.size(); i++)
            if (clients.elementAt(i) != c)
                users.writeString(1, ((Client) clients.elementAt(i)).name);
        ProtoWriter group = ProtoWriter.create();
        group.writeString(1, "user");
        group.writeMessage(2, users.toByteArray());
        ProtoWriter w = reply(1, null);
        w.writeMessage(2, group.toByteArray());
        c.send(70, w.toByteArray());
    }

    /** A user signed in or went away: the others get the presence group again. */
    private void presenceToOthers(Client c) {
        for (int i = 0; i < clients.size(); i++)
            if (clients.elementAt(i) != c)
                presence((Client) clients.elementAt(i));
    }

    private Client clientNamed(String name) {
        for (int i = 0; i < clients.size(); i++) {
            Client c = (Client) clients.elementAt(i);
            if (c.name.equals(name))
                return c;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Tables

    final class Table {
        final int id;
        final String title;
        final int gtype;
        final String password;
        /** Everyone who entered the table, players and spectators. */
        final Vector present = new Vector();
        /** Seat i is place i + 1, playing colour i. */
        final Client[] seats = new Client[2];
        /** The names at the places; kept for a running party when a player's connection is lost. */
        final String[] names = new String[] {"", ""};
        final boolean[] autoroll = new boolean[2];
        final boolean[] automove = new boolean[2];
        /** An automove change asked for during the player's own turn; it counts from his next turn, as in the client. */
        final Boolean[] automoveNext = new Boolean[2];
        final boolean[] startRequested = new boolean[2];
        /** Points won at this table so far, per place: the scores of the result entries. */
        final int[] scores = new int[2];
        final long[] reserve = new long[2];
        long turnStarted;
        GameLogic rules;
        Game game;
        boolean running;
        boolean openingRolled;
        boolean rolled;
        /** Counts parties and turns, so that a timer set for an earlier turn does nothing. */
        int turn;
        EntryRecordOut[] lastResults;

        Table(int id, String title, int gtype, String password) {
            this.id = id;
            this.title = title;
            this.gtype = gtype;
            this.password = password;
            newBoard();
        }

        void newBoard() {
            LogSink quiet = new LogSink() {
                public void onInfo(String msg) {
                }

                public void onError(String msg) {
                    log("engine: " + msg);
                }
            };
            rules = gtype == 1 ? (GameLogic) new NardsEngine(quiet) : new ClassicEngine(quiet);
            // colours 0 and 1, no computer, no side to move yet: phase 6, before the opening roll
            game = (Game) rules.createGame(new byte[] {0, 1, 0, 0, -1});
            game.clearCubeOwner();
            game.clearCubeLevel();
            running = false;
            openingRolled = false;
            rolled = false;
            turn++;
        }

        int placeOf(Client c) {
            for (int i = 0; i < 2; i++)
                if (seats[i] == c)
                    return i + 1;
            return 0;
        }

        int seated() {
            return (seats[0] != null ? 1 : 0) + (seats[1] != null ? 1 : 0);
        }

        void sendAll(int field, byte[] body) {
            for (int i = 0; i < present.size(); i++)
                ((Client) present.elementAt(i)).send(field, body);
        }
    }

    private Table table(int id) {
        for (int i = 0; i < tables.size(); i++) {
            Table t = (Table) tables.elementAt(i);
            if (t.id == id)
                return t;
        }
        return null;
    }

    private void toSubscribers(Event e) {
        byte[] body = e.encode();
        for (int i = 0; i < clients.size(); i++) {
            Client c = (Client) clients.elementAt(i);
            if (c.subscribed)
                c.send(5, body);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests: envelope field <request id> = body; the reply goes out as field <request id + 1>

    private void handleEnvelope(Client c, byte[] envelope) throws ProtoException {
        ProtoReader r = ProtoReader.wrap(envelope);
        for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
            if ((tag & 7) != 2) {
                r.skipField(tag);
                continue;
            }
            int id = tag >>> 3;
            Fields f = new Fields(r.readMessage());
            try {
                request(c, id, f);
            } catch (RuntimeException e) {
                log("request " + id + " from " + c.name + " failed: " + e);
                e.printStackTrace();
            }
        }
    }

    private void request(Client c, int id, Fields f) throws ProtoException {
        switch (id) {
            case 1: // authorize for game module 9
                c.send(2, reply(1, null).toByteArray());
                break;
            case 69: // presence groups
                presence(c);
                break;
            case 9: { // table list
                ProtoWriter w = reply(1, null);
                for (int i = 0; i < tables.size(); i++)
                    w.writeMessage(3, gameEvent((Table) tables.elementAt(i), null, false));
                c.send(10, w.toByteArray());
                break;
            }
            case 11: // subscribe to the table list events
                c.subscribed = true;
                c.send(12, reply(1, null).toByteArray());
                break;
            case 8:
                c.subscribed = false;
                break;
            case 19: // enter a table: 1 tableId, 2 password
                enter(c, f.getInt(1), f.getString(2));
                break;
            case 51: // password of a protected table: 1 tableId (int64), 2 password
                password(c, (int) f.getLong(1), f.getString(2));
                break;
            case 21: // leave a table: 1 tableId
                leave(c, f.getInt(1));
                break;
            case 23: // sit down: 1 tableId, 2 place
                sitDown(c, f.getInt(1), f.getInt(2));
                break;
            case 25: // start the party: 1 tableId
                start(c, f.getInt(1));
                break;
            case 59: // new game: 1 tableId
                newGame(c, f.getInt(1));
                break;
            case 47: // session parameter: 1 channelId (the table id), 2 Record
                sessionParameter(c, f.getInt(1), f.getBytes(2));
                break;
            case 49: { // ready or sit out: 1 tableId, 2 place, 3 flag
                ProtoWriter w = reply(1, null);
                w.writeInt(2, f.getInt(1));
                w.writeInt(3, f.getInt(2));
                w.writeBool(4, f.getLong(3) != 0);
                w.writeBool(5, false);
                c.send(50, w.toByteArray());
                break;
            }
            case 27: { // players at a table
                Table t = table(f.getInt(1));
                ProtoWriter w = t != null ? reply(1, null) : reply(2, "No such table");
                for (int i = 0; t != null && i < t.present.size(); i++)
                    w.writeMessage(2, channel(((Client) t.present.elementAt(i)).name));
                w.writeInt(3, f.getInt(1));
                c.send(28, w.toByteArray());
                break;
            }
            case 39: // invite a player to a table: 1 nick, 2 tableId
                invite(c, f.getString(1), f.getInt(2));
                break;
            case 53: // answer to an invitation: 1 requestId, 2 refused, 3 the reason (a text key)
                answer(c, f.getInt(1), f.getLong(2) != 0, f.getString(3));
                break;
            case 6: // in-table action: 1 channelId (the table id), 2 MoveMessage, 3 requestId
                move(c, f.getInt(1), f.getBytes(2));
                break;
            default:
                log("request " + id + " from " + c.name + " is not answered by the stand-in");
                break;
        }
    }

    private void enter(Client c, int tableId, String password) {
        Table t = table(tableId);
        if (t == null) {
            c.send(20, reply(2, "No such table").toByteArray());
            return;
        }
        boolean passwordGiven = t.password != null && t.password.equals(password);
        if (t.password != null && !passwordGiven) {
            // the client asks its user for the password and sends it with request 51
            c.send(5, new Event(EV_PASSWORD, t.id).encode());
            return;
        }
        if (!t.present.contains(c))
            t.present.addElement(c);
        // a player whose connection was lost takes his place in the running party again
        for (int i = 0; i < 2; i++)
            if (t.running && t.seats[i] == null && t.names[i].equals(c.name))
                t.seats[i] = c;
        ProtoWriter w = reply(1, null);
        w.writeMessage(2, gameEvent(t, c, passwordGiven));
        if (t.running)
            w.writeMessage(3, partyState(t));
        c.send(20, w.toByteArray());
        int place = t.placeOf(c);
        if (place != 0)
            c.send(24, seatReply(t, place));
        for (int i = 0; i < 2; i++)
            if (t.seats[i] != null || t.running)
                c.send(5, satDown(t, i + 1));
    }

    private void password(Client c, int tableId, String password) {
        Table t = table(tableId);
        boolean right = t != null && t.password != null && t.password.equals(password);
        ProtoWriter w = right ? reply(1, null) : reply(2, "Wrong password");
        w.writeLong(2, tableId);
        c.send(52, w.toByteArray());
        if (right)
            enter(c, tableId, password);
    }

    private void leave(Client c, int tableId) {
        Table t = table(tableId);
        ProtoWriter w = t != null ? reply(1, null) : reply(2, "No such table");
        if (t != null) {
            int place = t.placeOf(c);
            if (place != 0 && t.running)
                gameOver(t, 2 - place, 1, "giveup");
            if (t.placeOf(c) != 0)
                standUp(t, place);
            t.present.removeElement(c);
        }
        w.writeInt(2, tableId);
        c.send(22, w.toByteArray());
    }

    private void sitDown(Client c, int tableId, int place) {
        Table t = table(tableId);
        if (t == null || !t.present.contains(c) || place < 1 || place > 2 || t.seats[place - 1] != null
                || t.placeOf(c) != 0 || t.running) {
            ProtoWriter w = reply(2, "The place is not free");
            w.writeInt(2, tableId);
            c.send(24, w.toByteArray());
            return;
        }
        t.seats[place - 1] = c;
        t.names[place - 1] = c.name;
        t.autoroll[place - 1] = false;
        t.automove[place - 1] = false;
        t.automoveNext[place - 1] = null;
        t.startRequested[place - 1] = false;
        c.send(24, seatReply(t, place));
        t.sendAll(5, satDown(t, place));
        Event e = new Event(EV_LIST_PLAYER_JOINED, t.id);
        e.value = new Integer(t.seated());
        toSubscribers(e);
    }

    private void standUp(Table t, int place) {
        t.seats[place - 1] = null;
        t.names[place - 1] = "";
        t.startRequested[place - 1] = false;
        Event e = new Event(EV_STOOD_UP, t.id);
        e.index = new Integer(place);
        t.sendAll(5, e.encode());
        e = new Event(EV_LIST_PLAYER_LEFT, t.id);
        e.value = new Integer(t.seated());
        toSubscribers(e);
    }

    /** A lost connection keeps the place in a running party, for the player's return (the client restores its tables). */
    private void disconnected(Client c) {
        for (int i = 0; i < tables.size(); i++) {
            Table t = (Table) tables.elementAt(i);
            t.present.removeElement(c);
            int place = t.placeOf(c);
            if (place != 0 && t.running)
                t.seats[place - 1] = null;
            else if (place != 0)
                standUp(t, place);
        }
    }

    private void invite(Client c, String nick, int tableId) {
        Client invited = clientNamed(nick);
        Table t = table(tableId);
        ProtoWriter w = invited != null && t != null ? reply(1, null) : reply(2, "The player is not online");
        w.writeInt(2, invited != null ? 2 : 0); // sint32 presence, zigzag: 2 is 1 (online)
        w.writeString(3, nick);
        c.send(40, w.toByteArray());
        if (invited != null && t != null) {
            Event e = new Event(EV_INVITATION, t.id);
            e.gameEvent = gameEvent(t, null, false);
            e.title = c.name;
            e.requestId = new Integer(++lastInvitation);
            invitations.put(e.requestId, new Object[] {c, t});
            invited.send(5, e.encode());
        }
    }

    /**
     * The invitee's answer goes to the inviter as an informative reply 40 (code 22, the answer in
     * its message); an accepted invitation enters the invitee at the table he is not at yet.
     */
    private void answer(Client c, int requestId, boolean refused, String reason) {
        Object[] invitation = (Object[]) invitations.remove(new Integer(requestId));
        c.send(54, (invitation != null ? reply(1, null) : reply(2, "No such invitation")).toByteArray());
        if (invitation == null)
            return;
        Table t = (Table) invitation[1];
        String text = c.name + ": " + (!refused ? "_yes" : reason != null ? reason : "_no");
        ((Client) invitation[0]).send(40, reply(22, text).toByteArray());
        if (!refused && !t.present.contains(c))
            enter(c, t.id, t.password);
    }

    private void sessionParameter(Client c, int tableId, byte[] recordBytes) throws ProtoException {
        Table t = table(tableId);
        int place = t != null ? t.placeOf(c) : 0;
        if (place == 0 || recordBytes == null) {
            ProtoWriter w = reply(2, "Not seated at this table");
            w.writeInt(2, tableId);
            c.send(48, w.toByteArray());
            return;
        }
        Record r = new Record();
        r.decode(recordBytes);
        boolean on = r.value != null && r.value.boolValue != null && r.value.boolValue.booleanValue();
        boolean ownTurn = t.running && t.openingRolled && t.game.getSideToMove() == place - 1;
        if ("autoroll".equals(r.name))
            t.autoroll[place - 1] = on;
        else if ("automove".equals(r.name) && ownTurn)
            t.automoveNext[place - 1] = Boolean.valueOf(on);
        else if ("automove".equals(r.name))
            t.automove[place - 1] = on;
        ProtoWriter w = reply(1, null);
        w.writeInt(2, tableId);
        w.writeMessage(3, r.encode());
        c.send(48, w.toByteArray());
        // an autoroll player who waits for his roll gets it
        if ("autoroll".equals(r.name) && on && ownTurn && !t.rolled)
            scheduleRoll(t, delay);
    }

    /** The party starts once both seated players asked for it. */
    private void start(Client c, int tableId) {
        Table t = table(tableId);
        int place = t != null ? t.placeOf(c) : 0;
        ProtoWriter w = place != 0 && !t.running ? reply(1, null) : reply(2, "Not seated at this table");
        w.writeInt(2, tableId);
        c.send(26, w.toByteArray());
        if (place == 0 || t.running)
            return;
        t.startRequested[place - 1] = true;
        if (t.seated() < 2 || !t.startRequested[0] || !t.startRequested[1])
            return;
        t.newBoard();
        t.running = true;
        t.reserve[0] = t.reserve[1] = reserveTime;
        for (int i = 0; i < t.present.size(); i++) {
            Client to = (Client) t.present.elementAt(i);
            Event e = new Event(EV_PARTY_START, t.id);
            e.gameEvent = gameEvent(t, to, false);
            e.dataBlock = partyState(t);
            to.send(5, e.encode());
        }
        toSubscribers(new Event(EV_LIST_STARTED, t.id));
        roll(t, true);
    }

    /** Shows everyone at the table the results of the last game again. */
    private void newGame(Client c, int tableId) {
        Table t = table(tableId);
        boolean ok = t != null && t.present.contains(c) && !t.running && t.lastResults != null;
        c.send(60, ok ? reply(1, null).toByteArray() : reply(2, "No game to start again").toByteArray());
        if (ok) {
            Event e = new Event(EV_NEW_GAME, t.id);
            e.entries = t.lastResults;
            t.sendAll(5, e.encode());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The party: dice, moves, doubles, resignations, clocks and the end of a game

    private void move(Client c, int tableId, byte[] moveBytes) throws ProtoException {
        Table t = table(tableId);
        int place = t != null ? t.placeOf(c) : 0;
        if (place == 0 || !t.running || moveBytes == null) {
            moveError(c, tableId, "Not playing at this table");
            return;
        }
        Fields m = new Fields(moveBytes);
        int type = m.getInt(1);
        byte[] data = m.getBytes(2);
        int side = place - 1;
        boolean mover = t.openingRolled && t.game.getSideToMove() == side;
        switch (type) {
            case 3: // roll request
                if (!mover || t.rolled) {
                    moveError(c, tableId, "Not your roll");
                    return;
                }
                roll(t, false);
                return;
            case 5: // move: data = moves history
                if (!mover || !t.rolled || data == null || data.length < 5) {
                    moveError(c, tableId, "Not your move");
                    return;
                }
                relay(t, place, moveBytes);
                played(t, side, data);
                return;
            case 8: // double accepted: the cube goes to the acceptor, one level up
                relay(t, place, moveBytes);
                t.game.cubeOwner = (byte) side;
                t.game.cubeLevel++;
                if (t.autoroll[t.game.getSideToMove()])
                    scheduleRoll(t, delay);
                return;
            case 7: // double refused: the doubler wins
                relay(t, place, moveBytes);
                gameOver(t, 1 - side, 1, "giveup");
                return;
            case 11: // resignation accepted
                relay(t, place, moveBytes);
                gameOver(t, side, 1, "giveup");
                return;
            case 13: // gammon resignation accepted
                relay(t, place, moveBytes);
                gameOver(t, side, 2, "giveup");
                return;
            case 12: // gammon resignation: long nards asks for no answer (mars)
                relay(t, place, moveBytes);
                if (t.gtype == 1)
                    gameOver(t, 1 - side, 2, "giveup");
                return;
            case 15: // backgammon resignation, no answer
                relay(t, place, moveBytes);
                gameOver(t, 1 - side, 3, "giveup");
                return;
            case 16: // match resignation, no answer
                relay(t, place, moveBytes);
                gameOver(t, 1 - side, 1, "giveup");
                return;
            default: // 6 double offered, 9 resignation offered, 10 and 14 resignation declined
                relay(t, place, moveBytes);
                return;
        }
    }

    private void moveError(Client c, int tableId, String message) {
        log("move error for " + c.name + ": " + message);
        ProtoWriter w = reply(2, message);
        w.writeInt(2, tableId);
        c.send(7, w.toByteArray());
    }

    /** Sends a MoveMessage to everyone at the table, as the action of the given place. */
    private void relay(Table t, int place, byte[] moveBytes) {
        Event e = new Event(EV_DATA, t.id);
        e.data = moveBytes;
        e.value = new Integer(place);
        t.sendAll(5, e.encode());
    }

    private static byte[] moveMessage(int type, byte[] data) {
        MoveMessage m = new MoveMessage();
        m.type = type;
        m.data = data;
        return m.encode();
    }

    /** Rolls for the side to move; the opening roll (two different dice) decides who starts. */
    private void roll(final Table t, boolean opening) {
        Game g = t.game;
        byte d1 = (byte) (random.nextInt(6) + 1);
        byte d2 = (byte) (random.nextInt(6) + 1);
        while (opening && d1 == d2)
            d2 = (byte) (random.nextInt(6) + 1);
        g.getBoard().setDiceValues(d1, d2);
        g.getBoard().setDiceState(-1, (byte) 0);
        if (opening) {
            t.openingRolled = true;
            g.setSideToMove((byte) (d1 > d2 ? 0 : 1));
            relay(t, 1, moveMessage(2, new byte[] {d1, d2}));
            clock(t);
            if (t.gtype == 1) {
                // in long nards the opening roll only decides who starts; he rolls again
                if (t.autoroll[g.getSideToMove()])
                    scheduleRoll(t, DICE_TIME + delay);
                return;
            }
        } else {
            relay(t, g.getSideToMove() + 1, moveMessage(4, new byte[] {d1, d2}));
        }
        t.rolled = true;
        t.rules.playTurn(g);
        if (g.getTotalMoves() == 0) {
            // no move: the clients pass the turn by themselves after a while
            nextTurn(t, PASS_TIME + delay);
        } else if (t.automove[g.getSideToMove()] && GameLogic.hasSingleOutcome(g)) {
            final byte[] forced = g.getMoveSearch().computeBestMove(g);
            final int side = g.getSideToMove();
            later(t, DICE_TIME + delay, new Runnable() {
                public void run() {
                    relay(t, side + 1, moveMessage(5, forced));
                    played(t, side, forced);
                }
            });
        }
    }

    /** Applies a played move (moves history: count at 1, move i from 4i to 4i+1) to the table's board. */
    private void played(Table t, int side, byte[] moves) {
        Game g = t.game;
        Board b = g.getBoard();
        int i;
        for (i = 1; i <= moves[1] && 4 * i + 1 < moves.length && moves[4 * i] != moves[4 * i + 1]; i++)
            b.tryMove(b.checkerState, moves[4 * i], moves[4 * i + 1], (byte) side);
        g.setSideToMove((byte) side);
        GameResult result = t.rules.evaluateState(g);
        if (result != null)
            gameOver(t, side, result.getPoints(), "ordinary");
        else
            // the clients replay the move checker by checker before the next roll may come
            nextTurn(t, delay + REPLAY_TIME * (i - 1));
    }

    private void nextTurn(Table t, long wait) {
        spendTime(t);
        int side = t.game.getSideToMove();
        if (t.automoveNext[side] != null)
            t.automove[side] = t.automoveNext[side].booleanValue();
        t.automoveNext[side] = null;
        t.game.toggleSideToMove();
        t.rolled = false;
        t.turn++;
        clock(t);
        if (t.autoroll[t.game.getSideToMove()])
            scheduleRoll(t, wait);
    }

    /** The server rolls for an autoroll player. */
    private void scheduleRoll(final Table t, long wait) {
        later(t, wait, new Runnable() {
            public void run() {
                if (!t.rolled && t.autoroll[t.game.getSideToMove()])
                    roll(t, false);
            }
        });
    }

    /** Runs the action after the wait, unless the table has gone on to another turn or party. */
    private void later(final Table t, long wait, final Runnable action) {
        final int turn = t.turn;
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (GameServerStub.this) {
                    if (t.running && t.turn == turn)
                        action.run();
                }
            }
        }, wait);
    }

    /**
     * Starts the clock of the side to move: moveTime for the move, then its reserve. A side that
     * uses both loses by timeout, unless the table went on to another turn or party.
     */
    private void clock(final Table t) {
        t.turnStarted = System.currentTimeMillis();
        final int side = t.game.getSideToMove();
        Event e = new Event(EV_CLOCK, t.id);
        e.index = new Integer(side + 1);
        e.timerType = 1;
        e.longValue = new Long(moveTime);
        e.extraValue = new Long(t.reserve[side]);
        t.sendAll(5, e.encode());
        later(t, moveTime + t.reserve[side], new Runnable() {
            public void run() {
                spendTime(t);
                gameOver(t, 1 - side, 1, "timeout");
            }
        });
    }

    /** Takes the time the side to move used beyond moveTime from its reserve. */
    private void spendTime(Table t) {
        int side = t.game.getSideToMove();
        long over = System.currentTimeMillis() - t.turnStarted - moveTime;
        if (over > 0)
            t.reserve[side] = Math.max(0L, t.reserve[side] - over);
    }

    /** Ends the party: the result entries go to everyone at the table. */
    private void gameOver(Table t, int winnerSide, int points, String matchType) {
        if (!t.running)
            return;
        t.scores[winnerSide] += points * t.game.getCubeValue();
        EntryRecordOut[] results = new EntryRecordOut[2];
        for (int i = 0; i < 2; i++)
            results[i] = new EntryRecordOut(t.names[i], i == winnerSide, matchType, points, t.scores[i]);
        t.lastResults = results;
        Event e = new Event(EV_GAME_OVER, t.id);
        e.entries = results;
        t.sendAll(5, e.encode());
        toSubscribers(new Event(EV_LIST_FINISHED, t.id));
        t.newBoard();
        // the players keep their places: between parties the client offers them start, new game, ready and leave
        t.startRequested[0] = t.startRequested[1] = false;
    }

    // ---------------------------------------------------------------------------------------------
    // Reply and event bodies, in the field numbers RequestDispatcher and the message classes read

    /** A reply body starting with field 1, the GameResponse {1 code, 2 message}. */
    private static ProtoWriter reply(int code, String message) {
        ProtoWriter gr = ProtoWriter.create();
        gr.writeInt(1, code);
        if (message != null)
            gr.writeString(2, message);
        ProtoWriter w = ProtoWriter.create();
        w.writeMessage(1, gr.toByteArray());
        return w;
    }

    /** Reply 24 to a sit-down: 2 tableId, 3 place, 4 flag. */
    private static byte[] seatReply(Table t, int place) {
        ProtoWriter w = reply(1, null);
        w.writeInt(2, t.id);
        w.writeInt(3, place);
        w.writeBool(4, true);
        return w.toByteArray();
    }

    private static byte[] satDown(Table t, int place) {
        Event e = new Event(EV_SAT_DOWN, t.id);
        e.index = new Integer(place);
        e.player = t.names[place - 1];
        return e.encode();
    }

    private static byte[] channel(String name) {
        ChannelInfo ch = new ChannelInfo();
        ch.name = name;
        return ch.encode();
    }

    private static Record param(String name, Object value) {
        ParamMessage p = new ParamMessage();
        int type;
        if (value instanceof Long) {
            p.longValue = (Long) value;
            type = 1;
        } else if (value instanceof Integer) {
            p.intValue = (Integer) value;
            type = 2;
        } else if (value instanceof String) {
            p.stringValue = (String) value;
            type = 3;
        } else {
            p.boolValue = (Boolean) value;
            type = 4;
        }
        return new Record(name, p, type, null, null);
    }

    /**
     * The table profile (GameEvent): 1 tableId, 2 description, 3 params, 4 settings, 6 the players
     * at its places, with their party time while the party runs; a player's session parameters go
     * only to that player.
     */
    private byte[] gameEvent(Table t, Client to, boolean withPassword) {
        ProtoWriter w = ProtoWriter.create();
        w.writeInt(1, t.id);
        w.writeString(2, t.title);
        w.writeMessage(3, param("gtype", new Integer(t.gtype)).encode());
        w.writeMessage(3, param("doubling", Boolean.TRUE).encode());
        w.writeMessage(3, param("partytime", new Long(reserveTime)).encode());
        w.writeMessage(3, param("movetime", new Long(moveTime)).encode());
        w.writeMessage(4, param("access", t.password != null ? "protected" : "public").encode());
        // games here are played for nothing: neither money nor rating
        w.writeMessage(4, param("staketype", "free").encode());
        if (withPassword)
            w.writeMessage(4, param("password", t.password).encode());
        for (int i = 0; i < 2; i++) {
            if (t.names[i].length() == 0)
                continue;
            ProtoWriter p = ProtoWriter.create();
            p.writeInt(1, i + 1);
            p.writeMessage(3, channel(t.names[i]));
            if (t.running)
                p.writeLong(4, t.reserve[i]);
            if (to != null && t.seats[i] == to) {
                p.writeMessage(PLAYER_SESSION_PARAMS, param("autoroll", Boolean.valueOf(t.autoroll[i])).encode());
                p.writeMessage(PLAYER_SESSION_PARAMS, param("automove", Boolean.valueOf(t.automove[i])).encode());
            }
            w.writeMessage(GAME_EVENT_PLAYERS, p.toByteArray());
        }
        return w.toByteArray();
    }

    /** The party state (DataBlock) as BackgammonGame.restoreState reads it. */
    private static byte[] partyState(Table t) {
        Game g = t.game;
        Board b = g.getBoard();
        StateMessage s = new StateMessage();
        // 6 waits for the opening roll, 8 for the roll of the side to move, 9 shows its dice
        s.phase = new Integer(!t.openingRolled ? 6 : t.rolled ? 9 : 8);
        s.moveIndex = new Integer(0);
        s.gameType = new Integer(t.gtype);
        s.sideToMove = new Integer(g.getSideToMove());
        s.setupDone = Boolean.valueOf(g.setupDone);
        s.gameOver = Boolean.FALSE;
        s.cubeOwner = new Integer(g.cubeOwner);
        s.chainLength = new Integer(g.chainLength);
        s.movesMade = new Integer(0);
        s.cubeLevel = new Integer(g.cubeLevel);
        s.checkerState = b.checkerState;
        s.diceValues = b.diceValues;
        s.diceStates = b.diceStates;
        DataBlock d = new DataBlock();
        d.id = new Long(t.id);
        d.gameData = s.encode();
        d.players = new PlayerEntry[2];
        for (int i = 0; i < 2; i++) {
            PlayerMessage pm = new PlayerMessage();
            pm.color = new Integer(i);
            pm.computer = Boolean.FALSE;
            PlayerEntry p = new PlayerEntry();
            p.id = new Integer(i + 1);
            p.data = pm.encode();
            p.channel = new ChannelInfo();
            p.channel.name = t.names[i];
            d.players[i] = p;
        }
        return d.encode();
    }

    /** A result entry (EntryRecord): 1 name, 2 result, 3 matchType, 4 params ("points"), 5 scores. */
    static final class EntryRecordOut {
        final byte[] bytes;

        EntryRecordOut(String name, boolean win, String matchType, int points, int score) {
            ProtoWriter w = ProtoWriter.create();
            w.writeString(1, name);
            w.writeString(2, win ? "win" : "loose");
            w.writeString(3, matchType);
            w.writeMessage(4, param("points", new Integer(points)).encode());
            w.writeInt(5, score);
            bytes = w.toByteArray();
        }
    }

    /** The table event of envelope field 5 (RequestDispatcher.parseTableEvent). */
    static final class Event {
        final int type;
        final int tableId;
        String title;
        Integer value;
        Long longValue;
        byte[] gameEvent;
        byte[] dataBlock;
        EntryRecordOut[] entries;
        String player;
        Integer requestId;
        int timerType;
        byte[] data;
        Long extraValue;
        Integer index;

        Event(int type, int tableId) {
            this.type = type;
            this.tableId = tableId;
        }

        byte[] encode() {
            ProtoWriter w = ProtoWriter.create();
            w.writeUInt(1, type);
            w.writeInt(2, tableId);
            if (title != null)
                w.writeString(3, title);
            if (value != null)
                w.writeInt(4, value.intValue());
            if (longValue != null)
                w.writeLong(5, longValue.longValue());
            if (gameEvent != null)
                w.writeMessage(6, gameEvent);
            if (dataBlock != null)
                w.writeMessage(8, dataBlock);
            for (int i = 0; entries != null && i < entries.length; i++)
                w.writeMessage(9, entries[i].bytes);
            if (player != null)
                w.writeMessage(10, channel(player));
            if (requestId != null)
                w.writeInt(11, requestId.intValue());
            if (timerType != 0)
                w.writeUInt(13, timerType);
            if (data != null)
                w.writeMessage(14, data);
            if (extraValue != null)
                w.writeLong(15, extraValue.longValue());
            if (index != null)
                w.writeInt(17, index.intValue());
            return w.toByteArray();
        }
    }

    /** The fields of a request body: varints as numbers, length-delimited fields as bytes; the last of a number wins. */
    static final class Fields {
        private final long[] numbers = new long[64];
        private final byte[][] bytes = new byte[64][];

        Fields(byte[] body) throws ProtoException {
            ProtoReader r = ProtoReader.wrap(body);
            for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
                int field = tag >>> 3;
                if (field < 64 && (tag & 7) == 0)
                    numbers[field] = r.readInt64();
                else if (field < 64 && (tag & 7) == 2)
                    bytes[field] = r.readMessage();
                else
                    r.skipField(tag);
            }
        }

        int getInt(int field) {
            return (int) numbers[field];
        }

        long getLong(int field) {
            return numbers[field];
        }

        byte[] getBytes(int field) {
            return bytes[field];
        }

        String getString(int field) {
            return bytes[field] == null ? null : new String(bytes[field], java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
