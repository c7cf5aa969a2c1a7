package unnamed;

/**
 * Listens to the phase changes of a game.
 */
public interface GameListener {
    void onPhaseChanged(int oldPhase, int newPhase);
}
