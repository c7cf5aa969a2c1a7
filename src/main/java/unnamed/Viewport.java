package unnamed;

/**
 * Vertical offset of the form contents against the title bar.
 */
public final class Viewport {
    static int offset;

    public static void setOffset(int y) {
        offset = y;
    }
}
