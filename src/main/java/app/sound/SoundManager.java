/*
 * Owns the fixed set of alarm and turn sounds and persists their settings as one string property.
 * Each AlarmSound is created with the shared soundList, and getSounds copies whatever that list
 * holds. The constructor registers the "sound_config" key and then loads it. load and save both
 * walk getSounds, so the order and ids of sounds tie the stored string to the objects.
 */
package app.sound;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.DelimitedTokenizer;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core2.AppRoot;
import app.sound2.AlarmSound;
import app.sound2.SoundChoices;

import java.util.Hashtable;

import shared.onyx.lang.StringTable;

public class SoundManager
{
	private ObjectList soundList;
	public AlarmSound standardSound;
	public AlarmSound importantSound;
	public AlarmSound warningSound;
	public AlarmSound alarmSound;
	public AlarmSound turnLeftSound;
	public AlarmSound turnRightSound;
	public AlarmSound turnLeft1Sound;
	public AlarmSound turnLeft2Sound;
	public AlarmSound turnRight1Sound;
	public AlarmSound turnRight2Sound;

	/**
	 * Shared instance used by the settings forms to save.
	 */
	public static SoundManager instance = new SoundManager();

	public SoundManager()
	{
		soundList = new ObjectList();

		standardSound = new AlarmSound(soundList, StringTable.gpsSignalAvailable, StringTable.gpsSignalAvailableDesc, false, new SoundChoices("Standard"), true);
		importantSound = new AlarmSound(soundList, StringTable.gpsSignalLost, StringTable.gpsSignalLostDesc, false, new SoundChoices("Wichtig"), true);
		warningSound = new AlarmSound(soundList, StringTable.trackLost, StringTable.trackLostDesc, true, new SoundChoices("Wichtig"), true);
		alarmSound = new AlarmSound(soundList, StringTable.nmsReceived, StringTable.nmsReceivedDesc, true, new SoundChoices("Alarm"), true);
		// The turn sounds offer a German file under "de" and an English file under
		// SoundChoices.defaultKey. The numbered turn sounds reuse the plain English file.
		String de = "de";
		String en = SoundChoices.defaultKey;
		turnLeftSound = new AlarmSound(soundList, StringTable.turnLeft, StringTable.turnLeftHint, true,
			new SoundChoices(new SoundChoices.SoundChoice[]{ new SoundChoices.SoundChoice(en, "turn_left_en.mp3"), new SoundChoices.SoundChoice(de, "turn_left_de.mp3") }), true);
		turnRightSound = new AlarmSound(soundList, StringTable.turnRight, StringTable.turnRightHint, true,
			new SoundChoices(new SoundChoices.SoundChoice[]{ new SoundChoices.SoundChoice(en, "turn_right_en.mp3"), new SoundChoices.SoundChoice(de, "turn_right_de.mp3") }), true);

		turnLeft1Sound = new AlarmSound(soundList, StringTable.turnLeft1, StringTable.turnLeft1Desc, true,
			new SoundChoices(new SoundChoices.SoundChoice[]{ new SoundChoices.SoundChoice(en, "turn_left_en.mp3"), new SoundChoices.SoundChoice(de, "turn_left_1_de.mp3") }), true);
		turnLeft2Sound = new AlarmSound(soundList, StringTable.turnLeft2, StringTable.turnLeft2Desc, true,
			new SoundChoices(new SoundChoices.SoundChoice[]{ new SoundChoices.SoundChoice(en, "turn_left_en.mp3"), new SoundChoices.SoundChoice(de, "turn_left_2_de.mp3") }), true);
		turnRight1Sound = new AlarmSound(soundList, StringTable.turnRight1, StringTable.turnRight1Desc, true,
			new SoundChoices(new SoundChoices.SoundChoice[]{ new SoundChoices.SoundChoice(en, "turn_right_en.mp3"), new SoundChoices.SoundChoice(de, "turn_right_1_de.mp3") }), true);
		turnRight2Sound = new AlarmSound(soundList, StringTable.turnRight2, StringTable.turnRight2Desc, true,
			new SoundChoices(new SoundChoices.SoundChoice[]{ new SoundChoices.SoundChoice(en, "turn_right_en.mp3"), new SoundChoices.SoundChoice(de, "turn_right_2_de.mp3") }), true);

		// A failure in registering or loading is only logged, so the sounds keep their constructor
		// defaults.
		try
		{
			AppRoot.getInstance().addWithCallback("sound_config", "", MenuEntry.DEFAULT_ITEM);
			load();
		}
		catch (Exception ex)
		{
			AppLog.logErrorLine("SoundManager() - " + ex);
		}
	}

	/**
	 * Copies soundList into a new array in list order, casting each element to AlarmSound.
	 */
	public AlarmSound[] getSounds()
	{
		int count = soundList.size();
		AlarmSound[] sounds = new AlarmSound[count];
		for (int i = 0; i < count; i++)
		{
			sounds[i] = (AlarmSound)soundList.elementAt(i);
		}
		return sounds;
	}
	
	/**
	 * Reads "sound_config", splits it on '@', parses each part as a ConfigTable and passes it to
	 * the sound whose id matches its "id" entry. Sounds with a negative id are never matched.
	 * Entries for unknown ids are skipped, and sounds without an entry keep their values.
	 */
	public void load()
	{
		String data = AppRoot.getInstance().getProperty("sound_config");
		DelimitedTokenizer tokenizer = new DelimitedTokenizer(data, "@");
		Hashtable params = new Hashtable();

		AlarmSound[] sounds = getSounds();

		for (int i = 0; i < sounds.length; i++)
		{
			AlarmSound sound = sounds[i];
			int id = sound.id;
			// If two sounds share an id, the later one in the list replaces the earlier in the map
			// and receives the entry.
			if (id >= 0) params.put(new Integer(id), sound);
		}

		while (tokenizer.hasMoreTokens())
		{
			String item = tokenizer.nextToken();
			ConfigTable table = new ConfigTable(item);
			int soundId = table.getInt("id");
			AlarmSound sound = (AlarmSound)params.get(new Integer(soundId));
			if (sound != null) sound.load(table);
		}
	}

	/**
	 * Writes every sound's serialize output joined by '@', in list order, into "sound_config".
	 * With three sounds the result is "a@b@c". Errors are logged and nothing is written.
	 */
	public void save()
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			AlarmSound[] sounds = getSounds();
			for (int i = 0; i < sounds.length; i++)
			{
				AlarmSound sound = sounds[i];
				// A separator goes before every entry except the first.
				if (sb.length() > 0) sb.append("@");
				sb.append(sound.serialize());
			}
			AppRoot.getInstance().setString("sound_config", sb.toString());
		}
		catch (Exception ex)
		{
			AppLog.logErrorLine("SoundManager.save() - " + ex);
		}
	}
}
