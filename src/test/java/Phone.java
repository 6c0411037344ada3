import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts MID in MicroEmulator's headless host, sends keys through the display as the
 * phone does, and reads the game's fields.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final String JAD = "src/jad/Program.jad";

    /** Starts the MIDlet from the test classpath and waits for the sound prompt. */
    static void start(String jad) throws Exception {
        // The system class loader loads MID from the test classpath, so GameBase and GameScreen
        // here are the game's own classes and their static fields can be read and written
        // directly.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "MID" });
        waitForState(40);
    }

    /** Starts the MIDlet, says no to sound and waits for the main menu. */
    static void startToMenu() throws Exception {
        start(JAD);
        press(RIGHT_SOFT);
        waitForState(0);
    }

    /**
     * Starts the MIDlet in a class loader of its own, as a new run of the app, on stored RMS, and
     * waits for the sound prompt or the operator screen.
     */
    static ClassLoader startFresh(String jad) throws Exception {
        // A class loader of its own gives fresh static fields, so they must be reached through
        // this loader by reflection; file RMS keeps the stored records for the next run.
        Headless.main(new String[] { "--appclasspath", "target/classes", "--rms", "file", "--propertiesjad",
                jad, "MID" });
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // Gives up after about 30 s (300 × 100 ms) without failing; the caller's assertions show a
        // wrong state.
        for (int i = 0; i < 300 && !Integer.valueOf(40).equals(stateIn(loader))
                && !Integer.valueOf(127).equals(stateIn(loader)); i++) {
            Thread.sleep(100);
        }
        return loader;
    }

    static Object stateIn(ClassLoader loader) throws Exception {
        // Null until the first screen is set.
        Object scene = get(loader.loadClass("GameBase"), null, "scene");
        return scene == null ? null : Integer.valueOf(((Number) get(scene.getClass(), scene, "state")).intValue());
    }

    static org.microemu.MIDletAccess midletAccess() {
        return MIDletBridge.getMIDletAccess();
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static void press(int key) throws Exception {
        // The key is down 150 ms, then up 150 ms, so one press takes about 300 ms.
        hold(key, 150);
    }

    static void hold(int key, int ms) throws Exception {
        down(key);
        Thread.sleep(ms);
        up(key);
        Thread.sleep(150);
    }

    static void down(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void up(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Holds the key until the condition holds, at most the given time. */
    static void holdUntil(int key, Condition condition, int ms) throws Exception {
        down(key);
        waitUntil(condition, ms);
        up(key);
    }

    static void waitUntil(Condition condition, int ms) throws Exception {
        // Returns quietly on timeout; callers assert the result themselves.
        for (long end = System.currentTimeMillis() + ms; !condition.holds() && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Moves the cursor of the current menu down to the item. */
    static void moveTo(int item) throws Exception {
        // At most 8 presses; if the item is not reached it stops without failing, and choose then
        // fails on the state.
        for (int i = 0; i < 8 && ((Integer) field(GameBase.scene, "selectedItem")).intValue() != item; i++) {
            press(DOWN);
        }
    }

    static void choose(int item, int nextState) throws Exception {
        moveTo(item);
        press(FIRE);
        waitForState(nextState);
    }

    /** From the main menu with no saved game: Play, then FIRE on the level, and waits for it. */
    static void play(int level) throws Exception {
        // Play leads to state 3, where each RIGHT moves one level on.
        choose(0, 3);
        for (int i = 0; i < level; i++) {
            press(RIGHT);
        }
        press(FIRE);
        waitForGame();
    }

    static void waitForGame() throws Exception {
        // Waits up to 10 s for the game's opening frames to pass, but fails only if no game screen
        // came at all.
        for (int i = 0; i < 100 && !(GameBase.scene instanceof GameScreen
                && GameBase.frameCount >= GameBase.sceneDuration); i++) {
            Thread.sleep(100);
        }
        if (!(GameBase.scene instanceof GameScreen)) {
            throw new AssertionError("no game");
        }
    }

    /** Dismisses the message boxes that are showing. */
    static void readMessages() throws Exception {
        for (int i = 0; i < 10 && GameScreen.hasEvent && GameScreen.eventType == 1; i++) {
            press(FIRE);
        }
    }

    static int state() throws Exception {
        return ((Number) field(GameBase.scene, "state")).intValue();
    }

    static void waitForState(int state) throws Exception {
        // Waits up to 30 s for a menu screen in that state.
        for (int i = 0; i < 300 && !(GameBase.scene instanceof MenuScreen && state() == state); i++) {
            Thread.sleep(100);
        }
        if (state() != state) {
            throw new AssertionError("state " + state() + ", not " + state);
        }
        // a person's next key comes after the new screen's first frames, which read the keys
        // still latched from the one before
        Thread.sleep(100);
    }

    static Object field(Object owner, String name) throws Exception {
        return get(owner.getClass(), owner, name);
    }

    static Object get(Class type, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not on its
        // superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
