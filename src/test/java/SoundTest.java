/*
 * Answers yes to the sound prompt and follows the music through the menu, the Options switch and a
 * game. The test reads music's Player through reflection to check that it has really started.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void yesToTheSoundPromptPlaysTheMenuTrackOptionsToggleItAndTheGamePlaysItsOwn() throws Exception {
        Phone.start(Phone.JAD);
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        assertEquals(1, GameBase.music.getMode());
        Thread.sleep(500);
        // Track 0 plays in the menu. Switching sound off sets the track to -1, and switching it on
        // restarts track 0.
        assertEquals(0, GameBase.music.currentTrack);
        assertEquals(Player.STARTED, ((Player) Phone.field(GameBase.music, "player")).getState());
        Phone.choose(1, 1);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameBase.music.getMode());
        assertEquals(-1, GameBase.music.currentTrack);
        Phone.press(Phone.FIRE);
        Thread.sleep(300);
        assertEquals(0, GameBase.music.currentTrack);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(0);
        Phone.play(0);
        Thread.sleep(300);
        // A level switches to track 1.
        assertEquals("the game plays track 1", 1, GameBase.music.currentTrack);
        assertEquals(Player.STARTED, ((Player) Phone.field(GameBase.music, "player")).getState());
    }
}
