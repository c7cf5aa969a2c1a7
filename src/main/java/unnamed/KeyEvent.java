package unnamed;

/**
 * An input event handed to the screens: a key press or a pointer press.
 */
public final class KeyEvent {
    /**
     * Pointer position
     */
    public int x;
    public int y;

    /**
     * Key code of a character key, otherwise the game action (Canvas.UP, LEFT, RIGHT, DOWN, FIRE)
     */
    public int key;

    /**
     * Game action of the key (Canvas.UP ... Canvas.FIRE), or 0
     */
    public int action;

    KeyEvent(int key, int action, int x, int y) {
        this.key = key;
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
