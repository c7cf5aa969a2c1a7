package unnamed;

/**
 * A saved party state (DataBlock.gameData), with the field numbers BackgammonGame.restoreState
 * reads: 1 phase, 2 moveIndex, 3 gameType, 4 players, 5 sideToMove, 6 setupDone, 7 selectedDest,
 * 8 chainLength, 9 movesMade, 10 selectedPoint, 11 movesHistory, 12 checkerState,
 * 13 diceValues, 14 diceStates, 15 gameOver, 16 points, 17 note, 18 flags.
 */
public final class StateMessage {
    public Integer phase;
    public Integer moveIndex;
    public Integer gameType;
    public PlayerMessage[] players;
    public Integer sideToMove;
    public Boolean setupDone;
    public Integer selectedDest;
    public Integer chainLength;
    public Integer movesMade;
    public Integer selectedPoint;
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
        if (phase != null)
            w.writeInt(1, phase.intValue());
        if (moveIndex != null)
            w.writeInt(2, moveIndex.intValue());
        if (gameType != null)
            w.writeInt(3, gameType.intValue());
        if (sideToMove != null)
            w.writeInt(5, sideToMove.intValue());
        if (setupDone != null)
            w.writeBool(6, setupDone.booleanValue());
        if (selectedDest != null)
            w.writeInt(7, selectedDest.intValue());
        if (chainLength != null)
            w.writeInt(8, chainLength.intValue());
        if (movesMade != null)
            w.writeInt(9, movesMade.intValue());
        if (selectedPoint != null)
            w.writeInt(10, selectedPoint.intValue());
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
        return w.toByteArray();
    }
}
