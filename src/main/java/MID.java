/*
 * Connects the MIDlet lifecycle to the game: it loads the trig table at construction, starts the
 * game once, passes pauses to the game thread and saves before shutting down.
 */
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MID extends MIDlet implements MessageListener {
	private boolean started;
    public MID() {
        GameBase.loadTrigTable();
    }
	protected void startApp() {
		// The started flag limits startGame to the first startApp; later calls only mark a resume
		// as pending.
		if (!started) {
			started = true;
			try {
				GameBase.startGame(this);
			} catch (Exception e) {
				exitGame();
			}
		}
		if(GameBase.gameThread != null)
			GameBase.gameThread.pause(false);
	}
	/**
	 * Only suspends while the game thread exists and Scene.paused is false, so notifyPaused is never
	 * signalled before startApp has started it.
	 */
	protected void pauseApp() {
		if (GameBase.gameThread != null && !Scene.paused) {
			GameBase.gameThread.pause(true);
			this.notifyPaused();
		}
		GameBase.collectGarbage();
	}
	protected void destroyApp(boolean arg0) {
		GameBase.saveGame();
		exitGame();
	}
	public final void exitGame() {
		// Exceptions while stopping, such as a missing game thread, are swallowed so
		// notifyDestroyed is still reached.
		try {
				GameBase.gameThread.stopThread();
				System.gc();
				Runtime.getRuntime().gc();
				Thread.yield();
		} catch (Exception e) {}
		notifyDestroyed();
	}
	public void notifyIncomingMessage(MessageConnection messagecon) {}
}
