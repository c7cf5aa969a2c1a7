/*
 * Decodes a table description from the game service's tagged binary format. Each tag is read until
 * a tag of 0 ends the loop, and the field number (tag >>> 3) selects the member to fill. Nested
 * records and players are decoded from their embedded message bytes by their own decode methods.
 * Repeated fields are gathered in vectors and then copied into arrays. Unknown fields are skipped.
 */
package unnamed;

import java.util.Vector;

/**
 * A table as the game service describes it: field 1 tableId, 2 description, 3 params (the game
 * parameters, e.g. "gtype"), 4 settings (e.g. "access", "password"), 5 autoJoin, 6 players.
 */
public final class GameEvent {
    /**
     * Stays null when field 1 is absent; GameBase keeps a profile as its state only when tableId
     * is non-null.
     */
    public Integer tableId;
    public String description;
    public Record[] params;
    public Record[] settings;
    public Boolean autoJoin;
    public PlayerEntry[] players;
    /**
     * decode never touches userStatus, resume or resumeId; GameBase.initUserStatus writes
     * userStatus from its seatState.
     */
    public Integer userStatus;
    public Boolean resume;
    public Long resumeId;

    /**
     * params and settings are empty, not null, when none arrive.
     */
    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        Vector paramList = new Vector();
        Vector settingList = new Vector();
        Vector playerList = new Vector();
        // The low three bits of a tag are the wire type, so tag 8 gives field 1 and tag 26 gives
        // field 3.
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            // Declared outside the switch because cases 3 and 4 share this variable.
            Record r;
            switch (tag >>> 3) {
                case 1:
                    tableId = new Integer(pr.readInt32());
                    break;
                case 2:
                    description = pr.readString();
                    break;
                case 3:
                    r = new Record();
                    r.decode(pr.readMessage());
                    paramList.addElement(r);
                    break;
                case 4:
                    r = new Record();
                    r.decode(pr.readMessage());
                    settingList.addElement(r);
                    break;
                case 5:
                    autoJoin = new Boolean(pr.readBool());
                    break;
                case 6:
                    PlayerEntry p = new PlayerEntry();
                    p.decode(pr.readMessage());
                    playerList.addElement(p);
                    break;
                default:
                    // skipField gets the whole tag, wire type included.
                    pr.skipField(tag);
                    break;
            }
        }
        // The arrays are rebuilt on every decode, but scalar fields absent from a later message
        // keep their earlier values; players is also empty, not null, when none arrive.
        params = new Record[paramList.size()];
        paramList.copyInto(params);
        settings = new Record[settingList.size()];
        settingList.copyInto(settings);
        players = new PlayerEntry[playerList.size()];
        playerList.copyInto(players);
    }
}
