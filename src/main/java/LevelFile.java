public final class LevelFile extends GameBase {
    public SpriteRenderer renderer;

    public int getSpriteCount() {
        return 0;
    }

    public short[][] loadFrames(String name) {
        return null;
    }
}
