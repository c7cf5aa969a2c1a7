package unnamed;

/**
 * The match part of a saved party (DataBlock.matchData): field 1 gameNumber, 2 firstPlayerId,
 * 3 firstPlayerScores, 4 secondPlayerId, 5 secondPlayerScores, 6 targetScore, 7 doublingAllowed.
 * BackgammonGame.restoreState reads it.
 */
public final class MatchState {
    public Integer gameNumber;
    public Integer firstPlayerId;
    public int[] firstPlayerScores;
    public Integer secondPlayerId;
    public int[] secondPlayerScores;
    public Integer targetScore;
    public Boolean doublingAllowed;
}
