/*
 * Holds one alarm's settings and plays it. The sound name selects one of three built-in alerts, no
 * sound, or a device player opened for that file, with optional vibration afterwards. The player
 * is kept between plays and reused while the same file is requested, so stop is needed to release
 * it. load reads the settings from a ConfigTable, and serialize writes them as key=value pairs
 * separated by semicolons.
 */
package app.sound2;

import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.ConfigTable;
import app.core.ObjectList;
import app.service2.SoundDevice;
import app.service2.Session;

import javax.microedition.lcdui.ScreenFilter;

public class AlarmSound implements Playable { 

	public String title;
	public String label;
  	public boolean enabled;
  	public SoundChoices sounds;
  	private SoundChoices initialSounds;
  	public String soundFile;
  	public boolean vibrate;
  	public int id;
  	private Session player;
  	private String playingFile;
  	
	public AlarmSound(ObjectList alarms, String title, String label, boolean enabled, SoundChoices sound, boolean vibrate) {
		
		this.title = title;
		this.label = label;
		this.enabled = enabled;
		this.sounds = sound;
		this.initialSounds = sound;
		this.soundFile = sound.current();
		this.vibrate = vibrate;

		if ( alarms != null ) {
			// The id is the list size before appending: for example, the third alarm added gets id
			// 2.
			id = alarms.size();
			alarms.append(this);
		}
	}
	
	private void playFile( String fileId ) {

		SoundDevice hw = AppBootstrap.getHandler().getDeviceManager();
		if ( hw != null ) { 
			// "Keine" plays nothing, but vibration still follows when vibrate is set, because that
			// check sits outside this branch.
			if ( !fileId.equals("Keine") ) {
				if ( fileId.equals("Standard") ) {
					hw.playAlert(ScreenFilter.FILTER_A);
				} else if ( fileId.equals("Alarm") ) {
					hw.playAlert(ScreenFilter.FILTER_D);
				} else if (fileId.equals("Wichtig") ) {
					hw.playAlert(ScreenFilter.FILTER_C);
				} else {
					try {

						if ( this.player != null ) {
							// Asking for a different file releases the old player before a new one
							// is opened for that file.
							if (!fileId.equals(playingFile)) {
								this.player.release();
								this.player = null;
							}
						}
						
						if (this.player == null) {
							this.player = hw.openPlayer(fileId);
							playingFile = fileId;
						}

						// openPlayer may leave the player null, in which case nothing starts.
						if ( this.player != null ) {
							this.player.start();
						}

					} catch (Exception e) {
						AppLog.logErrorLine("play \""+this+"\" E: "+e.toString());
					}
				}
			}

			if ( this.vibrate ) {
				hw.vibrate();
			}
			
		}
		
	}
	
	public void stop() { 
		if ( this.player != null ) {
			this.player.release();
			this.player = null;
		}
	}
	
	public void load( ConfigTable config ) {
		
		enabled = (config.getInt("enabled") > 0 );
		vibrate = (config.getInt("vibrate") > 0 );

		String storedFile = config.getString("soundfile");
		if ( storedFile.length() > 0 ) {
			// A stored name that matches any choice value is replaced by the value for the current
			// language, so only names that match no choice keep the stored file.
			this.soundFile = this.sounds.hasChoice(storedFile) ? this.sounds.current() : storedFile;
		}
	}
	
	@Override
	public void play() {
		
		try {
			if ( !this.enabled ) return;
			playFile(this.soundFile);
		} catch (Exception ioEx) {
			AppLog.logErrorTrace( "Sound.play() fehlgeschlagen! \"" + this.soundFile + "\"", ioEx );
		}
	}

	public String serialize() {

		StringBuffer buf = new StringBuffer();

		buf.append("id="); buf.append(String.valueOf(this.id));
		buf.append(";enabled="); buf.append( this.enabled ? "1" : "0");
		buf.append(";vibrate="); buf.append( this.vibrate == false ? "0" : "1");
		// soundfile is written only when it differs from the current choice, so the default sound
		// is left out of the string.
		if ( ! soundFile.equals( sounds.current() ) ) {
			buf.append(";soundfile="); buf.append( this.soundFile );
		}
		return buf.toString();
	}
	
}
