/*
 * A full-screen canvas that forwards visibility changes to the game thread as pause requests and
 * tracks the two soft keys in its own held flags.
 */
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
        GameBase.leftSoftKey = -6;
        GameBase.rightSoftKey = -7;
	}

	protected final void hideNotify() {
		if(GameBase.gameThread != null)
			GameBase.gameThread.pause(true);
	}
	/**
	 * Showing again only marks a resume as pending; play continues once a key is pressed.
	 */
	protected final void showNotify() {
		if(GameBase.gameThread != null)
			GameBase.gameThread.pause(false);
	}
    /**
     * Every press, soft keys included, is stored in lastKey. Soft keys set a held flag instead of
     * reaching super.keyPressed, while releases of any key still reach super.keyReleased.
     */
    protected final void keyPressed(int key) {
        lastKey = key;
        if (key == GameBase.leftSoftKey)
            leftHeld = true;
        else if (key == GameBase.rightSoftKey)
            rightHeld = true;
        else
            super.keyPressed(key);
    }
    public final void keyReleased(int key) {
        if (key == GameBase.leftSoftKey)
            leftHeld = false;
        else if (key == GameBase.rightSoftKey)
            rightHeld = false;
        super.keyReleased(key);
    }
    public final void keyRepeated(int key) {
        super.keyRepeated(key);
    }
}
