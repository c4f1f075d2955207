/*
 * Lists every given sound as a checkbox with its label, and opens a SoundItemForm for a sound when
 * its arrow command is chosen. Each created item is mapped to its sound in itemSounds, which both
 * listeners use to find the sound. Toggling a checkbox sets the sound's enabled flag, saves all
 * sounds, and plays the sound when it is turned on.
 */
package app.sound;

import app.form.DelegatingItem;
import services.Services;
import app.service2.SoundDevice;
import app.sound2.AlarmSound;
import app.ui.Popup;
import app.ui3.AppController;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

import shared.onyx.lang.StringTable;

public class SoundSettingsForm extends Form implements CommandListener, ItemStateListener, ItemSelectListener
{
	private SoundItemForm itemForm;
	/**
	 * The screen that was current when this form was built, and where the select command returns.
	 */
	private Displayable returnScreen = AppController.getPlatform().getCurrent();
	private Hashtable itemSounds = new Hashtable();
	private static final Command ARROW_ITEM = new Popup(">", 4);

	public SoundSettingsForm(AlarmSound[] sounds)
	{
		super(StringTable.sounds);
		this.addCommand(AppController.cmdSelect);
		this.setCommandListener(this);

		setItemStateListener(this);
		
		SoundDevice deviceManager = Services.getInstance().createSoundDevice();
		boolean isEnabled = deviceManager != null && deviceManager.canRecord();
		boolean isBluetoothOn = deviceManager != null && deviceManager.canPlay();
		boolean isScanning = deviceManager != null && deviceManager.canVibrate();
		// The arrow command is offered only if the device can record, play or vibrate.
		boolean showArrow = isEnabled || isBluetoothOn || isScanning;

		for (int i = 0; i < sounds.length; i++)
		{
			Item[] items = createItems(showArrow, sounds[i]);
			
			for (int j = 0; j < items.length; j++)
			{
				this.append(items[j]);
				itemSounds.put(items[j], sounds[i]);
			}
		}
	}

	/**
	 * Returns the checkbox, a label and a spacer. Only the checkbox gets this form as its select
	 * listener and the arrow command.
	 */
	private Item[] createItems(boolean allowEdit, AlarmSound sound)
	{
		DelegatingItem checkBox = new ChoiceGroup("", 2, new String[] { sound.title }, null);
		checkBox.setListener(this);
		if (sound.enabled) checkBox.setSelectedIndex(0, true);

		StringItem button  = new StringItem("", sound.label);
		if (allowEdit) checkBox.addCommand(ARROW_ITEM);
		return new Item[]{ checkBox, button, new Spacer(5, 5) };
	}

	public void onItemSelected(Command command, Item item)
	{
		if (command == ARROW_ITEM)
		{
			AlarmSound sound = (AlarmSound)itemSounds.get(item);
			if (sound != null)
			{
				itemForm = new SoundItemForm(this, sound);
				AppController.getPlatform().setCurrent(itemForm);
			}
		}
	}

	/**
	 * Only checkbox changes matter. The sound found through itemSounds is enabled or disabled, all
	 * sounds are saved, and an enabled sound is played as a preview.
	 */
	public void itemStateChanged(Item item)
	{
		if (item instanceof ChoiceGroup)
		{
			ChoiceGroup checkBox = (ChoiceGroup)item;
			AlarmSound sound = (AlarmSound)itemSounds.get(item);
			if (sound != null)
			{
				sound.enabled = checkBox.isSelected(0);
				SoundManager.instance.save();
				if (sound.enabled) sound.play();
			}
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
