/*
 * Each case writes a temporary JAD, made of the project JAD plus Operator-* lines, and starts a
 * fresh run with Phone.startFresh. GameBase and the other game classes are therefore a new copy in
 * their own class loader, and the test reaches them by reflection through run. The @After close
 * destroys the MIDlet if it is still running, and a case that needs a second run calls close
 * first. Link requests are counted from MicroEmulator Message texts, which a static listener
 * collects and requests() clears after each count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The operator entry, each case a new run of the app with Operator-* properties in its JAD. */
public class OperatorTest {
    /**
     * Vector's synchronized methods let the emulator's threads add texts while the test reads and
     * clears them.
     */
    static final Vector messages = new Vector();
    /**
     * Ends in a line break so that any property appended after it stays on its own line.
     */
    static final String URL = "Operator-URL: http://localhost/shop\n";
    ClassLoader run;

    static {
        // Registered once, when the class loads, and keeps only each message's text.
        Message.addListener((level, title, text, cause) -> messages.add(text));
    }

    void start(String properties) throws Exception {
        // Created under target, which must already exist; the file is not deleted afterwards.
        File jad = File.createTempFile("operator", ".jad", new File("target"));
        // The base JAD's text comes first, decoded as UTF-8, and the case's lines follow it.
        Files.write(jad.toPath(), (new String(Files.readAllBytes(Paths.get(Phone.JAD)), "UTF-8") + properties)
                .getBytes("UTF-8"));
        // Kept so that get() resolves this run's copies of the game classes, not those on the test
        // classpath.
        run = Phone.startFresh(jad.getPath());
    }

    Object get(String type, String name) throws Exception {
        // A null owner reads a static field.
        return Phone.get(run.loadClass(type), null, name);
    }

    int menuItems() throws Exception {
        Object scene = get("GameBase", "scene");
        // menuLayouts[0][1] is read as the main menu's item count: 5 without the entry and 6 with
        // it.
        return ((int[][]) Phone.get(scene.getClass(), scene, "menuLayouts"))[0][1];
    }

    void waitForScene(String name) throws Exception {
        // Compares class names because the scene's class comes from the run's loader, where
        // instanceof against the test's own classes would fail.
        Phone.waitUntil(() -> get("GameBase", "scene").getClass().getName().equals(name), 10000);
        Thread.sleep(300);
    }

    /** How many times the link was handed to the phone since the last call. */
    int requests() throws Exception {
        // Waits first so that notices caused by the last key press have arrived. Only texts ending
        // in the shop link are counted.
        Thread.sleep(300);
        int count = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (((String) messages.get(i)).endsWith("http://localhost/shop")) {
                count++;
            }
        }
        messages.clear();
        return count;
    }

    @After
    public void close() throws Exception {
        // Destroys only a current MIDlet of class MID; after the app exits, the current MIDlet is
        // some other class.
        if (Phone.midlet().getClass().getName().equals("MID")) {
            Phone.midletAccess().destroyApp(true);
        }
    }

    @Test
    public void modeZeroOrAMissingUrlOrMenuTextLeaveNoEntry() throws Exception {
        // The cases are mode 0 with every property present, mode 2 without a URL, and mode 2
        // without menu text. Each must disable the entry and leave five items.
        String[] cases = { "Operator-Mode: 0\n" + URL + "Operator-Menu-en: Shop\n",
            "Operator-Mode: 2\nOperator-Menu-en: Shop\nOperator-Logo: splash.png\n",
            "Operator-Mode: 2\n" + URL + "Operator-Logo: splash.png\n" };
        for (int i = 0; i < cases.length; i++) {
            start(cases[i]);
            assertFalse(cases[i], ((Boolean) get("GameBase", "operatorEnabled")).booleanValue());
            assertEquals(5, menuItems());
            // Ends this run so the next case starts a new one.
            close();
        }
    }

    @Test
    public void modeOneAsksThenOpensTheLinkAndExits() throws Exception {
        start("Operator-Mode: 1\n" + URL + "Operator-Menu-en: Shop\nOperator-Prompt-en: Visit the shop?\n"
                + "Operator-Logo: splash.png\n");
        // Declines sound to reach the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, menuItems());
        // Three DOWN presses put the cursor on item 3, where the entry sits.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        // State 42 shows the prompt text in labelTexts[9]. No link is sent until FIRE confirms;
        // then the link goes out once and the app exits.
        assertEquals(42, Phone.stateIn(run));
        assertEquals("Visit the shop?", ((StringBuffer[]) get("GameBase", "labelTexts"))[9].toString());
        assertEquals(0, requests());
        Phone.press(Phone.FIRE);
        assertEquals(1, requests());
        assertFalse("exits", Phone.midlet().getClass().getName().equals("MID"));
    }

    @Test
    public void modeTwoWithoutAPromptOpensTheLinkAtOnceAndStays() throws Exception {
        // Gives only the gn menu text. The test still expects the entry to appear and, without a
        // prompt, to open the link at once while the menu stays on state 0.
        start("Operator-Mode: 2\n" + URL + "Operator-Menu-gn: Shop\nOperator-Logo: splash.png\n");
        Phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(1, requests());
        assertEquals(0, Phone.stateIn(run));
        // the items after the entry moved down and still reach their screens
        Phone.press(Phone.DOWN);
        // The item moved to 4 opens state 60, which is Help in the five-item menu. After backing
        // out, one more DOWN reaches the next item, which opens state 61.
        Phone.press(Phone.FIRE);
        assertEquals(60, Phone.stateIn(run));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(61, Phone.stateIn(run));
    }

    @Test
    public void aMessageInPlaceOfTheLogoKeepsTheEntryAfterAGame() throws Exception {
        // Gives a message and no logo, and expects the entry to remain after a game.
        start("Operator-Mode: 2\n" + URL + "Operator-Menu-gn: Shop\nOperator-Message-gn: News\n");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, menuItems());
        // Play, then the level (or Continue where a game was left)
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitForScene("GameScreen");
        // The right soft key opens the in-game menu, and its second item leads back to the main
        // menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitForScene("MenuScreen");
        assertEquals(0, Phone.stateIn(run));
        assertTrue(((Boolean) get("GameBase", "operatorEnabled")).booleanValue());
        assertEquals(6, menuItems());
    }

    @Test
    public void modeThreeShowsTheOperatorScreenBeforeTheSoundPrompt() throws Exception {
        // The JAD text holds a backslash-u escape, which the game must turn into é. Mode 3 shows
        // state 127 before the sound prompt, and FIRE moves on to 40.
        start("Operator-Mode: 3\nOperator-Message-en: Caf\\u00e9 news\n");
        assertEquals(127, Phone.stateIn(run));
        assertEquals("Caf\u00e9 news", get("GameBase", "operatorMessage"));
        Phone.press(Phone.FIRE);
        assertEquals(40, Phone.stateIn(run));
        close();
        // A second run with only a logo must load logoImage.
        start("Operator-Mode: 3\nOperator-Logo: splash.png\n");
        assertEquals(127, Phone.stateIn(run));
        assertNotNull(get("GameBase", "logoImage"));
    }
}
