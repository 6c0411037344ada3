/*
 * Stand-in for a sound card: a Java Sound mixer whose output lines take audio at the pace it
 * would play and discard it. Machines without one (CI, Xvfb) then still run the emulator's MIDI
 * player, which renders through Java's software synthesizer. On the emulator's classpath only,
 * never in the MIDlet jar.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NullAudioDevice extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Null audio", "stand-in", "discards audio", "1") { };
    static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
            new AudioFormat(44100, 16, 2, true, false) }, 0, AudioSystem.NOT_SPECIFIED);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    /**
     * The argument is ignored and a new mixer is returned for any info. MixerProvider.getMixer
     * instead throws IllegalArgumentException for a mixer it does not provide.
     */
    public Mixer getMixer(Mixer.Info info) {
        return new NullMixer();
    }

    /** What a mixer and its lines share: opening, closing, no controls, no listeners. */
    static class Base implements Line {
        boolean open;

        public Line.Info getLineInfo() {
            return LINE;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are never stored, so no OPEN, CLOSE, START or STOP events are sent, unlike
         * real Java Sound lines.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static class NullMixer extends Base implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { LINE };
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return LINE.matches(info);
        }

        public Line getLine(Line.Info info) {
            // Any info gets a line, where Mixer.getLine throws IllegalArgumentException for an
            // unsupported one.
            return new NullLine();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Takes bytes no faster than they would play, and drops them. */
    static class NullLine extends Base implements SourceDataLine {
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        int bufferSize = 44100;
        boolean running;
        long frames;
        long due;

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : this.bufferSize;
            open();
        }

        public void open(AudioFormat format) {
            open(format, 0);
        }

        public int write(byte[] data, int offset, int length) {
            int frameSize = Math.max(1, format.getFrameSize());
            frames += length / frameSize;
            long now = System.nanoTime();
            // Pacing instead of buffering: at 44100 frames/s and 4-byte frames, a 17640-byte write
            // adds 100 ms to due, and write sleeps until 50 ms before due.
            due = Math.max(due, now) + (long) (length / frameSize * 1e9 / format.getFrameRate());
            long wait = (due - now) / 1000000 - 50;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return length;
        }

        /**
         * Returns at once, unlike SourceDataLine.drain, which blocks until queued data has played;
         * here write has already paced the data.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Always reports the full buffer as free, where a real line reports only the room left.
         */
        public int available() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1e6 / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
