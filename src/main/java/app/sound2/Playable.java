package app.sound2;

/**
 * A sound that can be played on the device.
 */
public interface Playable {
	/**
	 * Plays the sound, if it is enabled.
	 */
	public void play();
}
