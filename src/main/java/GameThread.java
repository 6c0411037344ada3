/*
 * Runs the game on its own thread. run shows four splash images and opens the menu, then loops:
 * one input read and one scene update, then a render, padded to about 31 ms per frame. switchScene
 * and openMenu dispose the outgoing screen and register the new one as GameBase.scene, the object
 * the loop drives. Pause state is shared through GameBase.paused and pauseRequested: platform
 * callbacks set it through pause, and the loop waits until a key clears it. stopThread saves,
 * stops the music and clears running, which ends the loop at its next check.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameThread extends GameBase implements Runnable {
    private MenuScreen menuScreen;
    private Scene currentScene;
    private boolean running;
    private boolean pauseRequested;
    private int errorCount = 0;
    private int idleCount = 0;
    private static int frameMillis = 31;
    private static int lagMillis = 0 - GameThread.frameMillis;

    public GameThread() {
        // Registers itself so GameView and MID can pass pause and stop requests through
        // GameBase.gameThread.
        GameBase.gameThread = this;
    }

    public final void startThread() {
        this.running = true;
        new Thread(this).start();
    }

    public final void stopThread() {
        GameBase.saveGame();
        GameBase.music.setPaused(true);
        this.running = false;
    }

    /**
     * Shows an image over a splashColor fill, optionally animated through drawWaveImage on entry
     * and exit, then holds it for displayMs. Any exception, such as a missing image, drops the
     * remaining steps without reporting.
     */
    private static void showSplash(String path, int displayMs, boolean fadeIn, boolean fadeOut) {
        try {
            GameBase.backgroundImage = Image.createImage(path);
            int counter = 200;
            int wavePhase = 0;
            // The entry animation runs 200 steps. The fourth drawWaveImage argument falls from 19
            // to 0 (counter / 10) while the phase grows by 14 per step. The image stays centred
            // within the view area, which is itself centred on the canvas.
            if (fadeIn) {
                while (counter > 0) {
                    wavePhase += 14;
                    counter--;
                    GameBase.canvas.graphics.setColor(GameBase.splashColor);
                    GameBase.canvas.graphics.fillRect(0, 0, GameBase.canvas.getWidth(),
                            GameBase.canvas.getHeight());
                    GameBase.drawWaveImage(GameBase.canvas.graphics, GameBase.backgroundImage, 10,
                            counter / 10, wavePhase, GameBase.canvas.getWidth() / 2
                                    - GameThread.viewWidth / 2
                                    + (GameThread.viewWidth - GameBase.backgroundImage.getWidth()
                                            >> 1),
                            GameBase.canvas.getHeight() / 2
                                    - GameBase.viewHeight / 2
                                    + (GameBase.viewHeight - GameBase.backgroundImage.getHeight()
                                            >> 1));
                    GameBase.canvas.flushGraphics();
                }
            } else {
                GameBase.canvas.graphics.setColor(GameBase.splashColor);
                GameBase.canvas.graphics.fillRect(0, 0, GameBase.canvas.getWidth(), GameBase.canvas.getHeight());
                GameBase.canvas.graphics.setColor(GameBase.splashColor);
                GameBase.canvas.graphics.fillRect(0, 0, GameBase.canvas.getWidth(), GameBase.canvas.getHeight());
                GameBase.canvas.graphics.drawImage(GameBase.backgroundImage,
                        GameBase.canvas.getWidth() / 2, GameBase.canvas.getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            GameBase.canvas.flushGraphics();
            Thread.sleep(displayMs);
            // Mirrors the entry animation: the argument rises from 0 to 20, and the phase
            // continues from where it stopped.
            if (fadeOut) {
                int step = 0;
                while (step < 200) {
                    wavePhase += 14;
                    step++;
                    GameBase.canvas.graphics.setColor(GameBase.splashColor);
                    GameBase.canvas.graphics.fillRect(0, 0, GameBase.canvas.getWidth(),
                            GameBase.canvas.getHeight());
                    GameBase.drawWaveImage(GameBase.canvas.graphics, GameBase.backgroundImage, 10,
                            step / 10, wavePhase, GameBase.canvas.getWidth() / 2
                                    - GameThread.viewWidth / 2
                                    + (GameThread.viewWidth - GameBase.backgroundImage.getWidth()
                                            >> 1),
                            GameBase.canvas.getHeight() / 2
                                    - GameBase.viewHeight / 2
                                    + (GameBase.viewHeight - GameBase.backgroundImage.getHeight()
                                            >> 1));
                    GameBase.canvas.flushGraphics();
                }
            }
            GameBase.backgroundImage = null;
            GameBase.collectGarbage();
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public final void run() {
        GameBase.updateLayout();
        // The first two splashes sit on white with no animation. The third uses black, and the
        // last uses the game's background colour with no exit animation.
        GameBase.splashColor = 16777215;
        showSplash("/px.png", 3000, false, false);
        showSplash("/cn.png", 3000, false, false);
        GameBase.splashColor = 0;
        showSplash("/splash.png", 2000, true, true);
        GameBase.splashColor = GameBase.backgroundColor;
        showSplash("/gameSplash.png", 4000, true, false);
        this.openMenu((byte) -1, false);
        try {
            while (this.running) {
                // While paused the loop only polls every 300 ms. Keys are read only after pause
                // has marked a request, and a direction, fire or either of the two extra key bits
                // resumes play and calls onResume.
                while (GameBase.paused) {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {}
                    if (this.pauseRequested) {
                        GameBase.readKeys();
                        if (GameBase.isKeyPressed(GameCanvas.RIGHT_PRESSED)
                                || GameBase.isKeyPressed(GameCanvas.LEFT_PRESSED)
                                || GameBase.isKeyPressed(GameCanvas.UP_PRESSED)
                                || GameBase.isKeyPressed(GameCanvas.DOWN_PRESSED)
                                || GameBase.isKeyPressed(GameCanvas.FIRE_PRESSED) || GameBase.isKeyPressed(65536)
                                || GameBase.isKeyPressed(131072)) {
                            this.pauseRequested = false;
                            GameBase.paused = false;
                            if (GameBase.scene != null)
                                GameBase.scene.onResume();
                        }
                    }
                }
                // stopPlayer resets currentTrack to -1, so after openMenu stops the music this
                // restarts track 1 on the next frame, unless MusicPlayer's volume or mode refuses
                // it.
                if (GameBase.music.currentTrack == -1 && !GameBase.paused)
                    GameBase.music.playTrack(1, -1);
                long frameStart = System.currentTimeMillis();
                if (GameBase.scene != null) {
                    GameThread.lagMillis = 0;
                    // Since steps is 1, each frame runs exactly one readKeys and update before one
                    // render; running is checked again so a stop during update skips the render.
                    int steps = 1;
                    while (--steps >= 0 && this.running) {
                        GameBase.updateCount++;
                        GameBase.readKeys();
                        GameBase.scene.update();
                    }
                    GameBase.renderCount++;
                    if (!this.running) {
                        return;
                    }
                    GameBase.scene.render(GameBase.canvas.graphics);
                    GameBase.canvas.flushGraphics();
                }
                Thread.sleep(1L);
                long elapsed;
                // elapsed includes the 1 ms sleep, and the rest tops the frame up to frameMillis,
                // so a 12 ms frame sleeps 19 ms more.
                if ((elapsed = System.currentTimeMillis() - frameStart)
                        < GameThread.frameMillis) {
                    Thread.sleep(GameThread.frameMillis - elapsed);
                } else if (GameBase.frameCount == GameBase.sceneDuration) {
                    GameThread.lagMillis = (int) (GameThread.lagMillis + (elapsed - GameThread.frameMillis));
                }
            }
        }
        catch (Exception e) {
            // errorCount starts at 0 and only grows, so the first exception escaping the loop ends
            // the game through exitGame.
            this.errorCount++;
            if (this.errorCount < 0) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
            } else
                GameBase.midlet.exitGame();
        }
    }

    /**
     * Always marks a pending resume; only a real pause sets paused and calls onPause, so resume
     * alone has no effect until a key arrives.
     */
    public final void pause(boolean paused) {
        this.pauseRequested = true;
        if (paused)
            GameBase.paused = true;
        if (paused && GameBase.scene != null)
            GameBase.scene.onPause();
    }

    /**
     * The background and an empty progress bar are drawn first. The menu is disposed and dropped
     * before GameScreen is built, and setScene runs before init, so GameBase.scene already names
     * the new screen while it loads.
     */
    public final void switchScene(boolean sceneFlag) {
        GameBase.renderBackground();
        GameBase.drawProgressBar(GameBase.canvas.graphics, 0);
        if (this.menuScreen != null) {
            this.menuScreen.dispose();
            this.menuScreen = null;
        }
        this.currentScene = new GameScreen(sceneFlag);
        GameBase.setScene(this.currentScene);
        GameBase.collectGarbage();
        GameBase.scene.init();
        GameBase.collectGarbage();
    }

    /**
     * Stops the music and points the active scene at the old menu reference, which is null after
     * switchScene, before disposing the game screen. With showYayImage that image is held for 7 s.
     * A new MenuScreen is then registered before init and setState.
     */
    public final void openMenu(byte state, boolean showYayImage) {
        GameBase.music.setPaused(true);
        GameBase.setScene(this.menuScreen);
        if (this.currentScene != null) {
            this.currentScene.dispose();
            this.currentScene = null;
        }
        if (showYayImage) {
            try {
                GameBase.backgroundImage = Image.createImage("/yay.png");
                GameBase.canvas.graphics.drawImage(GameBase.backgroundImage,
                        GameBase.viewX, GameBase.viewY, 0);
                GameBase.canvas.flushGraphics();
                Thread.sleep(7000L);
            } catch (Exception e) {}
        }
        GameBase.collectGarbage();
        this.menuScreen = new MenuScreen();
        GameBase.setScene(this.menuScreen);
        this.menuScreen.init();
        this.menuScreen.setState(state);
        GameBase.collectGarbage();
    }
}
