package unnamed;

/**
 * Vertical offset of a form's contents against the title bar, set while the form is made.
 */
public final class Viewport {
    /**
     * The form being made
     */
    static FormScreen form;

    public static void setOffset(int y) {
        form.offset = y;
    }
}
