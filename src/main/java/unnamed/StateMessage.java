/*
 * Holds a saved party state as nullable fields and serializes it with ProtoWriter. Each field that
 * is set is written under its number, and null fields are left out, so an unset field is absent
 * rather than zero. encode writes no players (4), points (16), note (17) or flags (18).
 */
package unnamed;

/**
 * A saved party state (DataBlock.gameData), with the field numbers BackgammonGame.restoreState
 * reads: 1 phase, 2 moveIndex, 3 gameType, 4 players, 5 sideToMove, 6 setupDone, 7 cubeOwner,
 * 8 chainLength, 9 movesMade, 10 cubeLevel, 11 movesHistory, 12 checkerState,
 * 13 diceValues, 14 diceStates, 15 gameOver, 16 points, 17 note, 18 flags.
 */
public final class StateMessage {
    public Integer phase;
    public Integer moveIndex;
    public Integer gameType;
    public PlayerMessage[] players;
    public Integer sideToMove;
    public Boolean setupDone;
    public Integer cubeOwner;
    public Integer chainLength;
    public Integer movesMade;
    public Integer cubeLevel;
    public byte[] movesHistory;
    public byte[] checkerState;
    public byte[] diceValues;
    public byte[] diceStates;
    public Boolean gameOver;
    public PointsMessage points;
    public String note;
    public Integer flags;

    /**
     * Writes the fields BackgammonGame.saveState sets.
     */
    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        // Unboxes the Integer. A negative phase takes ten bytes on the wire.
        if (phase != null)
            w.writeInt(1, phase.intValue());
        if (moveIndex != null)
            w.writeInt(2, moveIndex.intValue());
        if (gameType != null)
            w.writeInt(3, gameType.intValue());
        if (sideToMove != null)
            w.writeInt(5, sideToMove.intValue());
        // Boolean.FALSE is still written as field 6 with value 0, which is distinct from leaving
        // it null.
        if (setupDone != null)
            w.writeBool(6, setupDone.booleanValue());
        if (cubeOwner != null)
            w.writeInt(7, cubeOwner.intValue());
        if (chainLength != null)
            w.writeInt(8, chainLength.intValue());
        if (movesMade != null)
            w.writeInt(9, movesMade.intValue());
        if (cubeLevel != null)
            w.writeInt(10, cubeLevel.intValue());
        // The byte arrays go out as length-delimited fields that carry their raw bytes, not as
        // embedded messages.
        if (movesHistory != null)
            w.writeMessage(11, movesHistory);
        if (checkerState != null)
            w.writeMessage(12, checkerState);
        if (diceValues != null)
            w.writeMessage(13, diceValues);
        if (diceStates != null)
            w.writeMessage(14, diceStates);
        if (gameOver != null)
            w.writeBool(15, gameOver.booleanValue());
        // Fields come out in call order. Phase 2 plus gameOver true gives the bytes 0x08 0x02 0x78
        // 0x01, since field 15's varint tag is 15<<3 = 120.
        return w.toByteArray();
    }
}
