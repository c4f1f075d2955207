/*
 * Shows one StatValue as a grid cell and keeps cell and statistic in sync both ways. The item
 * registers as the statistic's observer; a change of kind 0 posts run to the UI thread, which
 * writes the formatted value into the cell. Sort order and full width come from the statistic's
 * priority and enlargement, and the overridden setters write changes back. The icon dialog edits
 * both, and detach ends the observer link.
 */
package statistics;

import app.command.CommandBridge;
import app.stats.StatValue;
import app.ui.grid.ItemGridScreen;
import app.ui3.AppController;
import app.stats.ValueObserver;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Displayable;

import settings.PropertyForm;

import shared.onyx.lang.StringTable;

public class StatisticItem extends ItemGridScreen.Item implements ValueObserver, Runnable
{
	private StatValue statistic;
	private StatisticsScreen screen;
		
	public StatisticItem(StatValue statistic, StatisticsScreen screen)
	{
		super(statistic.getDataItem(), statistic.getName2());
		statistic.setObserver(this);
		this.statistic = statistic;
		this.screen = screen;
		// The base setters are used so values just read from the statistic aren't written back to
		// it.
		super.setSortOrder(getPriority());
		super.setFullWidth(isEnlarged());
		// Fills in the current value once, without waiting for a change notice.
		onChanged(0);
	}

	@Override
	public void onIconClick()
	{			
		final TextField textField = new TextField(StringTable.priorityValue, "", 4, 12290);
		final Form dialog = new Form(statistic.getName2());
		final ChoiceGroup priorityGroup = new ChoiceGroup(StringTable.displayPriorityOrder, 1);
		priorityGroup.append(StringTable.priorityVeryHigh, null);
		priorityGroup.append(StringTable.priorityHigh, null);
		priorityGroup.append(StringTable.priorityMedium, null);
		priorityGroup.append(StringTable.priorityLow, null);
		priorityGroup.append(StringTable.standard, null);
		final ChoiceGroup sizeGroup = new ChoiceGroup(StringTable.displaySize, 2);
		sizeGroup.append(StringTable.largeDisplay, null);		
		sizeGroup.setSelectedIndex(0, isEnlarged());
		final StatisticItem self = this;
		// Select parses the text field and applies values from 0 to 39; text that isn't a number
		// leaves 0, which is applied. The grid is then laid out again, and the screen shown before
		// the dialog returns.
		dialog.setCommandListener(new CommandListener()
		{	
			// screen to return to once the dialog is closed
			Displayable slot = AppController.getPlatform().getCurrent();

			@Override
			public void commandAction(Command item, Displayable widgetSlot)
			{
				int newPriority = 0;
				try
				{
					newPriority = Integer.parseInt(textField.getString());
				}
				catch (Exception e){}
				if (newPriority>=0 && 40 > newPriority)	self.setSortOrder(newPriority);
				self.relayout();
				AppController.getPlatform().setCurrent(slot);
			}
		});
		
		dialog.setItemStateListener(new ItemStateListener(){
			@Override
			public void itemStateChanged(final Item item)
			{
				if (CommandBridge.dispatchCommand(item))
					return;
				else if (item == priorityGroup)
				{
					// map the chosen priority level onto its numeric value
					int priority = 10 * ((priorityGroup.size() - 2 - priorityGroup.getSelectedIndex()))+1;
					if (priority < 0)
						priority = 0;						
					textField.setText(""+priority);
				}
				else if (item == sizeGroup)
				{
					// Stored in the item and the statistic as soon as the box changes, before
					// Select is chosen.
					self.setFullWidth(sizeGroup.isSelected(0));
				}
			}});
		
		int priority = getPriority(); 
		// The reverse mapping by tens: 0 to 9 selects the lowest level and 30 to 39 the highest;
		// 40 or more matches no case and leaves the selection as it is.
		switch(priority / 10)
		{
			case 0:priorityGroup.setSelectedIndex(3, true); break;
			case 1:priorityGroup.setSelectedIndex(2, true);break;
			case 2:priorityGroup.setSelectedIndex(1, true);break;
			case 3:priorityGroup.setSelectedIndex(0, true);break;
		}
		textField.setText(""+priority);
				
		dialog.append(new StringItem(null, statistic.getDescription(), 1));
		dialog.append(priorityGroup);
		dialog.append(textField);				
		dialog.append(sizeGroup);	
		dialog.addCommand(AppController.cmdSelect);
		
		// Statistics with titles also get a spacer labelled with getSuffix, followed by their
		// properties from PropertyForm.
		String[] properties = statistic.getTitles();
		if(properties != null && properties.length > 0)
		{
			dialog.append(new Spacer(statistic.getSuffix()));
			PropertyForm.addProperties(dialog, properties);
		}

		AppController.getPlatform().setCurrent(dialog);
	}

	@Override
	public void setFullWidth(boolean enabled)
	{
		super.setFullWidth(enabled);
		statistic.setEnlargement(enabled);
	}

	@Override
	public void setSortOrder(int order)
	{
		super.setSortOrder(order);
		statistic.setPriority(order);
	}

	@Override
	public void onChanged(int kind)
	{
		if (kind==0)
		{
			AppController.runOnUi(this);
		}
	}
	
	public boolean isEnlarged()
	{
		return statistic.isEnlargement();
	}
	
	public int getPriority()
	{
		return statistic.getPriority();
	}

	public void run()
	{
		setValue(statistic.getFormatted());
	}

	public void relayout()
	{
		screen.layoutGrid();
	}

	@Override
	public String toString()
	{
		return statistic.getName2();
	}

	/**
	 * After this the statistic no longer notifies the item, so a discarded item stops posting
	 * updates.
	 */
	public void detach()
	{		
		statistic.setObserver(null);		
	}
}
