import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: the .csp resource is a part file whose part 1 names the image, then gives each
 * frame's rectangle as four lines: x, y, width, height.
 */
public final class SpriteRenderer extends GameBase {
    private Image image;
    private int[] frames;

    /**
     * Every line after the image name is one number, four per frame, so frame n's rectangle sits
     * at entries 4n to 4n+3.
     */
    public SpriteRenderer(String sheet, boolean load) throws java.io.IOException {
        StringBuffer[] lines = readPartLines(sheet, 1);
        image = Image.createImage(lines[0].toString());
        frames = new int[lines.length - 1];
        for (int i = 0; i < frames.length; i++) {
            // trim drops spaces around the number, which would otherwise make parseInt throw.
            frames[i] = Integer.parseInt(lines[i + 1].toString().trim());
        }
    }

    /** Draws a frame with its top-left corner at x, y. */
    public final void draw(Graphics g, int frame, int x, int y) {
        // Frame 2 reads x, y, width and height from entries 8, 9, 10 and 11.
        drawImageRegion(g, image, frames[frame << 2], frames[(frame << 2) + 1], frameWidth(frame),
                frameHeight(frame), x, y, 0);
    }

    public final int frameWidth(int frame) {
        return frames[(frame << 2) + 2];
    }

    public final int frameHeight(int frame) {
        return frames[(frame << 2) + 3];
    }

    public final void release() {
        image = null;
    }
}
