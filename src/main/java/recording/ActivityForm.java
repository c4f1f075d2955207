/*
 * Wraps an unfiltered ActivityChoice in a form. Its command handler closes the form on any command
 * and passes the chosen terrain on only for the OK command.
 */
package recording;

import app.core.MenuItem2;
import app.model.Terrain;
import app.ui.Visualisation;
import app.ui3.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedForm;

/**
 * Form that shows an ActivityChoice preset to the given terrain and reports the chosen one via
 * onSelect.
 */
public class ActivityForm extends VisualisedForm implements CommandListener {
	private ActivityChoice activityItem;

	public ActivityForm(Terrain activity) {
		// The title is taken from the OPEN_TRACK_LAST menu item's name.
		super(MenuItem2.OPEN_TRACK_LAST.getName(), Visualisation.NONE);
		
		addCommand(AppController.cmdSelect);
		addCommand(AppController.cmdOk);
		setCommandListener(this);

		// false asks Terrain.values for the unfiltered list before the given terrain is
		// preselected.
		activityItem = new ActivityChoice(false);
		activityItem.setValue(activity);
		append(activityItem.getDisplay());
	}
	
	protected void onSelect(Terrain activity) {
		throw null;
	}

	@Override
	public void commandAction(Command item, Displayable widgetSlot) {
		// The form closes before the command is checked, so cmdSelect also closes it but reports
		// nothing.
		close();
		
		if (item == AppController.cmdOk) {
			// The value is read after close(). Only cmdOk reaches onSelect.
			onSelect((Terrain)activityItem.getValue());
		}
	}
}
