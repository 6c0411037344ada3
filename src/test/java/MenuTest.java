/*
 * Runs the main menu's screens on one emulator that is started once for the class. Each test opens
 * its screen with Phone.choose, checks it through reflected scene fields and the game's statics,
 * and then mostly returns with the right soft key to state 0. Because every test shares one MIDlet
 * and JUnit fixes no order among them, none may rely on another having run first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs on one phone; each test starts and ends on the main menu, sound off. */
public class MenuTest {
    /**
     * How long Phone.start took, which covers everything up to the sound prompt (state 40).
     */
    static long startMillis;

    @BeforeClass
    public static void startAndDeclineSound() throws Exception {
        startMillis = System.currentTimeMillis();
        Phone.start(Phone.JAD);
        startMillis = System.currentTimeMillis() - startMillis;
        // The right soft key declines sound, so music mode starts at 0 for every test.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);
    }

    @Test
    public void startShowsSplashesAndLoadingBeforeTheSoundPrompt() {
        assertTrue("four splashes take 12 s", startMillis >= 12000);
        assertEquals(GameBase.sceneDuration, GameBase.frameCount);
        assertEquals(0, GameBase.music.getMode());
    }

    @Test
    public void mainMenuWrapsBothWays() throws Exception {
        // Five UP presses on a five-item menu wrap back to the start item. One DOWN then gives
        // (item + 1) % 5, so item 4 goes to 0.
        int item = ((Integer) Phone.field(GameBase.scene, "selectedItem")).intValue();
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(item, Phone.field(GameBase.scene, "selectedItem"));
        Phone.press(Phone.DOWN);
        assertEquals((item + 1) % 5, Phone.field(GameBase.scene, "selectedItem"));
    }

    @Test
    public void optionsToggleSound() throws Exception {
        // Options is item 1 (state 1). Item 0 there is the sound switch: RIGHT turns it on and
        // FIRE toggles it back off.
        Phone.choose(1, 1);
        Phone.moveTo(0);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameBase.music.getMode());
        Phone.press(Phone.FIRE);
        assertEquals(0, GameBase.music.getMode());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);
    }

    @Test
    public void helpScrollsToItsEndAndBack() throws Exception {
        // Help is item 3 (state 60). Four seconds of DOWN are taken as enough to reach the end.
        // scrollOffset goes negative as the text moves up, and a further half second must leave it
        // unchanged.
        Phone.choose(3, 60);
        Phone.hold(Phone.DOWN, 4000);
        int bottom = GameBase.scrollOffset;
        assertTrue(bottom < 0);
        Phone.hold(Phone.DOWN, 500);
        assertEquals("stops at the end", bottom, GameBase.scrollOffset);
        Phone.hold(Phone.UP, 4000);
        assertEquals(0, GameBase.scrollOffset);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);
    }

    @Test
    public void highScoresListTheDefaultsHighestFirst() throws Exception {
        // High scores is item 2 (state 62). Each of the six default slots has a name, and the
        // times fall strictly from slot to slot, so slot 0 holds the best.
        Phone.choose(2, 62);
        for (int i = 0; i < 6; i++) {
            assertTrue(GameBase.saveSlots[i].length() > 0);
            assertTrue(i == 0 || GameBase.saveTimes[i - 1] > GameBase.saveTimes[i]);
        }
        // The same array is read again after the sleep, so a changed y shows the scene updating it
        // in place.
        int[][] sprites = (int[][]) Phone.field(GameBase.scene, "sprites");
        int y = sprites[0][1];
        Thread.sleep(300);
        assertTrue("sprites fall", sprites[0][1] != y);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);
    }

    @Test
    public void clearProgressRestoresDefaultsAndLocksLevels() throws Exception {
        // Changes progress first so that the reset has something to undo: level 5 is unlocked, a
        // saved game is claimed, and slot 0 gets a time above its default.
        GameBase.lockedFlags[5] = false;
        GameScreen.hasSavedGame = true;
        GameBase.saveValid[0] = true;
        GameBase.saveTimes[0] = 900000L;
        Phone.choose(1, 1);
        // Item 1 in Options opens state 41. The left soft key there confirms and leads back to
        // Options (state 1), by which point the defaults are restored.
        Phone.choose(1, 41);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(1);
        assertEquals(150000L, GameBase.saveTimes[0]);
        assertTrue(GameBase.lockedFlags[5]);
        assertFalse(GameBase.lockedFlags[1]);
        assertFalse(GameScreen.hasSavedGame);
        // Level 5 is unlocked in memory only and then loaded, so a locked result proves the reset
        // was also written to storage.
        GameBase.lockedFlags[5] = false;
        GameBase.loadGame();
        assertTrue("stored", GameBase.lockedFlags[5]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);
    }

    @Test
    public void pausedLoopWaitsForAKey() throws Exception {
        // Pauses through the emulator's MIDletAccess. At most one frame may render in 600 ms, and
        // startApp by itself must leave the loop paused.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        long frames = GameBase.renderCount;
        Thread.sleep(600);
        assertTrue(GameBase.paused);
        assertTrue(GameBase.renderCount - frames <= 1);
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(600);
        assertTrue("resume alone does not run the loop", GameBase.paused);
        // Only a held key restarts the loop; more than five new frames show it is running again.
        Phone.hold(Phone.LEFT, 700);
        assertFalse(GameBase.paused);
        assertTrue(GameBase.renderCount - frames > 5);
    }
}
