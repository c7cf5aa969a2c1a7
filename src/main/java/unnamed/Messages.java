package unnamed;

/**
 * Text with arguments, and the centring arithmetic of the screens.
 */
public final class Messages {

    /**
     * Offset that centres something of the inner size in the outer size.
     */
    public static int centerOffset(int outer, int inner) {
        return (outer - inner) / 2;
    }

    /**
     * The text of the key with {0}, {1} ... replaced by the arguments.
     */
    public static String get(String key, String[] args) {
        String text = Strings.getText(key);
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            int at = text.indexOf(mark);
            if (at >= 0) {
                text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
            }
        }
        return text;
    }
}
