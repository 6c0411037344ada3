import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	public Graphics graphics;
    boolean leftHeld;
    boolean rightHeld;
    public int lastKey = 0;
	public GameView() {
		super(false);
		setFullScreenMode(true);
	}

    public final void initGraphics() {
		graphics = getGraphics();
        // These fields hold the soft-key codes -6 and -7 rather than timing values; keyPressed
        // compares against them.
        GameBase.lastFrameTime = -6;
        GameBase.frameRate = -7;
	}

	protected final void hideNotify() {
		if(GameBase.menu != null)
			GameBase.menu.pause(true);
	}
	protected final void showNotify() {
		if(GameBase.menu != null)
			GameBase.menu.pause(false);
	}
    /**
     * Soft keys set held flags and are not passed to GameCanvas, so they never reach getKeyStates.
     */
    protected final void keyPressed(int key) {
        lastKey = key;
        if (key == GameBase.lastFrameTime)
            leftHeld = true;
        else if (key == GameBase.frameRate)
            rightHeld = true;
        else
            super.keyPressed(key);
    }
    public final void keyReleased(int key) {
        if (key == GameBase.lastFrameTime)
            leftHeld = false;
        else if (key == GameBase.frameRate)
            rightHeld = false;
        super.keyReleased(key);
    }
    public final void keyRepeated(int key) {
        super.keyRepeated(key);
    }
}
