/*
 * Tests both ways a lost game ends. A low score opens state 62 and the game is no longer marked as
 * saved. A score of 30000 opens the name entry in state 63, which stores the typed name and the
 * score in slot 4, and the name survives a reload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameOverTest {
    static void loseTheLastLife() throws Exception {
        // With one life left, running right until the scene becomes the MenuScreen loses that
        // life; the wait gives up after 10000 ms.
        GameScreen.savedLives = 1;
        Phone.holdUntil(Phone.RIGHT, () -> GameBase.scene instanceof MenuScreen, 10000);
    }

    @Test
    public void aScoreThatEntersTheTableIsNamedAndStored() throws Exception {
        Phone.startToMenu();
        Phone.play(1);
        loseTheLastLife();
        Phone.waitForState(62);
        assertFalse(GameScreen.hasSavedGame);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);

        Phone.play(1);
        GameBase.score = 30000L;
        loseTheLastLife();
        Phone.waitForState(63);
        // multi-tap: 2 twice is b, fixed after a pause; 3 is d, which left deletes; 4 is g
        Phone.press('2');
        Phone.press('2');
        Thread.sleep(1200);
        Phone.press('3');
        Phone.press(Phone.LEFT);
        Phone.press('4');
        Phone.press(Phone.FIRE);
        Phone.waitForState(62);
        assertEquals("bg", GameBase.saveSlots[4].toString());
        assertEquals(30000L, GameBase.saveTimes[4]);
        // Clears the slot so that the reload alone restores the name.
        GameBase.saveSlots[4].setLength(0);
        GameBase.loadGame();
        assertEquals("stored", "bg", GameBase.saveSlots[4].toString());
    }
}
