package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The English texts of the "_key" tokens the program uses, read from /strings.properties
 * (one key=value a line).
 */
public final class Strings {
    private static Hashtable texts;

    /**
     * Replaces every "_key" token in the text that has an entry by its text; other characters and
     * unknown tokens stay as they are. For example ": _nomove" gives ": No moves".
     */
    public static String translate(String text) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // A token starts with '_' that does not continue a word, so "john_doe" is left alone.
            if (c == '_' && (i == 0 || !isWordChar(text.charAt(i - 1)))) {
                int end = i + 1;
                while (end < text.length() && isWordChar(text.charAt(end))) {
                    end++;
                }
                String value = (String) table().get(text.substring(i, end));
                if (value != null) {
                    out.append(value);
                    i = end;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * The text of one key, or the key itself when it has none.
     */
    public static String getText(String key) {
        String value = (String) table().get(key);
        return value != null ? value : key;
    }

    private static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static synchronized Hashtable table() {
        if (texts == null) {
            texts = new Hashtable();
            try {
                InputStream in = Strings.class.getResourceAsStream("/strings.properties");
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer line = new StringBuffer();
                int c;
                do {
                    c = reader.read();
                    if (c == '\n' || c == -1) {
                        String s = line.toString().trim();
                        int eq = s.indexOf('=');
                        if (eq > 0 && s.charAt(0) != '#') {
                            texts.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                        }
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                } while (c != -1);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return texts;
    }
}
