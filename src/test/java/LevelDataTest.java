/*
 * Loads each level and the animation table under the headless emulator. It checks the data against
 * the limits GameScreen's movement relies on, then checks Font's row counts without drawing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The shipped data the game rests on, and the text wrapping of its boxes. */
public class LevelDataTest {
    static final String[] ANIMATIONS = { "c0s", "c0r", "c0j", "c0w", "c1s", "c1r", "c1j", "c1w", "e", "b" };

    @BeforeClass
    public static void phone() {
        // the emulator's launcher alone: the device that images and fonts need
        Headless.main(new String[0]);
    }

    /**
     * True when a box of this width starting at x lies wholly on one segment.
     */
    static boolean onGround(int[] ground, int x, int width) {
        for (int i = 0; i < ground.length; i += 3) {
            if (x >= ground[i] && x + width <= ground[i] + ground[i + 1]) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyLevelCanBePlayedThroughAndLaterOnesAreLonger() throws Exception {
        int previousEnd = 0;
        for (int n = 0; n <= 16; n++) {
            LevelFile level = new LevelFile(n);
            int[] ground = level.ground;
            assertEquals(0, ground[0]);
            assertTrue("practice level is flat", n > 0 || ground.length == 3);
            for (int i = 3; i < ground.length; i += 3) {
                // The gap is the space between one segment's end and the next one's start: it must
                // be over 0 and at most 40 px.
                int gap = ground[i] - ground[i - 3] - ground[i - 2];
                assertTrue(n + ": a pit a jump clears", gap > 0 && gap <= 40);
                // The next top may lie at most 24 px above the one before, within the 36 px a jump
                // rises.
                assertTrue(n + ": a step a jump climbs", ground[i - 1] - ground[i + 2] <= 24);
            }
            for (int i = 0; i < level.enemies.length; i++) {
                assertTrue(n + ": enemy on the ground", onGround(ground, level.enemies[i], 10));
            }
            // Leaves at least one enemy slot free for the boss to spawn into.
            assertTrue(level.enemies.length < GameScreen.savedEnemies.length);
            int end = ground[ground.length - 3] + ground[ground.length - 2];
            assertTrue(n + ": boss on the last ground", level.bossX >= ground[ground.length - 3]
                    && level.bossX + 24 <= end);
            // Each level must end further right than the one before it.
            assertTrue(n + ": longer", end > previousEnd);
            previousEnd = end;
            for (int i = 0; i < level.events.length; i += 3) {
                // Messages may sit anywhere, but a pickup must lie wholly on ground.
                assertTrue(level.events[i + 1] == 1 || onGround(ground, level.events[i], 8));
            }
        }
    }

    @Test
    public void animationsAreCachedByNameAndFitTheBufferAndTheSheet() throws Exception {
        LevelFile level = new LevelFile(0);
        // The same name gives the same array each time.
        assertSame(level.loadFrames("e"), level.loadFrames("e"));
        assertNull(level.loadFrames("none"));
        for (int a = 0; a < ANIMATIONS.length; a++) {
            short[][] frames = level.loadFrames(ANIMATIONS[a]);
            for (int f = 0; f < frames.length; f++) {
                // One duration, then three values for each sprite.
                assertEquals(1, frames[f].length % 3);
                assertTrue(frames[f].length / 3 <= level.getSpriteCount());
                for (int s = 3; s < frames[f].length; s += 3) {
                    // Checks that the depth byte stays below 128 and that the sprite index has a
                    // frame of positive width on the sheet.
                    assertTrue((frames[f][s] & 0xff) < 128);
                    assertTrue(level.renderer.frameWidth(frames[f][s] >> 8) > 0);
                }
            }
        }
    }

    @Test
    public void wrappedRowsFitTheWidthAndALongWordKeepsARowOfItsOwn() {
        Font font = GameBase.blackFont;
        // rowCount only adds up, so it is reset before each count.
        font.rowCount = 0;
        // The width fits "aa bb", so the text wraps into "aa bb" and "cc". A null Graphics is fine
        // because nothing is drawn.
        font.drawLines(null, new StringBuffer("aa bb cc"), 0, 0, font.stringWidth(new StringBuffer("aa bb")), 0,
                false, true);
        assertEquals(2, font.rowCount);
        font.rowCount = 0;
        // "longerword" alone is wider than "a b", so the rows are "a", "longerword" and "b".
        font.drawLines(null, new StringBuffer("a longerword b"), 0, 0, font.stringWidth(new StringBuffer("a b")),
                0, false, false);
        assertEquals(3, font.rowCount);
    }
}
