/*
 * Plays a frame animation loaded by name from a LevelFile. Each frame is a short array whose
 * element 0 is its duration and whose other elements are sprite triples. play or loop load the
 * frames, advance counts calls and steps to the next frame, and draw paints whatever sits in the
 * shared buffer. Each frame switch copies that frame into the buffer sorted by depth, so draw
 * needs no sorting of its own. setResources must run before play or loop, and isFinished turns
 * true once playback has stopped.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer extends GameBase {
    private short[][] frames;

    private LevelFile resources;

    private short[] currentFrame;
    private short[] buffer;
    /**
     * Counts shorts, not sprites, copied from the current frame; draw steps through it three at a
     * time.
     */
    private int spriteCount;

    private boolean playing;
    private static int spriteStride = 3;
    private int ticksPerFrame;
    /**
     * The number of advance calls the current frame lasts, computed as duration << 16 divided by
     * ticksPerFrame. With the fixed 65536 a duration of 4 gives (4 << 16) / 65536 = 4 calls.
     */
    private int frameTicks;
    private int tickCounter;
    private int frameIndex;
    private boolean looping;
    private int loopCount;
    /**
     * loop() sets this to -1, which the check in advance treats as having no limit.
     */
    private int loopLimit;

    /**
     * Drops cached frames, and stops playing them, so the next loop() call restarts even with the
     * same name, and grows the shared buffer only when the new sprite count needs more room.
     */
    public final void setResources(LevelFile resources) {
        this.resources = resources;
        this.frames = null;
        this.playing = false;
        int size = resources.getSpriteCount() * 3;
        if (this.buffer == null || this.buffer.length < size) {
            this.buffer = new short[size];
        }
    }

    public final void advance() {
        if (!this.playing) {
            return;
        }
        this.tickCounter++;
        if (this.tickCounter >= this.frameTicks) {
            this.tickCounter = 0;
            this.frameIndex++;
            if (this.frameIndex >= this.frames.length) {
                if (this.looping) {
                    this.loopCount++;
                    // With a negative loopLimit this never stops playback, and the decrement below
                    // undoes the increment, so loopCount keeps its starting value for as long as
                    // the loop runs.
                    if (this.loopCount >= this.loopLimit && this.loopLimit >= 0) {
                        this.playing = false;
                    } else {
                        this.frameIndex = 0;
                        this.currentFrame = this.frames[this.frameIndex];
                        this.frameTicks = (this.currentFrame[0] << 16) / this.ticksPerFrame;
                        this.loopCount--;
                    }
                } else {
                    this.playing = false;
                }
            } else {
                this.currentFrame = this.frames[this.frameIndex];
                this.frameTicks = (this.currentFrame[0] << 16) / this.ticksPerFrame;
            }
            // When playback has just stopped the buffer keeps the last frame's sprites, so draw
            // still paints it.
            if (this.playing) {
                this.sortByDepth(this.currentFrame, this.buffer);
            }
        }
    }

    public final void play(String frameName) {
        this.startFrames(this.resources.loadFrames(frameName), 65536);
    }

    private void startFrames(short[][] frames, int ticksPerFrame) {
        this.looping = false;
        if (frames == null || frames.length <= 0) {
            this.playing = false;
            return;
        }
        this.frames = frames;
        this.currentFrame = this.frames[0];
        // Needed here because advance only sorts on later frame changes.
        this.sortByDepth(this.currentFrame, this.buffer);
        this.ticksPerFrame = ticksPerFrame;
        this.tickCounter = 0;
        this.frameIndex = 0;
        this.frameTicks = (this.frames[0][0] << 16) / ticksPerFrame;
        this.playing = true;
    }

    public final void loop(String frameName) {
        short[][] frames = this.resources.loadFrames(frameName);
        // Compares array identity, so calling loop every tick with the same name leaves the
        // running cycle alone; a null result while frames is also null changes nothing.
        if (this.frames != frames) {
            this.startFrames(frames, 65536);
            this.loopLimit = -1;
            this.loopCount = 0;
            this.looping = true;
        }
    }

    public final boolean isFinished() {
        if (!this.playing) {
            return true;
        }
        return false;
    }

    /**
     * Sprites are painted in buffer order, so lower depths are drawn first; the upper byte of each
     * third short is what the renderer receives first.
     */
    public final void draw(Graphics g, int x, int y) {
        SpriteRenderer renderer = this.resources.renderer;
        for (int i = 0; i < this.spriteCount; i += 3) {
            renderer.draw(g, this.buffer[i + 2] >> 8 & 0xff, x + this.buffer[i], y
                    + this.buffer[i + 1]);
        }
    }

    public final SpriteRenderer getRenderer() {
        return this.resources.renderer;
    }

    // Copies the frame's sprite triples (x, y, id/depth) and bubble-sorts them by depth.
    private void sortByDepth(short[] source, short[] buffer) {
        this.spriteCount = source.length - 1;
        for (int i = 0; i < this.spriteCount; i++) {
            buffer[i] = source[i + 1];
        }
        boolean sorted = true;
        while (sorted) {
            sorted = false;
            for (int i = 0; i < this.spriteCount - AnimationPlayer.spriteStride; i += AnimationPlayer.spriteStride) {
                int zA = buffer[i + 2] & 0xFE;
                int zB = buffer[i + 2 + AnimationPlayer.spriteStride] & 0xFE;
                // Shifting by 24 moves bit 7 into the sign position, so depths 0x80 to 0xFE count
                // as negative and sort before 0x00 to 0x7E. For zA 0x80 and zB 0x02, 0x80000000 is
                // negative, so no swap happens.
                if (zA << 24 > zB << 24) {
                    short xTemp = buffer[i];
                    short yTemp = buffer[i + 1];
                    short zTemp = buffer[i + 2];
                    buffer[i] = buffer[i + AnimationPlayer.spriteStride];
                    buffer[i + 1] = buffer[i + 1 + AnimationPlayer.spriteStride];
                    buffer[i + 2] = buffer[i + 2 + AnimationPlayer.spriteStride];
                    buffer[i + AnimationPlayer.spriteStride] = xTemp;
                    buffer[i + 1 + AnimationPlayer.spriteStride] = yTemp;
                    buffer[i + 2 + AnimationPlayer.spriteStride] = zTemp;
                    sorted = true;
                }
            }
        }
    }
}
