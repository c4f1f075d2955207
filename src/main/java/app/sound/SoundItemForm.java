/*
 * Builds the editing screen for one AlarmSound, with only the controls the sound device supports:
 * a source path, a vibrate checkbox, file choice, recording and a test play. Picking a file,
 * finishing a recording or resetting all pass through setFile, which updates the shown path and
 * the sound's file and then persists every sound through SoundManager. File choice and recording
 * open their own screens, each built once and reused, and these hand control back to this form.
 */
package app.sound;

import app.io.FileJob;
import app.core.AppLog;
import services.Services;
import app.service2.SoundDevice;
import settings.AppSettings;
import app.sound2.AlarmSound;
import app.ui.CommandItem;
import app.ui3.AppController;
import app.ui3.FileBrowser;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

public class SoundItemForm extends Form implements ItemStateListener, CommandListener
{
	/**
	 * Screen shown again when the select command is used.
	 */
	private final Displayable returnScreen;
	private FileBrowser fileChooser;
	private SoundRecordView recordView;
	/**
	 * Form index of the reset item, or -1 while it is not shown.
	 */
	private int playItemIndex = -1;
	private TextField pathField;
	private ChoiceGroup vibrateGroup;

	private final AlarmSound sound;
	private final Hashtable entries = new Hashtable();
	private static final Command selectCommand = new Command("Auswahl", 5, 1);

	public SoundItemForm(Displayable screen, AlarmSound alarmSound)
	{
		super(alarmSound.title);
		this.sound = alarmSound;

		returnScreen = screen;

		addCommand(AppController.cmdSelect);
		setCommandListener(this);
		
		setItemStateListener(this);

		// The three capability flags hold canRecord, canPlay and canVibrate in that order, each
		// false when no device is returned.
		SoundDevice deviceManager = Services.getInstance().createSoundDevice();
		boolean isEnabled = deviceManager != null && deviceManager.canRecord();
		boolean isBluetoothOn = deviceManager != null && deviceManager.canPlay();
		boolean isScanning = deviceManager != null && deviceManager.canVibrate();

		// The path field exists only if the device can play or record.
		if (isBluetoothOn || isEnabled)
		{		
			pathField = new TextField(StringTable.sourceLabel, "", 100, 0);
			append(pathField);
		}

		if (isScanning)
		{
			vibrateGroup = new ChoiceGroup("", 2, new String[] { StringTable.vibrate }, null);
			vibrateGroup.setSelectedIndex(0, sound.vibrate);
			append(vibrateGroup);
		}

		if (isBluetoothOn)
		{
			CommandItem selectItem = new CommandItem(StringTable.chooseAction) { protected void onPressed() { chooseFile(); } };
			append(selectItem);
		}

		if (isEnabled)
		{
			// Recording is posted through AppSettings.instance rather than run directly inside the
			// press handler.
			CommandItem recordItem = new CommandItem(StringTable.recordButton) { protected void onPressed() { AppSettings.instance.post(new Runnable() { public void run() { recordSound(); } }); } };
			append(recordItem);
		}

		// play:
		CommandItem playItem = new CommandItem(StringTable.play) { protected void onPressed() { boolean en = sound.enabled; sound.enabled = true; sound.play(); sound.enabled = en; } };
		append(playItem);

		// Shows the current file under the same condition that created pathField.
		if (isBluetoothOn || isEnabled)
		{	
			setFile(alarmSound.soundFile);
		}
	}

	/**
	 * Stops playback and opens a file browser filtered to mp3, wav and the device's recording
	 * extension. The browser is built on first use and reused, and reload refreshes it on each
	 * call. Choosing a file stores it through setFile, and either choosing or cancelling makes
	 * this form current again.
	 */
	private void chooseFile()
	{
		sound.stop();

		if (fileChooser == null)
		{
			try
			{
				SoundDevice deviceManager = Services.getInstance().createSoundDevice();
				final String deviceName = deviceManager.getRecordingExtension();
				String root = fendelor.apps.common.AppContext.getApplication().getDirectory("sounds");

				final SoundItemForm myself = this;
				fileChooser = new FileBrowser(StringTable.chooseAudioFile, root, 31, new String[]{ "mp3", "wav", deviceName })
				{
					public void onCustomCommand(Command command, String path) {}
					public void onCancel() { AppController.getPlatform().setCurrent(myself); }

					public void onFileSelected(String file)
					{
						setFile(file);
						onCancel();
					}
				};
				fileChooser.setExtraEntries(new String[]{ "Keine" });
			}
			catch(Exception ex)
			{
				AppLog.logError("Datei wählen", ex);
			}
		}
		fileChooser.reload();
	}

	/**
	 * Turns a title into a file name of ASCII letters and digits in capitalised words. Space,
	 * colon, hyphen and dot start a new word, umlauts and ß become two letters, and every other
	 * character is dropped. Example: "GPS-Signal ä" gives "Gps", then "Signal", then "Ae", so
	 * "GpsSignalAe".
	 */
	private static String toIdentifier(String text)
	{
		int len = text.length();
		boolean upper = true;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++)
		{
			char c = text.charAt(i);
			String rep = "";
			switch(c)
			{
				case ' ': upper = true; break;
				case ':': upper = true; break;
				case '-': upper = true; break;
				case '.': upper = true; break;
				case 'ä': rep = "ae"; break;
				case 'ö': rep = "oe"; break;
				case 'ü': rep = "ue"; break;
				case 'ß': rep = "ss"; break;
				case 'Ä': rep = "ae"; break;
				case 'Ö': rep = "oe"; break;
				case 'Ü': rep = "ue"; break;
				default:
					if ('A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' || '0' <= c && c <= '9')
						rep += Character.toLowerCase(c);
			}
			// A word's first output is capitalised. A two-letter replacement gets only its first
			// letter raised, so "ü" at a word start becomes "Ue". Characters that produce nothing
			// leave the flag set.
			if (upper)
			{
				if (rep.length() >= 2)
				{
					 rep = Character.toUpperCase(rep.charAt(0)) + rep.substring(1);
					 upper = false;
				}
				else if (rep.length() >= 1)
				{
					 rep = rep.toUpperCase();
					 upper = false;
				}
			}
			sb.append(rep);
		}
		return sb.toString();
	}
	
	/**
	 * Adds or removes the item that resets the sound to sounds.current(), using the index that
	 * append returned.
	 */
	private void setPlayItemVisible(boolean show)
	{
		if (show)
		{
			if (playItemIndex < 0)
			{
				CommandItem playItem = new CommandItem(StringTable.resetAction) { protected void onPressed() { setFile(sound.sounds.current()); } };
				playItemIndex = append(playItem);
			}
		}
		else
		{
			if (playItemIndex >= 0)
			{
				delete(playItemIndex);
				playItemIndex = -1;
			}
		}
	}

	private void recordSound()
	{
		sound.stop();

		// The record screen is created once, so its suggested file name comes from the title at
		// that time.
		final String fileName = toIdentifier(sound.title);
		if (recordView == null)
		{
			recordView = new SoundRecordView(this, fileName)
			{
				protected void onRecordingFinished(final String file)
				{
					// The file is applied on the UI thread, because the recording can end from the
					// timer.
					AppController.runOnUi(new Runnable() { public void run() { setFile(file); } });
				}
			};
		}

		AppController.getPlatform().setCurrent(recordView);
	}

	/**
	 * Shortens a path for display. After both paths pass through FileJob.stripFileScheme, it
	 * removes the app directory prefix, compared without case, and then a leading "sounds" folder.
	 * Example: with base "/card/app", "/card/App/sounds/beep.wav" becomes "/sounds/beep.wav" and
	 * then "beep.wav". On an exception the path is returned as far as it was stripped.
	 */
	private static String stripFolder(String filePath)
	{
		try
		{
			String basePath = FileJob.stripFileScheme(fendelor.apps.common.AppContext.getApplication().getDirectory("app"));
			basePath = basePath.toLowerCase();

			filePath = FileJob.stripFileScheme(filePath);
			if (filePath.toLowerCase().startsWith(basePath))
			{
				filePath = filePath.substring(basePath.length());
				if (filePath.startsWith("/sounds/"))
				{
					filePath = filePath.substring(8);
				}
				else if (filePath.startsWith("sounds/"))
				{
					filePath = filePath.substring(7);
				}
			}
		}
		catch(Exception ex)
		{
			AppLog.logErrorLine("removeFolderFromFile " + ex);
		}
		return filePath;
	}

	private void setFile(String filePath)
	{
		sound.stop();

		pathField.setText(stripFolder(filePath));
		sound.soundFile = filePath;

		// The reset item appears only while the file differs from the sound's current choice.
		setPlayItemVisible(!filePath.equals(sound.sounds.current()));
		SoundManager.instance.save();
	}

	public void itemStateChanged(Item item)
	{
		// The vibrate flag is saved at once, with no confirm step.
		if (item == vibrateGroup)
		{
			sound.vibrate = vibrateGroup.isSelected(0);
			SoundManager.instance.save();
		}
	}

	public void commandAction(Command command, Displayable screen)
	{
		if (command == AppController.cmdSelect)
		{				
			AppController.getPlatform().setCurrent(returnScreen);
		}
	}
}
