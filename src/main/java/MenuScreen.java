/*
 * Runs the game's front-end menu as a state machine keyed by a byte code. update reads the keys,
 * acts on the current state and moves between states through setState, while render draws that
 * state over a background with falling sprites and soft-key labels. setState(-1) loads the text
 * tables and the operator settings from the application properties, then opens the first dialog
 * (state 40), whose keys set the music mode, and after it the main menu (state 0). From the main
 * menu the player reaches options, level choice, help, about, the high score table and name entry.
 * The score table lives in static arrays (saveSlots, saveTimes, saveValid) that insertEntry keeps
 * sorted highest first, reloadMessages refills with defaults and saveGame writes out. init loads
 * the images, sprite renderer and texts that render reads, and dispose drops them again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen extends Scene {

    /**
     * Scratch buffer reused by render and the paint methods for every soft-key label, number and
     * menu row; it is cleared with setLength(0) before each use, so no text carries over between
     * draws.
     */
    private StringBuffer textBuffer = new StringBuffer(12);

    private String version;

    /**
     * Level picked in state 3. The left and right keys keep it in 0..16, and setState resets it to
     * 0 on each entry to state 3.
     */
    private byte level = 0;

    /**
     * Current screen code; update and render both switch on it and only setState assigns it. It
     * starts at -3, which neither switch handles, until setState(-1) runs.
     */
    private byte state = -3;

    /**
     * State left by the last setState; the back key returns to it by default, and setState
     * compares against it to restore the old selection.
     */
    private byte previousState;

    /**
     * Action a dialog carries until its fire key. It is either a state to enter or one of the
     * codes -2, 125 and 126, which state 42 turns into an exit or a platform request.
     */
    private byte pendingAction;

    /**
     * Main menu rows of the operator entry, help and about. Without an operator entry, help and
     * about are rows 3 and 4 and 50 lies past every row; an enabled entry moves the three to 3, 4
     * and 5.
     */
    private static byte urlOptionIndex = 50;

    private static byte helpOptionIndex = 3;

    private static byte aboutOptionIndex = 4;

    /**
     * Reference layout size; scaleLayout divides it by the view size to get the integer factors
     * applied to the layout values below.
     */
    private int designWidth = 1760;

    private int designHeight = 2080;

    /**
     * Panel size and offsets in reference units, divided down once by scaleLayout.
     */
    private int panelWidth = 200;

    private int panelHeight = 380;

    private int[] scaledOffsets = { 1200, 300 };

    /**
     * Set by scaleLayout so that init scales only once; a second pass would divide every layout
     * value again.
     */
    private boolean scaled = false;

    /**
     * Gap in pixels that render keeps between dialog text and the point it is anchored to.
     */
    private int lineOffset = 5;

    // per menu state: top y, line count, first text index
    private int[][] menuLayouts = new int[][]{
            new int[]{ 750, 5, 0 },
            new int[]{ 1200, 2, 7 },
            new int[]{ 800, 5, -1 },
            new int[]{ 1000, 1, 9 },
            new int[]{ 1200, 2, 10 },
    };

    private boolean inited = false;

    private int lineHeight = 20;

    private byte flags = 0;

    /**
     * Menu rows read from text part 1. A row's text is its layout's first text index plus the row
     * number, except that the operator entry takes one main menu row.
     */
    private StringBuffer[] menuTexts = new StringBuffer[5];

    /**
     * Highlighted row of the open menu. It wraps in update, and in states 60 and 61 the held up
     * and down keys also step it.
     */
    private int selectedItem = 0;

    /**
     * Selection saved when leaving a screen; setState restores it when returning to the screen
     * just left.
     */
    private int savedItem;

    /**
     * Set by every setState. Name entry uses it to clear the input once on entry and to drop the
     * key read in that same frame.
     */
    private boolean needsReset;

    private boolean ready = false;

    /**
     * Set after a platform request that stays in the menu, so that the next update calls
     * resetInput.
     */
    private boolean pendingReload;

    /**
     * Number key code (48 to 57) last pressed in name entry, or 0 at start and after a backspace;
     * a change of key commits the letter of the previous key.
     */
    private int lastKey;

    /**
     * Position in the letter row of lastKey's digit. Repeated presses within one second advance
     * it, and it wraps back to 0.
     */
    private int charIndex;

    /**
     * True once the letter of lastKey has been written into inputBuffer, so a timeout commits it
     * only once; a new digit press sets it false.
     */
    private boolean keyRepeated;

    /**
     * Name being entered, one byte per cell; 0 marks an empty cell, and the 12 cells match the 12
     * underscores paintInput draws.
     */
    private byte[] inputBuffer = new byte[12];

    private boolean cursorVisible;

    /**
     * Cell being edited, kept in 0..11 because typing stops advancing at the last cell.
     */
    private int cursorPos;

    /**
     * Default high score names read from text part 7; reloadMessages uses the first six.
     */
    private StringBuffer[] messageTexts;

    /**
     * Height of the high score panel: six rows of text plus 10 pixels of padding.
     */
    private static final int barHeight = 6 * settings.fontHeight + 10;

    /**
     * Ten falling sprites, each holding x, y and downward speed per frame, in pixels relative to
     * the view.
     */
    private int[][] sprites = new int[10][3];

    // letters cycled through by repeated presses of the number keys
    private static final byte[][] digitKeyChars = { { '0' }, { '1' }, { 'a', 'b', 'c', '2' },  //
            { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' },  //
            { 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' },  //
            { 'w', 'x', 'y', 'z', '9' }, };

    /**
     * Letter shown at the cursor while a number key is still cycling, or 0 when none is pending.
     * It reaches inputBuffer only when it is committed.
     */
    private char pendingChar;

    /**
     * Time of the last number key press; more than 1000 ms after it the cycling ends and the
     * pending letter is committed.
     */
    private long lastKeyTime;

    public MenuScreen() {
        String[][] locales = new String[][]{
            new String[]{ "select", "exit" },
            new String[]{ "s\u00e9lect.", "retour" },
            new String[]{ "seleziona", "ind." },
            new String[]{ "w\u00e4hlen", "zur\u00fcck" },
            new String[]{ "seleccionar", "volver" },
        };
    }

    /**
     * Loads the menu resources while the loading count advances: sceneDuration is set to 7 and
     * frameCount to 0. render draws only a progress bar while frameCount lies strictly between 0
     * and sceneDuration.
     */
    public final void init() {
        GameBase.sceneDuration = 7;
        GameBase.frameCount = 0;
        renderBackground();
        collectGarbage();
        collectGarbage();
        nextFrame();
        // A failure anywhere in this block is ignored, and the loads after the failing one are
        // skipped.
        try {
            backgroundImage = Image.createImage("/gameSplash.png");
            renderBackground();
            nextFrame();
            spriteRenderer = new SpriteRenderer("/menu.csp", true);
            nextFrame();
            messageLines = readPartLines("/m", 2);
        } catch (Exception e1) {}
        // Menu rows are read outside the try, so they still load if an image load above failed.
        menuTexts = readPartLines("/m", 1);
        nextFrame();
        // The logo is reloaded after an unload, unless a message stands in its place; if it
        // fails, the operator entry is turned off.
        if (operatorReady && operatorEnabled && operatorMode != 3 && operatorMessage == null) {
            try {
                logoImage = Image.createImage("/" + logoName);
            } catch (Exception e1) {
                operatorEnabled = false;
            }
            if (logoImage == null) {
                operatorEnabled = false;
            }
        }
        nextFrame();
        // Layout scaling runs only on the first init; later calls reuse the scaled values.
        if (!scaled) {
            scaleLayout();
        }
        nextFrame();
        // Runs after scaling, so the operator row shift in prepareMenu moves the already scaled
        // menu top.
        prepareMenu();
        nextFrame();
    }

    /**
     * Drops the images, menu rows and sprite renderer that init loaded. render reads the
     * background image and the renderer, so init has to run again before the next draw.
     */
    public final void dispose() {
        backgroundImage = null;
        menuTexts = null;
        spriteRenderer.release();
        spriteRenderer = null;
        logoImage = null;
        collectGarbage();
    }

    /**
     * Shifts the help and about rows down one when an operator entry is shown and rebuilds the
     * default scores. It also parks every sprite at x 0, one view height above the top, so none is
     * drawn until state 62 respawns them.
     */
    private void prepareMenu() {
        // the operator entry pushes the following main menu items down by one, once
        if (operatorReady && operatorEnabled && operatorMode != 3 && menuLayouts[0][1] != 6) {
            urlOptionIndex = 3;
            helpOptionIndex = 4;
            aboutOptionIndex = 5;
            menuLayouts[0][1] = 6;
            // The box gains one row, so its top moves up one font height to keep the same bottom
            // edge.
            menuLayouts[0][0] -= settings.fontHeight;
        }
        reloadMessages();
        for (int i2 = 0; i2 < sprites.length; i2++) {
            sprites[i2][0] = 0;
            sprites[i2][1] = -viewHeight;
        }
    }

    /**
     * Pauses the music before asking the MIDlet to exit.
     */
    private static void exitApp() {
        music.setPaused(true);
        GameBase.midlet.exitGame();
    }

    /**
     * Turns each backslash-u escape with four hex digits into that character and copies all other
     * text as it is; for example, the six characters backslash, u, 0, 0, 4, 1 become 'A'.
     */
    private static String unescapeUnicode(String text) {
        char esc = '\\';
        int len = text.length();
        int i = 0;
        StringBuffer out = new StringBuffer();
        while (i < len) {
            char c = text.charAt(i);
            // An escape needs all six characters, so a backslash too near the end is copied
            // literally. Four characters that are not hex make Integer.parseInt throw
            // NumberFormatException to the caller.
            if (c == esc && i + 6 <= len && text.charAt(i + 1) == 'u') {
                String hex = text.substring(i + 2, i + 6);
                out.append((char) Integer.parseInt(hex, 16));
                i += 6;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * Reads the operator entry settings from the application properties. Each text is looked up
     * under the current language's key, with a -gn key as the fallback. A missing required item
     * switches operatorEnabled off, and at the end an enabled entry shifts the main menu rows.
     */
    private void readOperatorProperties() {
        operatorMode = 0;
        operatorEnabled = true;

        // A missing Operator-Mode leaves the mode at 0; a value that is not a number throws from
        // parseInt.
        String modeProp = GameBase.midlet.getAppProperty("Operator-Mode");
        if (modeProp != null) operatorMode = Integer.parseInt(modeProp.trim());
        else operatorEnabled = false;

        // Mode 0 returns with the operator entry off and before operatorReady is set.
        if (operatorMode == 0) { operatorEnabled = false; return; }

        // Mode 3 needs no prompt, URL or menu label, since it only uses the logo or message screen
        // of state 127.
        if (operatorMode != 3) {
            labelTexts[9].setLength(0);
            // language picks the property suffix: 0 en, 1 fr, 2 it, 3 de, 4 es. A missing
            // localized prompt sets promptFallback so that the -gn key is tried next.
            if (language == 0) {
                String s = GameBase.midlet.getAppProperty("Operator-Prompt-en");
                if (s != null) labelTexts[9].append(unescapeUnicode(s.trim()));
                else promptFallback = true;
            } else if (language == 1) {
                String s = GameBase.midlet.getAppProperty("Operator-Prompt-fr");
                if (s != null) labelTexts[9].append(unescapeUnicode(s.trim()));
                else promptFallback = true;
            } else if (language == 2) {
                String s = GameBase.midlet.getAppProperty("Operator-Prompt-it");
                if (s != null) labelTexts[9].append(unescapeUnicode(s.trim()));
                else promptFallback = true;
            } else if (language == 3) {
                String s = GameBase.midlet.getAppProperty("Operator-Prompt-de");
                if (s != null) labelTexts[9].append(unescapeUnicode(s.trim()));
                else promptFallback = true;
            } else if (language == 4) {
                String s = GameBase.midlet.getAppProperty("Operator-Prompt-es");
                if (s != null) labelTexts[9].append(unescapeUnicode(s.trim()));
                else promptFallback = true;
            }

            // promptFallback is cleared before the -gn attempt and stays true only when neither
            // key exists; update then opens the URL without a confirm dialog.
            if (promptFallback) {
                promptFallback = false;
                String s = GameBase.midlet.getAppProperty("Operator-Prompt-gn");
                if (s != null) labelTexts[9].append(unescapeUnicode(s.trim()));
                else promptFallback = true;
            }

            // Without a URL the operator entry is switched off.
            String urlProp = GameBase.midlet.getAppProperty("Operator-URL");
            if (urlProp != null) operatorUrl = urlProp.trim(); else operatorEnabled = false;

            if (language == 0) {
                String s = GameBase.midlet.getAppProperty("Operator-Menu-en");
                if (s != null) operatorMenu = unescapeUnicode(s.trim());
            } else if (language == 1) {
                String s = GameBase.midlet.getAppProperty("Operator-Menu-fr");
                if (s != null) operatorMenu = unescapeUnicode(s.trim());
            } else if (language == 2) {
                String s = GameBase.midlet.getAppProperty("Operator-Menu-it");
                if (s != null) operatorMenu = unescapeUnicode(s.trim());
            } else if (language == 3) {
                String s = GameBase.midlet.getAppProperty("Operator-Menu-de");
                if (s != null) operatorMenu = unescapeUnicode(s.trim());
            } else if (language == 4) {
                String s = GameBase.midlet.getAppProperty("Operator-Menu-es");
                if (s != null) operatorMenu = unescapeUnicode(s.trim());
            }

            // A missing or empty localized menu label falls back to -gn, and with neither the
            // entry is switched off.
            if (operatorMenu == null || operatorMenu.length() == 0) {
                String s = GameBase.midlet.getAppProperty("Operator-Menu-gn");
                if (s != null) operatorMenu = unescapeUnicode(s.trim()); else operatorEnabled = false;
            }
        }

        String logoProp = GameBase.midlet.getAppProperty("Operator-Logo");
        if (logoProp != null) logoName = unescapeUnicode(logoProp.trim());

        // A failed image load is ignored here; a null logo then makes the text message below
        // required.
        try { logoImage = Image.createImage("/" + logoName); } catch (Exception e) {}

        // Without a logo image, a message takes its place on the state 127 screen, looked up in
        // the same language order with a -gn fallback.
        if (logoName == null || logoName.length() == 0 || logoImage == null) {
            if (language == 0) {
                String s = GameBase.midlet.getAppProperty("Operator-Message-en");
                if (s != null) operatorMessage = unescapeUnicode(s.trim());
            } else if (language == 1) {
                String s = GameBase.midlet.getAppProperty("Operator-Message-fr");
                if (s != null) operatorMessage = unescapeUnicode(s.trim());
            } else if (language == 2) {
                String s = GameBase.midlet.getAppProperty("Operator-Message-it");
                if (s != null) operatorMessage = unescapeUnicode(s.trim());
            } else if (language == 3) {
                String s = GameBase.midlet.getAppProperty("Operator-Message-de");
                if (s != null) operatorMessage = unescapeUnicode(s.trim());
            } else if (language == 4) {
                String s = GameBase.midlet.getAppProperty("Operator-Message-es");
                if (s != null) operatorMessage = unescapeUnicode(s.trim());
            }

            if (operatorMessage == null || operatorMessage.length() == 0) {
                String s = GameBase.midlet.getAppProperty("Operator-Message-gn");
                if (s != null) operatorMessage = unescapeUnicode(s.trim()); else operatorEnabled = false;
            }
        }

        // This is the same shift prepareMenu makes; setting the line count to 6 here makes
        // prepareMenu skip it.
        if (operatorEnabled) {
            if (operatorMode != 3) {
                urlOptionIndex = 3;
                helpOptionIndex = 4;
                aboutOptionIndex = 5;
                menuLayouts[0][1] = 6;
                menuLayouts[0][0] -= settings.fontHeight;
            }
        }
        // init checks this flag before it reloads the logo.
        operatorReady = true;
    }

    /**
     * The action is stored before the state changes because setState(127) reads pendingAction at
     * once when the operator entry is off.
     */
    private void setPendingAction(byte stateAfter, byte action) {
        pendingAction = action;
        setState(stateAfter);
    }

    /**
     * Handles one step of menu input in a fixed order: music, key reading, waking from pause,
     * sprite movement, then row or level navigation, the back key and finally the fire key of the
     * current state. A state set by the back step is handled by the fire step in the same call.
     */
    public final void update() {
        // Audio restarts on every update except in states 40, 2 and 42 and while paused is set.
        if (! (state == 40 ||
               state == 2 ||
               state == 42 ||
               paused)) {
            resetAudio(0);
        }

        boolean rightKey = isKeyPressed(GameCanvas.RIGHT_PRESSED);
        boolean leftKey = isKeyPressed(GameCanvas.LEFT_PRESSED);
        boolean upKey = isKeyPressed(GameCanvas.UP_PRESSED);
        boolean downKey = isKeyPressed(GameCanvas.DOWN_PRESSED);
        // Fire counts the FIRE_PRESSED bit or bit 65536; back is bit 131072 alone.
        boolean fireKey = false;
        if (isKeyPressed(GameCanvas.FIRE_PRESSED) || isKeyPressed(65536)) {
            fireKey = true;
        }
        boolean backKey = isKeyPressed(131072);
        if (pendingReload) {
            pendingReload = false;
            resetInput();
        }
        // While paused is set any of the six keys clears it and the key press is consumed; until
        // then the rest of the update is skipped.
        if (paused) {
            if ((rightKey || leftKey || upKey || downKey || fireKey || backKey)
                    && paused) {
                paused = false;
                resetAudio(0);
                canvas.leftHeld = canvas.rightHeld = false;
                // Dropping fire keeps the waking press from also choosing a row below; up and down
                // still act.
                fireKey = false;
            }
            if (paused) {
                return;
            }
        }
        // sprites falling down the high score screen wrap back to the top
        for (int i2 = 0; i2 < sprites.length; i2++) {
            // Sprites keep falling in every state, but only state 62 respawns those that pass the
            // bottom, just above the top at a random x and a speed of randomInt(3) plus 1.
            sprites[i2][1] += sprites[i2][2];
            if (sprites[i2][1] > viewHeight && state == 62) {
                sprites[i2][2] = (randomInt(3) + 1);
                sprites[i2][0] = randomInt(viewWidth);
                sprites[i2][1] = -spriteRenderer.frameHeight(0);
            }
        }
        switch (state) {
        case 0:
        case 1:
        case 4:
            if (upKey) {
                // Wraps both ways: with 5 rows, up from row 0 gives (0 + 5 - 1) % 5 = 4, and down
                // from row 4 gives (4 + 5 + 1) % 5 = 0.
                selectedItem = (byte) ((selectedItem + menuLayouts[state][1]
                        - 1) % menuLayouts[state][1]);
            } else if (downKey) {
                selectedItem = (byte) ((selectedItem + menuLayouts[state][1]
                        + 1) % menuLayouts[state][1]);
            }
            break;
        case 3:
            // Fire always starts play at level 0, and at a higher level only when the lock flag of
            // levelOrder[level - 1] is false.
            if (leftKey && level > 0) {
                level--;
            } else if (rightKey && level < 16) {
                level++;
            } else if (fireKey
                    && (level == 0 || !lockedFlags[GameScreen.levelOrder[level - 1]])) {
                // The chosen level goes into GameScreen.levelStep before the scene switch, and the
                // return ends this call.
                GameScreen.levelStep = level;
                gameThread.switchScene(false);
                return;
            }
            break;
        case 60:
        case 61:
            updateScroll();
            break;
        default:
            break;
        }
        // Back on the main menu asks for confirmation with exit code -2. The sub-menus, state 62
        // and name entry return to the main menu, state 40 does so after setting music mode 0,
        // state 45 returns to 4, state 127 ignores back, and every other state goes to
        // previousState.
        if (backKey) {
            switch (state) {
            case 0:
                setPendingAction((byte) 42, (byte) -2);
                break;
            case 1:
            case 3:
            case 4:
                setState((byte) 0);
                break;
            case 40:
                music.setMode(0);
                setState((byte) 0);
                break;
            case 45:
                setState((byte) 4);
                break;
            case 62:
            case 63:
                setState((byte) 0);
                break;
            case 127:
                break;
            default:
                setState(previousState);
                break;
            }
        }
        switch (state) {
        case 0:
            if (fireKey) {
                if (selectedItem == 0) {
                    // New game opens the continue menu (state 4) when a saved game exists, else
                    // level choice (state 3).
                    if (GameScreen.hasSavedGame) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 3);
                    }
                    return;
                } else if (selectedItem == 1) {
                    setState((byte) 1);
                    return;
                } else if (selectedItem == 2) {
                    setState((byte) 62);
                    return;
                } else if (selectedItem == helpOptionIndex) {
                    settings.rowCount = 0;
                    setState((byte) 60);
                    return;
                } else if (selectedItem == aboutOptionIndex) {
                    settings.rowCount = 0;
                    setState((byte) 61);
                    return;
                } else if (selectedItem == urlOptionIndex) {
                    // Mode 3 shows the state 127 screen and then the main menu (pending 0). Modes
                    // 1 and 2 open the URL at once when no prompt text exists; otherwise they ask
                    // first in state 42 with code 125 (open, then exit) or 126 (open, then stay).
                    // A failed request falls back to state 127.
                    if (operatorMode == 3) {
                        setPendingAction((byte) 127, (byte) 0);
                        return;
                    } else if (operatorMode == 1) {
                        if (promptFallback) {
                            try {
                                GameBase.midlet.platformRequest(operatorUrl);
                                exitApp();
                                return;
                            } catch (Exception e1) {
                                setPendingAction((byte) 127, (byte) 0);
                                return;
                            }
                        } else {
                            setPendingAction((byte) 42, (byte) 125);
                            return;
                        }
                    } else if (operatorMode == 2) {
                        if (promptFallback) {
                            try {
                                GameBase.midlet.platformRequest(operatorUrl);
                                resetInput();
                                return;
                            } catch (Exception e1) {
                                setPendingAction((byte) 127, (byte) 0);
                                return;
                            }
                        } else {
                            setPendingAction((byte) 42, (byte) 126);
                            return;
                        }
                    }
                }
            }
            break;
        case 1:
            // Row 0 toggles the music mode between 0 and 1 on fire, left or right and restarts the
            // track; row 1 opens the reset confirmation in state 41.
            switch (selectedItem) {
            case 0:
                if (fireKey || leftKey || rightKey) {
                    if (music.getMode() == 0) {
                        music.setMode(1);
                    } else {
                        music.setMode(0);
                    }
                    resetAudio(0);
                }
                break;
            case 1:
                if (fireKey) {
                    setPendingAction((byte) 41, (byte) 1);
                }
                break;
            default:
                break;
            }
            break;
        case 4:
            // Row 0 resumes the saved game; row 1 passes through the warning in state 45 on its
            // way to level choice. Any fire press ends the call here.
            if (fireKey) {
                switch (selectedItem) {
                case 0:
                    gameThread.switchScene(true);
                    return;
                case 1:
                    setPendingAction((byte) 45, (byte) 3);
                    break;
                default:
                    break;
                }
                return;
            }
            break;
        case 40:
            if (fireKey) {
                // Fire in the first dialog sets music mode 1, where back set mode 0.
                music.setMode(1);
                resetAudio(0);
                setState((byte) 0);
                return;
            }
            break;
        case 41:
            // Only bit 65536 confirms, not FIRE_PRESSED. The reset empties every score slot, locks
            // every level from index 2 up, clears the saved game and score, then refills the
            // default scores and saves.
            if (isKeyPressed(65536)) {
                setState((byte) 1);
                for (int i2 = 0; i2 < saveSlots.length; i2++) {
                    saveSlots[i2].setLength(0);
                    saveTimes[i2] = 0L;
                    saveValid[i2] = false;
                }
                for (int i2 = 0; i2 < lockedFlags.length; i2++) {
                    if (i2 >= 2) {
                        lockedFlags[i2] = true;
                    } else {
                        lockedFlags[i2] = false;
                    }
                }
                GameScreen.hasSavedGame = false;
                score = 0L;
                reloadMessages();
                saveGame();
                return;
            }
            break;
        case 42:
            if (fireKey) {
                // Code -2 exits. 126 opens the URL and stays, setting pendingReload so input is
                // reset again on the next update. 125 opens it and exits. Any other code is a
                // state to enter.
                if (pendingAction == -2) {
                    exitApp();
                } else if (pendingAction == 126) {
                    try {
                        GameBase.midlet.platformRequest(operatorUrl);
                        resetInput();
                        pendingReload = true;
                        setState((byte) 0);
                        return;
                    } catch (Exception e1) {
                        setPendingAction((byte) 127, (byte) 0);
                        return;
                    }
                } else if (pendingAction == 125) {
                    try {
                        GameBase.midlet.platformRequest(operatorUrl);
                        exitApp();
                        return;
                    } catch (Exception e1) {
                        setPendingAction((byte) 127, (byte) 0);
                        return;
                    }
                } else {
                    setState(pendingAction);
                }
            }
            break;
        case 45:
            if (fireKey) {
                setState((byte) 3);
                return;
            }
            break;
        case 60:
        case 61:
            if (isKeyHeld(GameCanvas.UP_PRESSED)) {
                selectedItem--;
            }
            if (isKeyHeld(GameCanvas.DOWN_PRESSED)) {
                selectedItem++;
                return;
            }
            break;
        case 62:
            // The high score screen reacts only to the back key handled above.
            return;
        case 63:
            // multi-tap name entry on the number keys
            int key = canvas.lastKey;
            canvas.lastKey = 0;
            if (needsReset) {
                for (int i2 = 0; i2 < inputBuffer.length; i2++) {
                    inputBuffer[i2] = 0;
                }
                cursorPos = 0;
                needsReset = false;
                key = canvas.lastKey = 0;
            }
            if (key != 0) {
                // Fire saves only when a letter is typed or pending, and not from the 5 key (code
                // 53), which types instead. A pending letter is written at the cursor first so
                // that it is kept.
                if ((isKeyPressed(GameCanvas.FIRE_PRESSED) || isKeyPressed(65536))
                        && key - 48 != 5
                        && (inputBuffer[0] > 0 || pendingChar != 0)) {
                    if (pendingChar != 0) {
                        inputBuffer[cursorPos] = (byte) pendingChar;
                    }
                    // The entry is flagged valid, so reloadMessages keeps it when it rebuilds the
                    // defaults.
                    insertEntry(inputBuffer, score, true);
                    saveGame();
                    setState((byte) 62);
                }
                // Left erases, except from the 4 key (code 52), which types instead. The cursor
                // steps back only when no letter is pending and it is either off the last cell or
                // on an empty cell. So left on a filled last cell clears it in place, and with a
                // letter pending it only cancels that letter and clears the cursor cell.
                if (isKeyPressed(GameCanvas.LEFT_PRESSED) && key - 48 != 4) {
                    if (cursorPos > 0
                            && (cursorPos != inputBuffer.length - 1
                            && pendingChar == 0 || inputBuffer[cursorPos] == 0
                            && pendingChar == 0)) {
                        cursorPos--;
                    }
                    pendingChar = 0;
                    lastKey = 0;
                    inputBuffer[cursorPos] = 0;
                    if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    inputBuffer[cursorPos] = 0;
                }
            }
            // Commit step: when a different digit arrives or a second has passed, the letter
            // reached on lastKey is written at the cursor and the cursor moves on, at most to cell
            // 11. For example, three quick presses of 2 show a, b, then c; pressing 3 next commits
            // c and starts d in the next cell.
            boolean timedOut = (System.currentTimeMillis() - lastKeyTime > 1000);
            if ((timedOut || lastKey != key && key != 0) && !keyRepeated
                    && lastKey - 48 >= 0 && lastKey - 48 <= 9) {
                inputBuffer[cursorPos] = (byte) digitKeyChars[lastKey - 48][charIndex];
                charIndex = 0;
                pendingChar = 0;
                if (cursorPos < inputBuffer.length - 1) {
                    cursorPos++;
                }
                keyRepeated = true;
            }
            // Cycle step: the first press of a key shows its first letter, and the same key again
            // within 1000 ms moves to the next one, wrapping after the digit itself, as in a, b,
            // c, 2, a for the 2 key. After a timeout the same key starts a new letter in the next
            // cell.
            if (key - 48 >= 0 && key - 48 <= 9) {
                keyRepeated = false;
                if (lastKey != key) {
                    lastKeyTime -= 1000;
                }
                pendingChar = (char) digitKeyChars[key - 48][charIndex];
                if (!timedOut && lastKey == key) {
                    charIndex++;
                    if (digitKeyChars[key - 48].length - 1 < charIndex) {
                        charIndex = 0;
                    }
                    pendingChar = (char) digitKeyChars[key - 48][charIndex];
                }
                lastKey = key;
                lastKeyTime = System.currentTimeMillis();
            }
            canvas.lastKey = 0;
            break;
        case 122:
            exitApp();
            return;
        case 127:
            // Fire leaves the operator screen for the pending state, then calls resetInput and
            // readKeys.
            if (fireKey) {
                setState(pendingAction);
                resetInput();
                readKeys();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Records the move and resets per-screen values. Returning to the screen just left restores
     * its selection: main menu row 2 opens state 62 and saves 2, then back calls setState(0),
     * which equals previousState, so row 2 is highlighted again. Some states make a nested
     * setState call, after which previousState is the intermediate state.
     */
    public final void setState(byte newState) {
        if (newState == previousState) {
            selectedItem = savedItem;
        } else {
            savedItem = selectedItem;
            selectedItem = 0;
        }
        needsReset = true;
        previousState = state;
        state = newState;
        switch (state) {
        // -1 is the start-up step. It loads every text table, rebuilds the default scores and
        // reads the operator properties, then moves on to state 40, going through the state 127
        // screen first in mode 3.
        case -1:
            selectedItem = 0;
            messageLines = readPartLines("/m", 2);
            labelTexts = readPartLines("/m", 4);
            menuTexts = readPartLines("/m", 1);
            version = "1.0.0";
            helpText = readPartText("h", 1);
            aboutText = readPartText("a", 1);
            aboutText.append(version);
            reloadMessages();
            System.gc();
            readOperatorProperties();
            if (operatorMode == 3) {
                setPendingAction((byte) 127, (byte) 40);
            } else {
                setState((byte) 40);
            }
            collectGarbage();
            break;
        case 3:
            level = 0;
            break;
        case 60:
        case 61:
            // Help and about open at the top of their text.
            scrollOffset = 0;
            break;
        case 62:
            // Only sprites still above the top get a new random x, speed and start height, up to
            // one view height plus one frame above the top, so they arrive staggered; sprites
            // already on screen keep falling.
            for (int i2 = 0; i2 < sprites.length; i2++) {
                if (sprites[i2][1] < 0) {
                    sprites[i2][2] = (randomInt(3) + 1);
                    sprites[i2][0] = randomInt(viewWidth);
                    sprites[i2][1] = -randomInt(viewHeight)
                            - spriteRenderer.frameHeight(0);
                }
            }
            break;
        case 127:
            // With the operator entry off, state 127 passes straight on to the pending action.
            if (!operatorEnabled) {
                setState(pendingAction);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts music track 0 with a second argument of -1; onResume starts track 1 instead.
     */
    private static void resetAudio(int track) {
        music.playTrack(0, -1);
    }

    /**
     * Draws the whole scene only when frameCount is 0 or less or has reached sceneDuration. In
     * between it draws the loading bar at frameCount * 100 / sceneDuration percent, for example 3
     * * 100 / 7 = 42. A scene is background colour, splash image, the sprites inside the view, the
     * state's own layer, then the left and right soft-key labels.
     */
    public final void render(Graphics g) {
        if (frameCount >= sceneDuration || frameCount <= 0) {
            g.setClip(viewX, viewY, viewWidth, viewHeight);
            g.setColor(backgroundColor);
            g.fillRect(viewX, viewY, viewWidth, viewHeight);
            g.drawImage(backgroundImage, viewX, viewY, 0);
            for (int i2 = 0; i2 < sprites.length; i2++) {
                // A sprite is drawn only when part of its frame overlaps the view.
                if (sprites[i2][0] > -spriteRenderer.frameWidth(0)
                        && sprites[i2][0] < viewWidth
                        && sprites[i2][1] > -spriteRenderer.frameHeight(0)
                        && sprites[i2][1] < viewHeight) {
                    spriteRenderer.draw(g, 0,
                            viewX + sprites[i2][0],
                            viewY + sprites[i2][1]);
                }
            }
            int y2;
            switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
                paintMenu(g, state);
                break;
            case 3:
                paintMenu(g, state);
                textBuffer.setLength(0);
                // Level 0 shows its own label; other levels show a label, a space and the number.
                if (level == 0) {
                    textBuffer.append(messageLines[20]);
                } else {
                    textBuffer.append(messageLines[15] + " " + level);
                }
                y2 = menuLayouts[3][0] + (settings.fontHeight << 1);
                settings.stringWidth(textBuffer);
                drawText(g, textBuffer, viewX + (viewWidth >> 1), viewY + y2,
                        Graphics.HCENTER | Graphics.TOP, settings,
                        blackFont, true);
                y2 += settings.fontHeight >> 1;
                // Lock icon (frame 9) below the label when the level is locked; arrow frames 1 and
                // 2 at one fifth and four fifths of the width appear only where a lower or a
                // higher level exists.
                if (level > 0 && lockedFlags[GameScreen.levelOrder[level - 1]]) {
                    spriteRenderer.draw(g, 9,
                            viewX + (viewWidth >> 1) - (spriteRenderer.frameWidth(9) >> 1),
                            viewY + y2 + settings.fontHeight);
                }
                if (level > 0) {
                    spriteRenderer.draw(g, 1,
                            viewX + viewWidth / 5,
                            viewY + y2 - (spriteRenderer.frameHeight(1) >> 1));
                }
                if (level < 16) {
                    spriteRenderer.draw(g, 2,
                            viewX + viewWidth - viewWidth / 5,
                            viewY + y2 - (spriteRenderer.frameHeight(1) >> 1));
                }
                break;
            case 40:
            case 41:
            case 42:
            case 45:
                {
                    // each dialog uses three label texts: message, left and right soft key
                    int textIndex;
                    // The dialog's three labels start at (state - 40) * 3: 0 for 40, 3 for 41, 6
                    // for 42 and 15 for 45. An operator confirmation (codes 125 and 126) uses
                    // index 9, where readOperatorProperties stored the prompt.
                    if (pendingAction != 126 && pendingAction != 125) {
                        textIndex = (state - 40) * 3;
                    } else {
                        textIndex = 9;
                    }
                    settings.rowCount = 0;
                    // Zeroing rowCount before this call and reading it after gives the number of
                    // wrapped rows, which sizes and places the box.
                    drawOutlinedLines(g, labelTexts[textIndex], viewX + viewWidth / 2,
                            viewY + viewHeight * 5 / 7 - lineOffset, settings, blackFont, false,
                            viewWidth - viewWidth / 12, true, false);
                    int lines = settings.rowCount + 1;
                    int boxY;
                    // With up to 3 rows the box sits at five sevenths of the height. Longer text
                    // goes lines font heights plus lineOffset above the bottom: with font height
                    // 12, 5 rows and a 208-pixel view that is 208 - 60 - 5 = 143.
                    if (lines > 3) {
                        boxY = viewY + viewHeight - lines * settings.fontHeight - lineOffset;
                    } else {
                        boxY = viewY + viewHeight * 5 / 7 - lineOffset;
                    }
                    int boxX = viewX + viewWidth / 24 - 2;
                    int boxW = viewWidth - viewWidth / 12 + 4;
                    int boxH = (lines - 1) * settings.fontHeight + 4;
                    fillGradientRect(g, boxX, boxY - 2, boxW, boxH, 0xF074AB, -2, -2, -2, 6);
                    g.setColor(0);
                    g.drawRect(boxX, boxY - 2, boxW, boxH);
                    drawWrappedText(g, labelTexts[textIndex], viewX + viewWidth / 2, boxY, settings,
                            blackFont, true, viewWidth - viewWidth / 12, true);
                    // The labels at textIndex + 1 and + 2 go to the bottom-left and bottom-right
                    // corners.
                    drawText(g, labelTexts[textIndex + 1], viewX + 5,
                            viewY + viewHeight - settings.fontHeight - 2, 0, settings, blackFont, true);
                    drawText(g, labelTexts[textIndex + 2],
                            viewX + viewWidth - settings.stringWidth(labelTexts[textIndex + 2]) - 5,
                            viewY + viewHeight - settings.fontHeight - 2, 0, settings, blackFont, true);
                    break;
                }
            case 60:
                drawDialog(g, messageLines[8], helpText, 5, 6, 8, 7);
                break;
            case 61:
                drawDialog(g, messageLines[11], aboutText, 5, 6, 8, 7);
                break;
            case 62:
                paintHistory(g);
                break;
            case 63:
                paintInput(g);
                break;
            case 127:
                // Black screen with the logo centred, or, when there is no logo, the operator
                // message wrapped from the top.
                g.setColor(0);
                g.fillRect(viewX, viewY, viewWidth, viewHeight);
                if (logoImage != null) {
                    g.drawImage(logoImage, viewX + viewWidth / 2, viewY + viewHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    textBuffer.setLength(0);
                    textBuffer.append(operatorMessage);
                    settings.drawLines(g, textBuffer, viewX + (viewWidth >> 1), viewY + 10,
                            viewWidth - viewWidth / 10, 0, true, true);
                }
                break;
            default:
                break;
            }
            // Left soft-key label at the bottom-left; states not listed leave it empty.
            textBuffer.setLength(0);
            switch (state) {
            case -1:
            case 0:
            case 1:
            case 3:
            case 4:
                textBuffer.append(messageLines[0]);
                break;
            case 63:
                // In name entry the left label appears only once a letter is typed or pending,
                // matching when fire saves.
                if (inputBuffer[0] > 0 || pendingChar != 0) {
                    textBuffer.append(messageLines[3]);
                }
                break;
            case 127:
                textBuffer.append(messageLines[3]);
                break;
            default:
                break;
            }
            drawText(g, textBuffer, viewX + 2,
                    viewY + viewHeight - settings.fontHeight - 1,
                    0, settings, blackFont, true);
            textBuffer.setLength(0);
            switch (state) {
            case 0:
                textBuffer.append(messageLines[1]);
                break;
            case 1:
            case 3:
            case 4:
            case 60:
            case 61:
                textBuffer.append(messageLines[2]);
                break;
            case 62:
                // Reached from the main menu, the high score screen uses the same right label as
                // the other sub-screens; reached from name entry it uses another one.
                if (previousState == 0) {
                    textBuffer.append(messageLines[2]);
                } else {
                    textBuffer.append(messageLines[22]);
                }
                break;
            case 63:
                textBuffer.append(messageLines[16]);
                break;
            default:
                break;
            }
            drawText(g, textBuffer, viewX + viewWidth - settings.stringWidth(textBuffer) - 2,
                    viewY + viewHeight - settings.fontHeight - 1,
                    0, settings, blackFont, true);
        } else {
            drawProgressBar(g, frameCount * 100 / sceneDuration);
        }
    }

    /**
     * A score qualifies when it is at least the last table entry, which is the lowest because
     * insertEntry keeps the table sorted highest first; a tie also qualifies.
     */
    public static boolean isHighScore(long progress) {
        if (progress >= saveTimes[saveTimes.length - 1]) {
            return true;
        }
        return false;
    }

    /**
     * Copies a name of at most 12 chars into a zero-filled 12-byte buffer, one byte per char, and
     * inserts it flagged not valid; a longer name is dropped.
     */
    private void addMessage(String text, long progress, boolean flag) {
        if (text.length() > 12) {
            return;
        }
        byte[] arrayOfByte = new byte[12];
        for (int i2 = arrayOfByte.length; --i2 >= 0;) {
            arrayOfByte[i2] = 0;
        }
        for (int i2 = 0; i2 < text.length(); i2++) {
            arrayOfByte[i2] = (byte) text.charAt(i2);
        }
        insertEntry(arrayOfByte, progress, false);
    }

    /**
     * Adds a name and score only if the score reaches the lowest entry, building the name from the
     * nonzero bytes. It fills the first empty slot among the first six, or else overwrites the
     * lowest score. For example, scores 150000, 100000, 80000, 40000, 20000 and 5000 plus a new
     * 60000 replace 5000 and sort to 150000, 100000, 80000, 60000, 40000, 20000.
     */
    private static void insertEntry(byte[] buffer, long progress, boolean flag) {
        if (progress >= saveTimes[saveTimes.length - 1]) {
            StringBuffer sb = new StringBuffer();
            boolean flexEnable = false;
            for (int i2 = 0; i2 < buffer.length; i2++) {
                if (buffer[i2] != 0) {
                    sb.append((char) buffer[i2]);
                }
            }
            long smallestTime = 999999L;
            int emptyIndex = 0;
            int i2 = 0;
            // The scan stops at the first empty slot, so emptyIndex is used only when all six
            // slots hold names; it then points at the first of the lowest scores.
            for (; i2 < 6; i2++) {
                if (saveTimes[i2] < smallestTime) {
                    smallestTime = saveTimes[i2];
                    emptyIndex = i2;
                }
                if (saveSlots[i2].length() == 0) {
                    flexEnable = true;
                    break;
                }
            }
            if (flexEnable) {
                saveSlots[i2].append(sb);
                saveTimes[i2] = progress;
                saveValid[i2] = flag;
            } else {
                saveSlots[emptyIndex].setLength(0);
                saveSlots[emptyIndex].append(sb);
                saveTimes[emptyIndex] = progress;
                saveValid[emptyIndex] = flag;
            }
            // keep the table sorted by score, highest first
            for (i2 = saveTimes.length; --i2 >= 0;) {
                for (int j = 1; j <= i2; j++) {
                    // The comparison is strict, so equal scores keep their order.
                    if (saveTimes[j - 1] < saveTimes[j]) {
                        boolean flag2 = saveValid[j - 1];
                        saveValid[j - 1] = saveValid[j];
                        saveValid[j] = flag2;
                        long l = saveTimes[j - 1];
                        saveTimes[j - 1] = saveTimes[j];
                        saveTimes[j] = l;
                        // sb serves as swap space once the new name has been stored.
                        sb.setLength(0);
                        sb.append(saveSlots[j - 1]);
                        saveSlots[j - 1].setLength(0);
                        saveSlots[j - 1].append(saveSlots[j]);
                        saveSlots[j].setLength(0);
                        saveSlots[j].append(sb);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the default part of the table. Entries not flagged valid are wiped, then six
     * default names from text part 7 go back in with fixed scores from 150000 down to 5000, each
     * only if it reaches the lowest remaining entry, and the table is saved. Player entries,
     * flagged valid, are not wiped.
     */
    private void reloadMessages() {
        messageTexts = readPartLines("/m", 7);
        for (int i2 = 0; i2 < 6; i2++) {
            if (!saveValid[i2]) {
                saveSlots[i2].setLength(0);
                saveTimes[i2] = 0L;
            }
        }
        addMessage(messageTexts[0].toString(), 150000L, false);
        addMessage(messageTexts[1].toString(), 100000L, false);
        addMessage(messageTexts[2].toString(), 80000L, false);
        addMessage(messageTexts[3].toString(), 40000L, false);
        addMessage(messageTexts[4].toString(), 20000L, false);
        addMessage(messageTexts[5].toString(), 5000L, false);
        saveGame();
    }

    /**
     * Draws up to six rows of rank, name and score in a bordered panel. The rank is right-aligned
     * to 7 pixels in from the text edge, the name starts at 10 pixels and the score is
     * right-aligned to the inner right edge. Drawing stops at the first empty name.
     */
    private void paintHistory(Graphics g) {
        int fh = settings.fontHeight;

        int barW = viewWidth - viewWidth / 9;
        int barH = barHeight;
        int barX = viewX + (viewWidth >> 1) - (barW >> 1);
        // The panel bottom sits 10 pixels plus one font height above the view bottom, leaving room
        // for the soft-key labels.
        int barY = viewY + viewHeight - 10 - barH - fh;

        fillGradientRows(g, barX, barY, barW, barH, 0, 110, 255, 4, 4, -3, 6);
        g.setColor(0x000000);
        g.drawRect(barX, barY, barW, barH);

        int leftX = barX + 4;
        int topY = barY + 4;
        int rightX = barW - 8;

        for (int index = 0; index < 6; index++) {
            if (saveSlots[index].length() == 0) return;
            textBuffer.setLength(0);
            textBuffer.append(index + 1);
            drawText(g, textBuffer, leftX + 7 - settings.stringWidth(textBuffer), topY + index * fh,
                    0, settings, blackFont, true);
            drawText(g, saveSlots[index], leftX + 10, topY + index * fh,
                    0, settings, blackFont, true);
            textBuffer.setLength(0);
            textBuffer.append(saveTimes[index]);
            drawText(g, textBuffer, leftX + rightX - settings.stringWidth(textBuffer), topY + index * fh,
                    0, settings, blackFont, true);
        }
    }

    /**
     * The prompt is drawn first with its flag off, which sets the row count that places the input
     * box. It is drawn again after the panel fill, because that fill covers the first drawing.
     */
    private void paintInput(Graphics g) {
        settings.rowCount = 0;
        drawWrappedText(g, labelTexts[18], viewX + (viewWidth >> 1), viewY + 5,
                settings, blackFont, false, viewWidth - 10, true);

        // Twelve cells each get a twelfth of half the view width plus 3 pixels and are centred: a
        // 176-pixel view gives 88 / 12 + 3 = 10-pixel cells, 120 pixels in all, starting 28 pixels
        // in.
        int cellW = (viewWidth >> 1) / inputBuffer.length + 3;
        int startX = viewX + (viewWidth >> 1) - (cellW * inputBuffer.length >> 1);
        int baseY = viewY + 10 + settings.rowCount * settings.fontHeight;
        int boxH = settings.fontHeight << 1;

        g.setColor(backgroundColor);
        g.fillRect(viewX + 2, viewY + 2, viewWidth - 5, baseY + boxH - (viewY + 2));
        g.setColor(0);
        g.drawRect(viewX + 2, viewY + 2, viewWidth - 5, baseY + boxH - (viewY + 2));

        drawWrappedText(g, labelTexts[18], viewX + (viewWidth >> 1), viewY + 5,
                settings, blackFont, true, viewWidth - 10, true);

        fillGradientRows(g, viewX + 5, baseY - (settings.fontHeight >> 1), viewWidth - 10, boxH,
                0, 110, 255, 10, 10, -10, 6);
        g.setColor(0x000000);
        g.drawRect(viewX + 5, baseY - (settings.fontHeight >> 1), viewWidth - 10, boxH);

        // blink the cursor
        if (renderCount % 8L == 0L) {
            cursorVisible = !cursorVisible;
        }

        textBuffer.setLength(0);
        textBuffer.append('_');
        // Half an underscore's width, used to centre each letter over its underscore.
        int xadjust = settings.stringWidth(textBuffer) >> 1;

        for (int i2 = 0; i2 < 12; i2++) {
            // Every cell shows an underscore except the cursor cell while the blink is off, and a
            // pending letter is drawn at the cursor in place of the stored one.
            if (i2 != cursorPos || cursorVisible) {
                blackFont.drawChar(g, '_', startX + i2 * cellW, baseY + 2);
            }
            if (i2 == cursorPos && pendingChar != 0) {
                textBuffer.setLength(0);
                textBuffer.append(pendingChar);
                drawText(g, textBuffer, startX + i2 * cellW + xadjust - (settings.stringWidth(textBuffer) >> 1),
                        baseY, 0, settings, blackFont, true);
            }
            if (inputBuffer[i2] != 0 && (cursorPos != i2 || pendingChar == 0)) {
                textBuffer.setLength(0);
                textBuffer.append((char) inputBuffer[i2]);
                drawText(g, textBuffer, startX + i2 * cellW + xadjust - (settings.stringWidth(textBuffer) >> 1),
                        baseY, 0, settings, blackFont, true);
            }
        }
    }

    /**
     * Draws a centred, framed gradient box as wide as the widest row plus one font height, with
     * the rows one font height apart from the layout's top. The selected row is drawn with the two
     * font arguments swapped. Any exception while drawing is caught, and the canvas is flushed.
     */
    private void paintMenu(Graphics g, int stateIndex) {
        try {
            int maxWidth = 0;
            int menuY = menuLayouts[stateIndex][0];
            // The box is one row taller than its rows and starts half a font height above the
            // first row.
            int boxHeight = settings.fontHeight * menuLayouts[stateIndex][1] + settings.fontHeight;
            int boxY = menuY - (settings.fontHeight >> 1);

            if (boxY + boxHeight > viewHeight) {
                boxHeight = viewHeight - boxY;
            } else {
                for (int i = 0; i < menuLayouts[stateIndex][1]; i++) {
                    maxWidth = Math.max(maxWidth, settings.stringWidth(menuTexts[menuLayouts[stateIndex][2] + i]));
                }
                if (operatorEnabled && operatorMode != 3) {
                    textBuffer.setLength(0);
                    textBuffer.append(operatorMenu);
                    maxWidth = Math.max(maxWidth, settings.stringWidth(textBuffer));
                    textBuffer.setLength(0);
                }
            }

            int boxWidth = maxWidth + settings.fontHeight;
            // Subtraction binds before the shift, so this is (viewWidth - boxWidth) / 2, which
            // centres the box.
            int boxX = viewWidth - boxWidth >> 1;
            fillGradientRect(g, viewX + boxX, viewY + boxY, boxWidth, boxHeight, 0xF074AB, -2, -2, -2, 6);
            g.setColor(0x000000);
            g.drawRect(viewX + boxX, viewY + boxY, boxWidth, boxHeight);

            for (int i = 0; i < menuLayouts[stateIndex][1]; i++) {
                textBuffer.setLength(0);
                // Options row 0 appends the label of the current music mode to its text.
                if (stateIndex == 1 && i == 0) {
                    textBuffer.append(menuTexts[menuLayouts[stateIndex][2] + i]);
                    if (music.getMode() == 0) {
                        textBuffer.append(": " + messageLines[7]);
                    } else {
                        textBuffer.append(": " + messageLines[6]);
                    }
                } else if (state == 0) {
                    // the operator entry takes the fourth line of the main menu
                    if (i == 3) {
                        if (operatorEnabled && operatorMode != 3) {
                            textBuffer.append(operatorMenu);
                        } else {
                            textBuffer.append(menuTexts[menuLayouts[stateIndex][2] + i]);
                        }
                    } else if (i > 3) {
                        // With the operator entry shown, later rows read one text earlier: row 4
                        // uses text 3 and row 5 uses text 4.
                        if (operatorEnabled && operatorMode != 3) {
                            textBuffer.append(menuTexts[menuLayouts[stateIndex][2] + i - 1]);
                        } else {
                            textBuffer.append(menuTexts[menuLayouts[stateIndex][2] + i]);
                        }
                    } else {
                        textBuffer.append(menuTexts[menuLayouts[stateIndex][2] + i]);
                    }
                } else {
                    textBuffer.append(menuTexts[menuLayouts[stateIndex][2] + i]);
                }

                if (selectedItem == i) {
                    drawText(g, textBuffer, viewX + viewWidth / 2 - settings.stringWidth(textBuffer) / 2 + 1,
                            viewY + menuY + settings.fontHeight * i,
                            0, settings, blackFont, true);
                } else {
                    drawText(g, textBuffer, viewX + viewWidth / 2 - settings.stringWidth(textBuffer) / 2 + 1,
                            viewY + menuY + settings.fontHeight * i,
                            0, blackFont, settings, true);
                }
            }
        } catch (Exception e1) {
            canvas.flushGraphics();
        }
    }

    /**
     * Scales the reference values to the screen by integer factors rounded to nearest: reference /
     * view, plus one when the remainder is at least half the view. With a 128 by 160 view, 1760 /
     * 128 is 13 remainder 96, and 96 >= 64 gives 14; 2080 / 160 is exactly 13. A layout top of 750
     * then becomes 750 / 13 = 57.
     */
    private void scaleLayout() {
        int scaleFactorX = designWidth / viewWidth;
        int scaleFactorY = designHeight / viewHeight;

        if (designWidth % viewWidth >= viewWidth / 2) {
            scaleFactorX++;
        }
        if (designHeight % viewHeight >= viewHeight / 2) {
            scaleFactorY++;
        }

        for (int index = 0; index < menuLayouts.length; index++) {
            menuLayouts[index][0] /= scaleFactorY;
        }

        panelWidth /= scaleFactorX;
        panelHeight /= scaleFactorY;
        scaledOffsets[0] /= scaleFactorY;
        scaledOffsets[1] /= scaleFactorY;
        lineHeight /= scaleFactorY;
        scaled = true;
    }

    /**
     * Pauses the music while the app is paused.
     */
    public final void onPause() {
        music.setPaused(true);
    }

    /**
     * Restarts the music with track 1 and clears input through resetInput.
     */
    public final void onResume() {
        music.playTrack(1, -1);
        resetInput();
    }

}
