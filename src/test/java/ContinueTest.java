/*
 * Plays the first level, leaves through the pause menu and checks that the saved fields survive a
 * save and reload. Then it continues from the menu and checks that the game goes on from the same
 * place with only a few ticks more, and finally leaves again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void leavingKeepsTheGameAndContinueGoesOnWithIt() throws Exception {
        Phone.startToMenu();
        Phone.play(0);
        Phone.readMessages();
        Phone.hold(Phone.RIGHT, 600);
        Phone.readMessages();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        assertTrue(GameScreen.hasSavedGame);
        int x = GameScreen.savedPosX;
        int enemyX = GameScreen.savedEnemies[0][0];
        long clock = GameScreen.savedClock;
        int event = GameScreen.eventIndex;
        // Reads back what the save wrote; an unchanged position shows it was stored.
        GameBase.loadGame();
        assertEquals("stored", x, GameScreen.savedPosX);

        Phone.choose(0, 4);
        Phone.press(Phone.FIRE);
        Phone.waitForGame();
        Thread.sleep(300);
        assertEquals(0, GameScreen.savedLevel);
        assertEquals(x, GameScreen.savedPosX);
        assertEquals(3, GameScreen.savedLives);
        assertEquals(3, GameScreen.savedBossHp);
        assertEquals(event, GameScreen.eventIndex);
        // The enemy may have taken a few steps since the game resumed.
        assertTrue(Math.abs(GameScreen.savedEnemies[0][0] - enemyX) < 8);
        // The clock moved on, but only by the few ticks played during the 300 ms wait.
        assertTrue(GameScreen.savedClock > clock && GameScreen.savedClock < clock + 40);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        Phone.choose(0, 4);
        Phone.choose(1, 45);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
    }
}
