/*
 * Tests RequestDispatcher by feeding it hand-built envelopes and recording what reaches a
 * MessageListener. The listener is a dynamic proxy that appends each call's method name and
 * arguments to calls, then returns null. args checks a call's name and hands back its arguments
 * for the assertions. Each reply sits in an envelope field whose number decides the callback: 20,
 * 5 and 48 here. ok() supplies the result header.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

/** Game-service envelopes decoded by RequestDispatcher, as GameServiceManager receives them. */
public class CodecTest {

    /** Each callback as {method name, arguments}, in call order. */
    final Vector calls = new Vector();

    final RequestDispatcher dispatcher = new RequestDispatcher(null,
            (MessageListener) Proxy.newProxyInstance(MessageListener.class.getClassLoader(),
                    new Class[] { MessageListener.class }, (proxy, method, args) -> {
                        // Recording instead of asserting here lets each test check the count,
                        // order and arguments afterwards.
                        calls.addElement(new Object[] { method.getName(), args });
                        return null;
                    }));

    /**
     * A result header with field 1 set to 1, which the first test reads back as GameResponse.code
     * 1.
     */
    static byte[] ok() {
        ProtoWriter w = ProtoWriter.create();
        w.writeInt(1, 1);
        return w.toByteArray();
    }

    /**
     * Fails when the call at that position has another method name, so the index also checks call
     * order.
     */
    Object[] args(int call, String name) {
        Object[] c = (Object[]) calls.elementAt(call);
        assertEquals(name, c[0]);
        return (Object[]) c[1];
    }

    @Test
    public void envelopeOfRepliesReachesTheirCallbacks() throws Exception {
        // Enter-table reply 20: the table with its "gtype" parameter and the running party.
        ProtoWriter gtype = ProtoWriter.create();
        gtype.writeString(1, "gtype");
        // Raw bytes of a nested message: tag 2<<3 (field 2, wire type 0) followed by the varint 2,
        // read back as the parameter's intValue 2.
        gtype.writeMessage(2, new byte[] { 2 << 3, 2 });
        ProtoWriter table = ProtoWriter.create();
        table.writeInt(1, 7);
        table.writeMessage(3, gtype.toByteArray());
        DataBlock party = new DataBlock();
        party.id = new Long(99);
        party.gameData = new byte[] { 8, 6 };
        PlayerEntry p = new PlayerEntry();
        p.id = new Integer(2);
        p.channel = new ChannelInfo();
        p.channel.name = "ann";
        party.players = new PlayerEntry[] { p };
        ProtoWriter enter = ProtoWriter.create();
        // The fields go out in the order 3, 2, 1, with the result header written last.
        enter.writeMessage(3, party.encode());
        enter.writeMessage(2, table.toByteArray());
        enter.writeMessage(1, ok());

        // Table event 5: type 45 for table 7 with one result entry and a player.
        ProtoWriter entry = ProtoWriter.create();
        entry.writeString(1, "ann");
        entry.writeString(2, "win");
        entry.writeString(3, "giveup");
        ProtoWriter player = ProtoWriter.create();
        player.writeString(1, "bob");
        ProtoWriter event = ProtoWriter.create();
        event.writeUInt(1, 45);
        event.writeInt(2, 7);
        event.writeString(3, "title");
        event.writeMessage(9, entry.toByteArray());
        event.writeMessage(10, player.toByteArray());
        event.writeUInt(13, 2);
        event.writeString(19, "note");

        ProtoWriter envelope = ProtoWriter.create();
        envelope.writeMessage(20, enter.toByteArray());
        envelope.writeMessage(5, event.toByteArray());
        // Field 99 has no callback, and the size check of 2 below expects it to produce no call.
        envelope.writeMessage(99, new byte[] { 1 });
        dispatcher.dispatch(envelope.toByteArray());

        // Callbacks come in envelope order: the enter reply from field 20 first, then the table
        // event from field 5.
        assertEquals(2, calls.size());
        Object[] a = args(0, "onEnterTableResponse");
        assertEquals(1, ((GameResponse) a[0]).code);
        GameEvent ge = (GameEvent) a[1];
        assertEquals(new Integer(7), ge.tableId);
        assertEquals("gtype", ge.params[0].name);
        assertEquals(new Integer(2), ge.params[0].value.intValue);
        DataBlock db = (DataBlock) a[2];
        assertEquals(new Long(99), db.id);
        assertArrayEquals(new byte[] { 8, 6 }, db.gameData);
        assertEquals(new Integer(2), db.players[0].id);
        assertEquals("ann", db.players[0].channel.name);

        a = args(1, "onGameDataEvent");
        assertEquals(new Integer(45), a[0]);
        assertEquals(new Integer(7), a[1]);
        assertEquals("title", a[2]);
        // The arguments are positional. Index 7 holds the result entries from field 9, index 8 the
        // player from field 10, index 11 the value of field 13, and index 16 the string of field
        // 19.
        EntryRecord[] results = (EntryRecord[]) a[7];
        assertEquals("ann", results[0].name);
        assertEquals("win", results[0].result);
        assertEquals("giveup", results[0].matchType);
        assertEquals("bob", ((ChannelInfo) a[8]).name);
        assertEquals(new Integer(2), a[11]);
        assertEquals("note", a[16]);
    }

    @Test
    public void replyWithoutResultHeaderThrowsAndCallsNothing() {
        ProtoWriter enter = ProtoWriter.create();
        // The enter reply holds only field 2 and lacks field 1, the result header, so decoding it
        // must throw ProtoException.
        enter.writeMessage(2, new byte[] { 1 << 3, 7 });
        ProtoWriter envelope = ProtoWriter.create();
        envelope.writeMessage(20, enter.toByteArray());
        try {
            dispatcher.dispatch(envelope.toByteArray());
            fail("no ProtoException");
        } catch (ProtoException e) {
            // No callback may have run before the failure, so a bad reply leaves the listener
            // untouched.
            assertEquals(0, calls.size());
        }
    }

    @Test
    public void negativeInt32SurvivesRoundTrip() throws Exception {
        // A session parameter as request 47 sends it and reply 48 returns it.
        ParamMessage value = new ParamMessage();
        value.intValue = new Integer(-7);
        ProtoWriter reply = ProtoWriter.create();
        reply.writeMessage(1, ok());
        // A negative int32 such as -1 must come back as Integer -1 in the second argument.
        reply.writeInt(2, -1);
        // Record type -1 and intValue -7 check that negatives also survive inside a nested
        // message.
        reply.writeMessage(3, new Record("n", value, -1, null, null).encode());
        ProtoWriter envelope = ProtoWriter.create();
        envelope.writeMessage(48, reply.toByteArray());
        dispatcher.dispatch(envelope.toByteArray());

        Object[] a = args(0, "onSessionParameterResponse");
        assertEquals(new Integer(-1), a[1]);
        assertEquals(-1, ((Record) a[2]).type);
        assertEquals(new Integer(-7), ((Record) a[2]).value.intValue);
    }
}
