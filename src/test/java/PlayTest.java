/*
 * Plays level 0 for real and then the last level, 16, on one emulator. The level 0 run checks
 * lives, jumping, scoring and stored unlocking. For level 16 the boss and player fields are set
 * directly so that the ending, the wait, and the score screen that follows can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void levelsArePlayedThroughToTheLastAndTheMenu() throws Exception {
        Phone.startToMenu();
        // Locks level 1 so that the win can be seen to unlock it.
        GameBase.lockedFlags[1] = true;
        Phone.play(0);
        assertEquals(3, GameScreen.savedLives);
        Phone.readMessages();
        // A jump lowers y, because y grows downward on screen.
        int y = GameScreen.savedPosY;
        Phone.press(Phone.UP);
        assertTrue("jumps", GameScreen.savedPosY < y);
        // run right, shooting, until the boss is down and the next level starts
        for (long end = System.currentTimeMillis() + 60000; GameScreen.savedLevel == 0
                && System.currentTimeMillis() < end;) {
            Phone.readMessages();
            // RIGHT is only pressed here and stays held across turns until after the loop, while
            // each turn taps the left soft key to fire.
            Phone.down(Phone.RIGHT);
            Thread.sleep(100);
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.up(Phone.RIGHT);
        assertEquals(1, GameScreen.savedLevel);
        assertTrue("enemies shot, boss down, bonus", GameBase.score > 350);
        assertTrue(GameScreen.savedLives > 0);
        assertFalse("the next level is open", GameBase.lockedFlags[1]);
        // Locks level 1 in memory only and then loads, so an unlocked result shows the unlock was
        // stored.
        GameBase.lockedFlags[1] = true;
        GameBase.loadGame();
        assertFalse("and stored", GameBase.lockedFlags[1]);

        // the last level: its boss down leads to the yay picture, then the menu
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        GameBase.lockedFlags[16] = false;
        // With a game left, Play opens state 4 (Continue or New game). Its item 1 leads to state
        // 45, and FIRE there opens the picker.
        Phone.choose(0, 4);
        Phone.choose(1, 45);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        for (int i = 0; i < 16; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForGame();
        assertEquals(16, GameScreen.savedLevel);
        // Sets the boss to 1 hp, places the player 40 to its left and the left bound 80 to its
        // left, so a single FIRE is expected to finish the level.
        int bossX = new LevelFile(16).bossX;
        GameScreen.savedBossHp = 1;
        GameScreen.savedMinX = bossX - 80;
        GameScreen.savedPosX = bossX - 40;
        Thread.sleep(300);
        Phone.press(Phone.FIRE);
        long won = System.currentTimeMillis();
        for (int i = 0; i < 200 && !(GameBase.scene instanceof MenuScreen); i++) {
            Thread.sleep(100);
        }
        assertTrue("yay shown", System.currentTimeMillis() - won >= 7000);
        assertFalse(GameScreen.hasSavedGame);
        // The ending leads to state 63 when the score qualifies for the table, and otherwise to
        // the high-score list, 62.
        Phone.waitForState(MenuScreen.isHighScore(GameBase.score) ? 63 : 62);
    }
}
