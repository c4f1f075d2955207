package app.media;

import app.io.FileJob;
import android.media.MediaPlayer;

import app.core.AppLog;

import app.service2.Session;

/**
 * Plays one sound file, with the session calls as app.sound2.AlarmSound uses them: start() plays
 * the file from its start, stop() stops it, and release() releases the player.
 */
public class SoundPlayer implements Session {

	private MediaPlayer player;

	private SoundPlayer(MediaPlayer player) {
		this.player = player;
	}

	/**
	 * Opens the file (a path or file URL) for playing; null when it cannot be opened.
	 */
	public static Session create(String file) {
		MediaPlayer p = new MediaPlayer();
		try {
			p.setDataSource(FileJob.stripFileScheme(file));
			p.prepare();
		} catch (Exception ex) {
			AppLog.logErrorTrace("Opening sound \"" + file + "\" failed! " + ex.getMessage(), ex);
			p.release();
			return null;
		}
		return new SoundPlayer(p);
	}

	@Override
	public void release() {
		if (player != null) {
			// Released players are dropped, so every later call does nothing.
			player.release();
			player = null;
		}
	}

	@Override
	public void start() {
		if (player != null) {
			player.seekTo(0);
			player.start();
		}
	}

	@Override
	public void stop() {
		if (player != null && player.isPlaying()) {
			// Paused and rewound rather than stopped, so the same session can play again.
			player.pause();
			player.seekTo(0);
		}
	}

}
