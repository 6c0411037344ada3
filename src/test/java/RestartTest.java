/*
 * Each test starts the app in its own class loader on file-backed RMS, changes game state through
 * reflection, ends the run, and starts a second run. The second run's fresh classes must read the
 * change back from storage, so the tests rely on startFresh's file-backed RMS being kept between
 * runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit from the main menu saves and destroys the MIDlet; a new run of the app reads it back. */
public class RestartTest {
    @Test
    public void exitSavesScoresAndFlagsForTheNextRun() throws Exception {
        ClassLoader run = Phone.startFresh(Phone.JAD);
        Class base = run.loadClass("GameBase");
        // Declines sound to reach the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        boolean[] flags = (boolean[]) Phone.get(base, null, "lockedFlags");
        // Flips the flag so that the stored value must differ from whatever an earlier run left
        // there.
        flags[7] = !flags[7];
        boolean flag7 = flags[7];
        ((StringBuffer[]) Phone.get(base, null, "saveSlots"))[5].setLength(0);
        ((StringBuffer[]) Phone.get(base, null, "saveSlots"))[5].append("me");
        ((long[]) Phone.get(base, null, "saveTimes"))[5] = 6000L;
        ((boolean[]) Phone.get(base, null, "saveValid"))[5] = true;
        // The right soft key on the menu opens the exit prompt (state 42), and FIRE confirms it.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(42, Phone.stateIn(run));
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertFalse("the MIDlet is destroyed", Phone.midlet().getClass().getName().equals("MID"));

        ClassLoader next = Phone.startFresh(Phone.JAD);
        // A new loader means the statics start over, so the values checked below can only come
        // from storage.
        assertTrue(next != run);
        base = next.loadClass("GameBase");
        assertEquals(flag7, ((boolean[]) Phone.get(base, null, "lockedFlags"))[7]);
        assertEquals("me", ((StringBuffer[]) Phone.get(base, null, "saveSlots"))[5].toString());
        assertEquals(6000L, ((long[]) Phone.get(base, null, "saveTimes"))[5]);
    }

    @Test
    public void aGameClosedMidwayContinuesInTheNextRun() throws Exception {
        ClassLoader run = Phone.startFresh(Phone.JAD);
        Class game = run.loadClass("GameScreen");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        // State 4 means an earlier run left a game: DOWN and FIRE choose New game (state 45), and
        // FIRE again opens the level picker.
        if (Integer.valueOf(4).equals(Phone.stateIn(run))) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
        }
        assertEquals(3, Phone.stateIn(run));
        Phone.press(Phone.FIRE);
        Thread.sleep(1000);
        // FIRE presses clear anything showing, and each 300 ms of RIGHT moves the player on.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.FIRE);
            Phone.hold(Phone.RIGHT, 300);
        }
        int x = ((Integer) Phone.get(game, null, "savedPosX")).intValue();
        assertTrue(x > 20);
        // Ends the run directly, not through the menu's exit, so the game must be stored while it
        // is still in progress.
        Phone.midletAccess().destroyApp(true);

        ClassLoader next = Phone.startFresh(Phone.JAD);
        game = next.loadClass("GameScreen");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        // Continue is item 0 and must restore the same x.
        assertEquals("Continue or New game", 4, Phone.stateIn(next));
        Phone.press(Phone.FIRE);
        Thread.sleep(1000);
        assertEquals("GameScreen", Phone.get(next.loadClass("GameBase"), null, "scene").getClass().getName());
        assertEquals(x, Phone.get(game, null, "savedPosX"));
    }
}
