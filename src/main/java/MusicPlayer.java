/*
 * Plays one looping MIDI track at a time from bundled resources. It builds a new Player whenever a
 * different track is asked for and releases it on stop. mode gates playback: only 1, 3 and 5 let
 * playTrack start anything.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer extends GameBase {
	private String[] trackPaths = { "/0.mid", "/1.mid", "/01.mid", "/02.mid" };
	private Player player;
	private int maxVolume = 100;
	private int volume = 50;
	private VolumeControl volumeControl;
	public byte mode;
	public int currentTrack;
	public MusicPlayer() {
		this.mode = 1;
		this.currentTrack = -1;
	}

	public final void setPaused(boolean paused) {
		if (paused) {
			this.stopPlayer();
		}
	}

	public final void playTrack(int track, int loopAmount) {
		if (this.volume <= 0)
			return;
		if (mode != 1 && mode != 3 && mode != 5)
			return;
		try {
			// A track whose player could not be created is not tried again until another is asked for.
			if (this.currentTrack == track) {
				// An already playing track is left untouched.
				if (player != null && player.getState() != Player.STARTED)
					player.start();
			} else {
				this.stopPlayer();
				player = this.createPlayer(trackPaths[track]);
				this.currentTrack = track;
				if (player != null) {
					player.realize();
					// A loop count of -1 repeats the track without end; volume 50 of maxVolume 100
					// sets level 50 * 100 / 100 = 50.
					player.setLoopCount(-1);
					player.prefetch();
					volumeControl = (VolumeControl) player
					        .getControl("javax.microedition.media.control.VolumeControl");
					if (volumeControl != null)
                        volumeControl.setLevel(volume * this.maxVolume / 100);
					player.start();
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a track index outside trackPaths, forgets the track, so the
			// next request rebuilds it.
			this.currentTrack = -1;
			player = null;
		}
	}

	private void stopPlayer() {
        if (player == null) {
            return;
        }
		try {
			player.stop();
		} catch (Exception ex) {
		}
		// Stop errors are ignored so the player is still released and currentTrack is reset,
		// letting a later playTrack rebuild even the same track.
		player.deallocate();
		player.close();
		player = null;
		volumeControl = null;
		this.currentTrack = -1;
	}

	private Player createPlayer(String path) {
		InputStream inp;
		if ((inp = this.getClass().getResourceAsStream(path)) == null) {
			return null;
		}
		try {
			return Manager.createPlayer(inp, "audio/midi");
		} catch (Exception e) {
			// On a creation error the message is drawn on screen and held for 30 s before null is
			// returned.
			canvas.graphics.drawString(e.getMessage(), 40, 40, 0);
			canvas.flushGraphics();
			try {
				inp.close();
				Thread.sleep(30000L);
			} catch (Exception ex) {
			}
			return null;
		}
	}

	public final void setMode(int newMode) {
		// Values above 1 other than 5 become 0 and negatives become 1, so setMode(3) stores 0 and
		// setMode(-2) stores 1.
		if (newMode > 1 && newMode != 5)
			newMode = 0;
		if (newMode < 0)
			newMode = 1;
		if (this.mode != newMode) {
			this.mode = (byte) newMode;
			// Switching to 1 starts nothing itself, because setPaused(false) does nothing; modes 0
			// and 5 stop the player.
			if (this.mode == 1)
				this.setPaused(false);
			else if (this.mode == 0 || this.mode == 2)
				this.setPaused(true);
			else if ((this.mode & 1) != 0)
				this.stopPlayer();
		}
	}

	public final int getMode() {
		return mode;
	}
}
