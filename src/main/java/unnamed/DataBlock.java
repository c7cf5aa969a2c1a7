/*
 * Carries a party's id, game data, match data and player entries as protobuf fields 1 to 4,
 * written with ProtoWriter and read with ProtoReader; null fields are left out of the encoding.
 */
package unnamed;

import java.util.Vector;

/**
 * A saved or running party: field 1 id (the game id), 2 gameData (StateMessage), 3 matchData
 * (MatchState), 4 players.
 */
public final class DataBlock {
    public Long id;
    public byte[] gameData;
    public byte[] matchData;
    public PlayerEntry[] players;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        if (id != null)
            w.writeLong(1, id.longValue());
        if (gameData != null)
            w.writeMessage(2, gameData);
        if (matchData != null)
            w.writeMessage(3, matchData);
        // Each player is written as its own field 4, so the array becomes a repeated field in its
        // order.
        if (players != null)
            for (int i = 0; i < players.length; i++)
                w.writeMessage(4, players[i].encode());
        return w.toByteArray();
    }

    /**
     * players is empty, not null, when none arrive.
     */
    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        // Players are gathered in a Vector because their count is known only after the last tag.
        Vector playerList = new Vector();
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    // Boxed as a Long, so when field 1 is absent the id stays as it was, which is
                    // null on a new block.
                    id = new Long(pr.readInt64());
                    break;
                case 2:
                    gameData = pr.readMessage();
                    break;
                case 3:
                    matchData = pr.readMessage();
                    break;
                case 4:
                    PlayerEntry p = new PlayerEntry();
                    p.decode(pr.readMessage());
                    playerList.addElement(p);
                    break;
                default:
                    // Unknown field numbers are skipped by their wire type.
                    pr.skipField(tag);
                    break;
            }
        }
        players = new PlayerEntry[playerList.size()];
        playerList.copyInto(players);
    }
}
