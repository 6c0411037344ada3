/*
 * Runs one level of the side-scroller, one tick per update and one picture per render, both
 * working from the same static fields. update goes through fixed steps: the pause menu, then a
 * message that holds play, then the clock and animations, the won state, the player, a fall out of
 * the world, the camera, events, bullets and enemies. Any step can end the tick early. startLevel
 * is the only place that resets those fields from a LevelFile. Losing the last life or beating
 * level 16 opens a menu state, and finishing any other level unlocks the next one and saves.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The side-scrolling level. Its live state is kept in the static saved fields themselves, so that
 * GameBase.saveGame writes the game being played whenever it runs, and new GameScreen(true) goes
 * on from them.
 */
public final class GameScreen extends Scene {
    // level L (1 to 16) is open once lockedFlags[levelOrder[L - 1]] is false
    public static byte[] levelOrder = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
    /**
     * The level a new game begins at; init copies it into savedLevel.
     */
    public static byte levelStep;
    public static boolean hasSavedGame;
    /**
     * savedFacingMode is STAND, RUN or JUMP and picks the player's animation. savedPlayerState is
     * NORMAL, WON or a positive count of hurt ticks left.
     */
    public static byte savedLevel, savedCharacter, savedFacingMode, savedPlayerState, savedDifficulty;
    /**
     * savedPosY is the player's feet, because touchesPlayer puts the box PLAYER_H above it.
     * savedSpeed runs from 0 to MAX_SPEED pixels a tick, applied in the direction of savedFacing.
     */
    public static int savedCameraX, savedCameraY, savedPosX, savedPosY, savedSpeed;
    /**
     * Counts the ticks played in this level. It stops while the pause menu or a message is up, and
     * it drives the background flip, the enemy pace, boss spawns and the bonus.
     */
    public static long savedClock;
    /**
     * While above zero, the boss is drawn, collides with the player and sends out enemies; the
     * bullet that brings it to zero sets WON.
     */
    public static short savedBossHp;
    /**
     * savedJump counts the rising ticks left, savedGravity is the fall speed (at most 6), and
     * savedBgFrame switches between 0 and 1 every 8 ticks.
     */
    public static byte savedFacing, savedJump, savedGravity, savedBgFrame;
    /**
     * A jump or shoot command still waiting to run, with the key and the direction that were held
     * when it was pressed.
     */
    public static byte savedCmdType, savedLastKey, savedLastDir;
    /**
     * savedGroundIndex is the segment last stood on, where loseLife returns the player. savedMinX
     * keeps the camera from scrolling back. savedScroll is half the camera x, used for the
     * background.
     */
    public static int savedLives, savedScroll, savedGroundIndex, savedMinX;
    /**
     * eventIndex counts the finished events, each three ints in level.events. hasEvent says the
     * event at eventIndex is active, with its type and value copied out.
     */
    public static boolean hasEvent;
    public static byte eventType, eventValue, eventIndex;
    /**
     * -1 when the pause menu is closed, otherwise the selected item, 0 or 1; confirming 1 leaves
     * the game.
     */
    public static int savedSelected;
    // x, y (feet), alive, direction
    public static int[][] savedEnemies = new int[12][4];
    // x, y, direction (0 = free)
    public static int[][] savedBullets = new int[4][3];

    /**
     * Collision box sizes in pixels, measured up from the feet.
     */
    private static final int PLAYER_W = 10, PLAYER_H = 14, ENEMY_W = 10, ENEMY_H = 12, BOSS_W = 24,
            BOSS_H = 28;
    /**
     * A jump rises 3 px for JUMP_TICKS ticks, 36 px in all. Feet below WORLD_HEIGHT + PLAYER_H
     * mean the player has fallen out. A lost life starts HURT_TICKS.
     */
    private static final int WORLD_HEIGHT = 192, JUMP_TICKS = 12, MAX_SPEED = 3, HURT_TICKS = 48;
    // player states; a positive state counts down the ticks the player stays hurt
    private static final byte NORMAL = 0, WON = -1;
    /**
     * These index MODE_NAMES, whose letter ends the animation name, for example "c1r" for
     * character 1 running.
     */
    private static final byte STAND = 0, RUN = 1, JUMP = 2;
    private static final String[] MODE_NAMES = { "s", "r", "j" };
    private static final byte CMD_JUMP = 1, CMD_SHOOT = 2;
    /**
     * Event types as they are stored in level.events. MESSAGE holds play until it is dismissed;
     * PICKUP adds lives when touched.
     */
    private static final byte MESSAGE = 1, PICKUP = 2;

    private boolean resume;
    private LevelFile level;
    private AnimationPlayer player = new AnimationPlayer(), enemy = new AnimationPlayer(),
            boss = new AnimationPlayer();
    private StringBuffer text = new StringBuffer();

    /** From level select (false: a new game at levelStep) or from Continue (true). */
    public GameScreen(boolean resume) {
        this.resume = resume;
    }

    /**
     * A resumed game reloads only the level data, so the saved fields are kept. A new game starts
     * at levelStep with 3 lives and no score. While frameCount is below sceneDuration, render
     * draws a progress bar instead of the game.
     */
    public void init() {
        sceneDuration = 2;
        frameCount = 0;
        // stops the menu's track, so the game loop plays track 1
        music.setPaused(true);
        if (resume) {
            loadLevel();
        } else {
            savedLevel = levelStep;
            savedLives = 3;
            score = 0;
            startLevel();
        }
        // Set for a new game too, so the game counts as saved from its first tick.
        hasSavedGame = true;
        nextFrame();
        nextFrame();
    }

    /**
     * Loads the level file for savedLevel and points all three animation players at it. The
     * IOException goes out as an unchecked exception that keeps only the message.
     */
    private void loadLevel() {
        try {
            level = new LevelFile(savedLevel);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        player.setResources(level);
        enemy.setResources(level);
        boss.setResources(level);
        enemy.loop("e");
        boss.loop("b");
    }

    /**
     * The player starts 8 px into ground segment 0 with its feet on that segment's top.
     */
    private void startLevel() {
        loadLevel();
        savedCharacter = (byte) level.character;
        savedDifficulty = (byte) level.difficulty;
        savedBossHp = (short) level.bossHp;
        savedGroundIndex = 0;
        savedPosX = level.ground[0] + 8;
        savedPosY = level.ground[2];
        savedCameraX = savedMinX = 0;
        savedFacing = 1;
        savedFacingMode = STAND;
        savedPlayerState = NORMAL;
        savedSpeed = savedJump = savedGravity = savedBgFrame = 0;
        savedCmdType = savedLastKey = savedLastDir = 0;
        savedClock = 0;
        hasEvent = false;
        eventType = eventValue = eventIndex = 0;
        savedSelected = -1;
        for (int i = 0; i < savedEnemies.length; i++) {
            // Slots past the level's enemy count start dead, which leaves them free for the boss
            // to spawn into.
            boolean used = i < level.enemies.length;
            savedEnemies[i][0] = used ? level.enemies[i] : 0;
            savedEnemies[i][1] = used ? groundY(level.enemies[i]) : 0;
            savedEnemies[i][2] = used ? 1 : 0;
            // Facing -1 only until the first tick, which sets it before any enemy moves.
            savedEnemies[i][3] = -1;
        }
        for (int i = 0; i < savedBullets.length; i++) {
            savedBullets[i][2] = 0;
        }
        // Places the camera before the first render.
        updateCamera();
    }

    public void update() {
        if (savedSelected >= 0) {
            updateMenu();
            return;
        }
        // This key opens the pause menu with item 0 selected. The tick ends here, so the clock
        // does not advance.
        if (isKeyPressed(131072)) {
            savedSelected = 0;
            return;
        }
        // A message stops everything, the clock included, until it is confirmed; confirming moves
        // on to the next event.
        if (hasEvent && eventType == MESSAGE) {
            if (isKeyPressed(GameCanvas.FIRE_PRESSED) || isKeyPressed(65536)) {
                hasEvent = false;
                eventIndex++;
            }
            return;
        }
        savedClock++;
        if (savedClock % 8 == 0) {
            savedBgFrame = (byte) (1 - savedBgFrame);
        }
        enemy.advance();
        boss.advance();
        player.advance();
        // Once won, the player no longer moves, and the level completes when the win animation has
        // finished.
        if (savedPlayerState == WON) {
            if (player.isFinished()) {
                completeLevel();
            }
            return;
        }
        // Counts the hurt ticks down to NORMAL. While the count is positive, the player blinks and
        // enemies cannot hurt it.
        if (savedPlayerState > 0) {
            savedPlayerState--;
        }
        updatePlayer();
        player.loop("c" + savedCharacter + MODE_NAMES[savedFacingMode]);
        // Falling out costs a life. If that was the last one, the menu is now open and the rest of
        // the tick is skipped.
        if (savedPosY > WORLD_HEIGHT + PLAYER_H && loseLife()) {
            return;
        }
        updateCamera();
        updateEvents();
        updateBullets();
        updateEnemies();
    }

    /**
     * Up or down toggles between the two items and the opening key closes the menu. Confirming
     * item 1 saves and opens menu state 0; confirming item 0 only resumes.
     */
    private void updateMenu() {
        if (isKeyPressed(GameCanvas.UP_PRESSED) || isKeyPressed(GameCanvas.DOWN_PRESSED)) {
            savedSelected = 1 - savedSelected;
        } else if (isKeyPressed(131072)) {
            savedSelected = -1;
        } else if (isKeyPressed(GameCanvas.FIRE_PRESSED) || isKeyPressed(65536)) {
            boolean leave = savedSelected == 1;
            savedSelected = -1;
            if (leave) {
                hasSavedGame = true;
                saveGame();
                gameThread.openMenu((byte) 0, false);
            }
        }
    }

    private void updatePlayer() {
        int dir = isKeyHeld(GameCanvas.LEFT_PRESSED) ? -1
                : isKeyHeld(GameCanvas.RIGHT_PRESSED) ? 1 : 0;
        // a phone reports one key at a time: the command waits, with the direction held with it,
        // for the next tick the player can act
        if (isKeyPressed(GameCanvas.UP_PRESSED) || isKeyPressed(GameCanvas.FIRE_PRESSED)
                || isKeyPressed(65536)) {
            // If up and fire come in the same tick, the jump wins.
            savedCmdType = isKeyPressed(GameCanvas.UP_PRESSED) ? CMD_JUMP : CMD_SHOOT;
            savedLastKey = (byte) canvas.lastKey;
            savedLastDir = (byte) dir;
        }
        // Rising counts as not standing, so a jump cannot start again in mid-air. Standing needs
        // the feet exactly on a segment's top.
        int standing = savedJump == 0 ? standsOn() : -1;
        // A jump waits while the player is in the air until it stands. A shot waits until a bullet
        // slot is free.
        if (savedCmdType == CMD_JUMP && standing >= 0) {
            savedJump = JUMP_TICKS;
            standing = -1;
            savedCmdType = 0;
        } else if (savedCmdType == CMD_SHOOT) {
            if (savedLastDir != 0) {
                savedFacing = savedLastDir;
            }
            if (shoot()) {
                savedCmdType = savedLastKey = savedLastDir = 0;
            }
        }
        // In the air with no key held, the direction stored with the last command keeps the player
        // moving. A running jump therefore carries on after the key is released, until landing
        // clears it.
        if (dir == 0 && standing < 0) {
            dir = savedLastDir;
        }
        if (dir != 0) {
            savedFacing = (byte) dir;
            // Speed climbs 1, 2, 3 over three held ticks and drops to 0 as soon as no direction is
            // held.
            savedSpeed = Math.min(savedSpeed + 1, MAX_SPEED);
        } else {
            savedSpeed = 0;
        }
        // Keeps x between the camera's left edge and the level end minus the player's width.
        savedPosX = Math.max(savedCameraX,
                Math.min(savedPosX + savedFacing * savedSpeed, level.end - PLAYER_W));
        if (savedJump > 0) {
            savedJump--;
            savedPosY -= 3;
        } else if (standing < 0) {
            // Fall speed grows by 1 each tick up to 6. landingOn checks every top between the old
            // and the new feet. For example, with feet at 100 and gravity 4, a top at 102 catches
            // the player instead of being passed through.
            savedGravity = (byte) Math.min(savedGravity + 1, 6);
            int landing = landingOn(savedPosY, savedPosY + savedGravity);
            if (landing >= 0) {
                savedPosY = level.ground[landing * 3 + 2];
                savedGravity = 0;
                savedGroundIndex = landing;
                savedLastKey = savedLastDir = 0;
            } else {
                savedPosY += savedGravity;
            }
        } else {
            savedGroundIndex = standing;
        }
        savedFacingMode = savedJump > 0 || savedGravity > 0 ? JUMP : savedSpeed > 0 ? RUN : STAND;
    }

    /**
     * Uses the first free slot of four. The bullet starts at the player's front edge, 8 px above
     * the feet. Returns false when all four are in flight, so the shot stays pending.
     */
    private boolean shoot() {
        for (int i = 0; i < savedBullets.length; i++) {
            if (savedBullets[i][2] == 0) {
                savedBullets[i][0] = savedFacing > 0 ? savedPosX + PLAYER_W : savedPosX - 4;
                savedBullets[i][1] = savedPosY - 8;
                savedBullets[i][2] = savedFacing;
                return true;
            }
        }
        return false;
    }

    // the camera follows the player and never goes back
    private void updateCamera() {
        // Aims 40 px to the left of the player, never left of savedMinX, and never past level.end
        // - viewWidth. For example, posX 100 with minX 50 gives 60. Vertically, the camera sits 80
        // px above the feet, clamped to the world.
        savedCameraX = Math.min(Math.max(savedPosX - 40, savedMinX), level.end - viewWidth);
        savedMinX = savedCameraX;
        savedCameraY = Math.min(Math.max(savedPosY - 80, 0), WORLD_HEIGHT - viewHeight);
        savedScroll = savedCameraX >> 1;
    }

    /**
     * Only one event is active at a time, taken in order. It starts when its x comes within 64 px
     * of the player. A pickup touched adds eventValue lives; a pickup scrolled past is dropped.
     * Messages are finished in update.
     */
    private void updateEvents() {
        int i = eventIndex * 3;
        if (!hasEvent && i < level.events.length && level.events[i] <= savedPosX + 64) {
            hasEvent = true;
            eventType = (byte) level.events[i + 1];
            eventValue = (byte) level.events[i + 2];
        }
        if (hasEvent && eventType == PICKUP) {
            int x = level.events[i];
            if (touchesPlayer(x, groundY(x), 8, 8)) {
                savedLives += eventValue;
                hasEvent = false;
                eventIndex++;
            } else if (x + 8 < savedCameraX) {
                hasEvent = false;
                eventIndex++;
            }
        }
    }

    /**
     * Bullets move 5 px a tick. One leaving the view is freed before hit testing. A hit frees the
     * bullet, kills the first enemy it overlaps and adds 100. A boss hit adds 50, and the last one
     * sets WON and plays the win animation.
     */
    private void updateBullets() {
        for (int i = 0; i < savedBullets.length; i++) {
            int[] bullet = savedBullets[i];
            if (bullet[2] == 0) {
                continue;
            }
            bullet[0] += bullet[2] * 5;
            if (bullet[0] < savedCameraX - 4 || bullet[0] > savedCameraX + viewWidth) {
                bullet[2] = 0;
            }
            for (int e = 0; e < savedEnemies.length && bullet[2] != 0; e++) {
                int[] foe = savedEnemies[e];
                if (foe[2] != 0 && rectsOverlap(bullet[0], bullet[1], 4, 2, foe[0], foe[1] - ENEMY_H,
                        ENEMY_W, ENEMY_H)) {
                    foe[2] = 0;
                    bullet[2] = 0;
                    score += 100;
                }
            }
            if (bullet[2] != 0 && savedBossHp > 0 && rectsOverlap(bullet[0], bullet[1], 4, 2,
                    level.bossX, groundY(level.bossX) - BOSS_H, BOSS_W, BOSS_H)) {
                bullet[2] = 0;
                score += 50;
                if (--savedBossHp == 0) {
                    savedPlayerState = WON;
                    player.play("c" + savedCharacter + "w");
                }
            }
        }
    }

    /** Moves the enemies and the boss's attacks; true when that ended the game. */
    private boolean updateEnemies() {
        int bossY = groundY(level.bossX);
        // The boss counts as in view once its x is left of the view's right edge.
        boolean bossInView = savedBossHp > 0 && level.bossX < savedCameraX + viewWidth;
        // the boss attacks by sending out an enemy, more often at a higher difficulty
        if (bossInView && savedClock % (96 - 24 * savedDifficulty) == 0) {
            for (int e = 0; e < savedEnemies.length; e++) {
                if (savedEnemies[e][2] == 0) {
                    savedEnemies[e][0] = level.bossX - ENEMY_W - 2;
                    savedEnemies[e][1] = bossY;
                    savedEnemies[e][2] = 1;
                    break;
                }
            }
        }
        // Enemies step 1 px every 3 ticks at difficulty 0, every 2 ticks at 1, and every tick from
        // 2 on.
        boolean step = savedClock % (3 - Math.min(savedDifficulty, 2)) == 0;
        for (int e = 0; e < savedEnemies.length; e++) {
            int[] foe = savedEnemies[e];
            // Enemies more than 32 px outside the view stay frozen.
            if (foe[2] == 0 || foe[0] < savedCameraX - 32 || foe[0] > savedCameraX + viewWidth + 32) {
                continue;
            }
            foe[3] = savedPosX > foe[0] ? 1 : -1;
            // enemies walk at the player but stay on their own ground
            if (step && groundY(foe[0] + foe[3]) == foe[1]
                    && groundY(foe[0] + foe[3] + ENEMY_W - 1) == foe[1]) {
                foe[0] += foe[3];
            }
            if (savedPlayerState == NORMAL && touchesPlayer(foe[0], foe[1], ENEMY_W, ENEMY_H)) {
                return loseLife();
            }
        }
        if (bossInView && savedPlayerState == NORMAL
                && touchesPlayer(level.bossX, bossY, BOSS_W, BOSS_H)) {
            return loseLife();
        }
        return false;
    }

    /** Costs a life and puts the player back on its last ground; true when none are left. */
    private boolean loseLife() {
        if (--savedLives <= 0) {
            endGame(false);
            return true;
        }
        int g = savedGroundIndex * 3;
        savedPosX = Math.min(Math.max(level.ground[g], savedCameraX + 8),
                level.ground[g] + level.ground[g + 1] - PLAYER_W - 4);
        savedPosY = level.ground[g + 2];
        savedSpeed = savedJump = savedGravity = 0;
        savedCmdType = savedLastKey = savedLastDir = 0;
        savedPlayerState = HURT_TICKS;
        savedMinX = Math.min(savedMinX, Math.max(0, savedPosX - 8));
        updateCamera();
        return false;
    }

    // the completion bonus shrinks with the ticks spent in the level
    private long bonus() {
        return Math.max(0, 6000 - savedClock);
    }

    /**
     * Beating level 16 ends the game as won. Otherwise the next level's flag is cleared, that
     * level starts, and the game is saved at its beginning.
     */
    private void completeLevel() {
        score += bonus();
        if (savedLevel == 16) {
            endGame(true);
            return;
        }
        lockedFlags[levelOrder[savedLevel]] = false;
        savedLevel++;
        startLevel();
        saveGame();
    }

    /**
     * Opens state 63 if the score enters the table, otherwise 62, and passes the outcome along.
     */
    private void endGame(boolean won) {
        hasSavedGame = false;
        gameThread.openMenu((byte) (MenuScreen.isHighScore(score) ? 63 : 62), won);
    }

    private boolean touchesPlayer(int x, int feetY, int width, int height) {
        return rectsOverlap(savedPosX, savedPosY - PLAYER_H, PLAYER_W, PLAYER_H, x, feetY - height,
                width, height);
    }

    // top of the ground at x, or the bottom of the world over a pit
    private int groundY(int x) {
        for (int i = 0; i < level.ground.length; i += 3) {
            if (x >= level.ground[i] && x < level.ground[i] + level.ground[i + 1]) {
                return level.ground[i + 2];
            }
        }
        return WORLD_HEIGHT;
    }

    private int standsOn() {
        return landingOn(savedPosY, savedPosY);
    }

    // the ground segment under the player whose top lies between the two heights, or -1
    private int landingOn(int fromY, int toY) {
        for (int i = 0; i < level.ground.length; i += 3) {
            if (savedPosX + PLAYER_W > level.ground[i] && savedPosX < level.ground[i] + level.ground[i + 1]
                    && level.ground[i + 2] >= fromY && level.ground[i + 2] <= toY) {
                return i / 3;
            }
        }
        return -1;
    }

    /**
     * Draws in this order, each layer over the one before: sky, background tiles, ground, pickup,
     * enemies, boss, bullets, player, the three text lines, then at most one overlay.
     */
    public void render(Graphics g) {
        if (frameCount < sceneDuration) {
            drawProgressBar(g, frameCount * 100 / sceneDuration);
            return;
        }
        SpriteRenderer sprites = level.renderer;
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.setColor(0x80c0ff);
        g.fillRect(viewX, viewY, viewWidth, viewHeight);
        // the background layer scrolls at half the camera's speed
        for (int x = -(savedScroll % 64); x < viewWidth; x += 64) {
            sprites.draw(g, 9 + savedBgFrame, viewX + x, viewY + 12);
        }
        // Offsets that turn world coordinates into screen coordinates.
        int ox = viewX - savedCameraX, oy = viewY - savedCameraY;
        g.setColor(0x40a040);
        for (int i = 0; i < level.ground.length; i += 3) {
            // Each segment is filled from its top down to the bottom of the world.
            g.fillRect(ox + level.ground[i], oy + level.ground[i + 2], level.ground[i + 1],
                    WORLD_HEIGHT - level.ground[i + 2]);
        }
        if (hasEvent && eventType == PICKUP) {
            int x = level.events[eventIndex * 3];
            sprites.draw(g, 8, ox + x, oy + groundY(x) - 8);
        }
        for (int e = 0; e < savedEnemies.length; e++) {
            if (savedEnemies[e][2] != 0) {
                enemy.draw(g, ox + savedEnemies[e][0], oy + savedEnemies[e][1]);
            }
        }
        if (savedBossHp > 0) {
            boss.draw(g, ox + level.bossX, oy + groundY(level.bossX));
        }
        for (int i = 0; i < savedBullets.length; i++) {
            if (savedBullets[i][2] != 0) {
                sprites.draw(g, 7, ox + savedBullets[i][0], oy + savedBullets[i][1]);
            }
        }
        // a hurt player blinks
        if (savedPlayerState <= 0 || (savedPlayerState & 4) == 0) {
            player.draw(g, ox + savedPosX, oy + savedPosY);
        }
        label(g, messageLines[10], savedLives, viewX + 2, viewY + 2);
        label(g, messageLines[18], score, viewX + 2, viewY + 2 + settings.fontHeight);
        // The same in-view test as in updateEnemies.
        if (savedBossHp > 0 && level.bossX < savedCameraX + viewWidth) {
            label(g, messageLines[19], savedBossHp, viewX + 2, viewY + 2 + 2 * settings.fontHeight);
        }
        // Won comes before the pause menu, and the pause menu before a message.
        if (savedPlayerState == WON) {
            box(g, 3);
            drawText(g, messageLines[9], viewX + (viewWidth >> 1), viewY + 36, Graphics.HCENTER, settings,
                    blackFont, true);
            label(g, messageLines[21], bonus(),
                    viewX + (viewWidth >> 1) - 30, viewY + 36 + settings.fontHeight);
        } else if (savedSelected >= 0) {
            box(g, 3);
            for (int i = 0; i < 2; i++) {
                StringBuffer item = messageLines[4 + i];
                int x = viewX + (viewWidth >> 1) - (settings.stringWidth(item) >> 1);
                int y = viewY + 36 + i * settings.fontHeight;
                // the selected item swaps the two fonts, as the main menu does
                drawText(g, item, x, y, 0, i == savedSelected ? settings : blackFont,
                        i == savedSelected ? blackFont : settings, true);
            }
        } else if (hasEvent && eventType == MESSAGE) {
            box(g, 4);
            // Wraps the message to the view width less 16 px, centred on the view.
            drawWrappedText(g, messageLines[eventValue], viewX + (viewWidth >> 1), viewY + 34, settings,
                    blackFont, true, viewWidth - 16, true);
            drawText(g, messageLines[3], viewX + 2, viewY + viewHeight - settings.fontHeight - 1, 0,
                    settings, blackFont, true);
        }
    }

    /**
     * A panel tall enough for rows lines plus 8 px.
     */
    private void box(Graphics g, int rows) {
        fillGradientRect(g, viewX + 4, viewY + 30, viewWidth - 8, rows * settings.fontHeight + 8, 0xF074AB,
                -2, -2, -2, 6);
        g.setColor(0);
        g.drawRect(viewX + 4, viewY + 30, viewWidth - 8, rows * settings.fontHeight + 8);
    }

    private void label(Graphics g, StringBuffer name, long value, int x, int y) {
        text.setLength(0);
        text.append(name).append(' ').append(value);
        drawText(g, text, x, y, 0, settings, blackFont, true);
    }

    public void onPause() {
        music.setPaused(true);
    }

    public void onResume() {
        resetInput();
    }

    /**
     * Frees the sheet image and drops the level; init must load a level again before the next
     * update or render.
     */
    public void dispose() {
        level.renderer.release();
        level = null;
    }
}
