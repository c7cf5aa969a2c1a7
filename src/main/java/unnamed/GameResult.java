package unnamed;

/**
 * The result of a finished game: the winner, the loser and the points (1 single, 2 gammon or mars,
 * 3 backgammon) before the cube is applied.
 */
public final class GameResult {

    public int points;
    private Player winner;
    private Player loser;

    public GameResult(Player winner, Player loser) {
        this.winner = winner;
        this.loser = loser;
    }

    public final int getPoints() {
        return points;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    public final Object getWinner() {
        return winner;
    }

    public final Object getLoser() {
        return loser;
    }
}
