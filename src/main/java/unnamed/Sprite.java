package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into a grid of frames: frames across, states down. One frame is drawn at a time.
 */
public final class Sprite {
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private int state;
    private int frame;

    Sprite(Image image, int frames, int states) {
        this.image = image;
        this.frameWidth = image.getWidth() / frames;
        this.frameHeight = image.getHeight() / states;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Draws the current frame of the current state with its top left corner at x, y.
     */
    public void draw(Graphics g, int x, int y) {
        g.drawRegion(image, frame * frameWidth, state * frameHeight, frameWidth, frameHeight, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
