/*
 * The contract for screens the game thread runs: per-frame update and render, plus pause, resume,
 * init and dispose hooks.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene extends GameBase {
    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void init();

    public abstract void dispose();
}
