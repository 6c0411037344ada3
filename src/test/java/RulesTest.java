import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a level rests on, on level 1: its first ground ends in a pit. */
public class RulesTest {
    @Test
    public void enemiesAndPitsCostLivesAndCommandsWaitForTheGround() throws Exception {
        Phone.startToMenu();
        Phone.play(1);

        // a jump pressed in the air waits for the ground, then runs
        Phone.press(Phone.UP);
        Phone.down(Phone.UP);
        Thread.sleep(100);
        Phone.up(Phone.UP);
        assertEquals("waits in the air", 1, GameScreen.savedCmdType);
        Phone.waitUntil(() -> GameScreen.savedCmdType == 0, 2000);
        assertTrue("then jumps", GameScreen.savedJump > 0);
        // Time to land before the next part.
        Thread.sleep(1200);

        // fire held on the left soft key keeps the run going
        Phone.down(Phone.RIGHT);
        Phone.down(Phone.LEFT_SOFT);
        Thread.sleep(60);
        int x = GameScreen.savedPosX;
        Thread.sleep(300);
        assertTrue("runs on", GameScreen.savedPosX > x + 10);
        Phone.up(Phone.LEFT_SOFT);
        Phone.up(Phone.RIGHT);

        // the in-game menu stops the game until it is closed
        Phone.press(Phone.RIGHT_SOFT);
        long clock = GameScreen.savedClock;
        Thread.sleep(300);
        assertEquals(clock, GameScreen.savedClock);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScreen.savedClock > clock);

        // an enemy that reaches the player costs a life; the player blinks and is spared a while
        GameScreen.savedEnemies[0][0] = GameScreen.savedPosX + 14;
        GameScreen.savedEnemies[0][1] = GameScreen.savedPosY;
        Phone.waitUntil(() -> GameScreen.savedLives < 3, 3000);
        assertEquals(2, GameScreen.savedLives);
        assertTrue(GameScreen.savedPlayerState > 0);
        Thread.sleep(300);
        assertEquals("spared while hurt", 2, GameScreen.savedLives);
        GameScreen.savedEnemies[0][2] = 0;

        // a pit costs a life and puts the player back on the ground it last stood on
        Phone.holdUntil(Phone.RIGHT, () -> GameScreen.savedLives < 2, 5000);
        assertEquals(1, GameScreen.savedLives);
        assertEquals(0, GameScreen.savedGroundIndex);
        assertEquals(150, GameScreen.savedPosY);
        // Put back at y 150 on ground 0, within the view and short of x 160.
        assertTrue(GameScreen.savedPosX < 160 && GameScreen.savedPosX >= GameScreen.savedCameraX);
    }
}
