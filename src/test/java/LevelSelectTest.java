/*
 * Checks the level picker reached from Play: the cursor clamps at levels 0 and 16, FIRE on a
 * locked level keeps the picker (state 3) open, and FIRE on an open one starts that level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelSelectTest {
    @Test
    public void lockedLevelsDoNotStartAndOpenOnesDo() throws Exception {
        Phone.startToMenu();
        Phone.choose(0, 3);
        Phone.press(Phone.LEFT);
        assertEquals(0, ((Byte) Phone.field(GameBase.scene, "level")).intValue());
        for (int i = 0; i < 18; i++) {
            Phone.press(Phone.RIGHT);
        }
        // 18 presses from level 0 end at 16, so the cursor stops at the last level and does not
        // wrap.
        assertEquals(16, ((Byte) Phone.field(GameBase.scene, "level")).intValue());
        for (int i = 0; i < 14; i++) {
            Phone.press(Phone.LEFT);
        }
        // 16 minus 14 left presses puts the cursor on level 2; one more LEFT below reaches level
        // 1, which is open.
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertTrue("level 2 is locked", GameBase.scene instanceof MenuScreen);
        assertEquals(3, Phone.state());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitForGame();
        assertEquals(1, GameScreen.savedLevel);
    }
}
