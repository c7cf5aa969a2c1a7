package unnamed;

import java.util.Vector;

/**
 * One player's result at the end of a game: field 1 name, 2 result ("win"/"loose"), 3 matchType
 * ("ordinary"/"timeout"/"giveup"), 4 params (e.g. "points"), 5 scores (the match scores so far).
 */
public final class EntryRecord {
    public String name;
    public String result;
    public String matchType;
    public Record[] params;
    public int[] scores;

    /**
     * params and scores are empty, not null, when none arrive.
     */
    public final void decode(byte[] data) throws ProtoException {
        ProtoReader pr = ProtoReader.wrap(data);
        Vector paramList = new Vector();
        Vector scoreList = new Vector();
        for (int tag = pr.readTag(); tag != 0; tag = pr.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    name = pr.readString();
                    break;
                case 2:
                    result = pr.readString();
                    break;
                case 3:
                    matchType = pr.readString();
                    break;
                case 4:
                    Record r = new Record();
                    r.decode(pr.readMessage());
                    paramList.addElement(r);
                    break;
                case 5:
                    scoreList.addElement(new Integer(pr.readInt32()));
                    break;
                default:
                    pr.skipField(tag);
                    break;
            }
        }
        params = new Record[paramList.size()];
        paramList.copyInto(params);
        scores = new int[scoreList.size()];
        for (int i = 0; i < scores.length; i++)
            scores[i] = ((Integer) scoreList.elementAt(i)).intValue();
    }
}
