package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Loads the sprites (/sprite&lt;id&gt;.png) and fonts by id.
 */
public final class Resources {
    /**
     * Frames across and states down of sprites 37 (board), 38 (checkers and cursor), 39 (dice and
     * cube) and 40 (status badge)
     */
    private static final int[] FRAMES = {1, 5, 6, 1};
    private static final int[] STATES = {1, 2, 4, 2};

    public static Sprite loadSprite(int id) {
        try {
            return new Sprite(Image.createImage("/sprite" + id + ".png"), FRAMES[id - 37], STATES[id - 37]);
        } catch (IOException e) {
            throw new RuntimeException("Sprite " + id + ": " + e.toString());
        }
    }

    /**
     * Font 0 is the small system font (titles, badges), font 1 the medium one (board texts).
     */
    public static Config loadFont(int id) {
        return new Config(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                id == 0 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM));
    }
}
