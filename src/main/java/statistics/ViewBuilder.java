/*
 * Builds two choice lists, a DateStyle grouping and a day, preselected from the TrackLoader
 * settings, and writes the choices back. buildView must run before hasChanges, which reads the
 * lists; updateSecondary fills the day list once the settings are loaded.
 */
package statistics;

import app.datestamp.DateStyle;
import app.track.TrackLoader;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.ItemList;

import javax.microedition.lcdui.Item;

import sorting.NamedItem;

public class ViewBuilder {
	private ItemList primaryField;
	private ItemList secondaryField;
	private TrackLoader settings;

	public ViewBuilder(TrackLoader settings) {
		this.settings = settings;
	}

	private void createPrimaryField() {
		primaryField = new ItemList("");
		primaryField.addArray(DateStyle.values());
		primaryField.selectItem(settings.getGrouping());
	}

	private void createSecondaryField() {
		secondaryField = new ItemList("");
		updateSecondary();
		secondaryField.selectItem(settings.getDay());
	}
	private DateStyle getMode() {
		return (DateStyle) primaryField.getSelectedItem();
	}
	private NamedItem getSecondaryValue() {
		if (secondaryField == null)
			return null;
		if (getMode()==DateStyle.DAY)
			return null;
		return (NamedItem) secondaryField.getSelectedItem();
	}

	public boolean hasChanges() {
		// Both setters run before the results are combined, so the day is stored even when the
		// grouping changed; a DAY grouping stores a null day.
		boolean changed1 = settings.setGrouping(getMode());
		boolean changed2 = settings.setDay(getSecondaryValue());
		return changed1||changed2;

	}
	public Item buildView() {
		createPrimaryField();
		createSecondaryField();
		if (settings.getGrouping()==DateStyle.DAY)
			return primaryField;
		// For any grouping other than DAY, both lists go into one group as entries with the same
		// width value of 50.
		Item view = new EntryGroup(new ItemEntry[] { 
				new ItemEntry(primaryField, 50), 
				new ItemEntry(secondaryField, 50), 
		});
		return view;
	}

	public void updateSecondary() {
		if (this.secondaryField == null)
			return;
		if (this.secondaryField.size()!=0)
			return;
		if (!settings.isLoaded())
			return;
		this.secondaryField.addAll(settings.getGroupDays(DateStyle.DAY));
	}
	
	
}
