package recording;

import app.core.MenuItem2;
import app.model.Terrain;
import app.ui.Visualisation;
import app.ui3.AppController;

import javax.microedition.lcdui.n_2;
import javax.microedition.lcdui.o_2;
import javax.microedition.lcdui.u_2;
import javax.microedition.lcdui.z_2;

/**
 * Form that shows a TrackChoice preset to the given terrain and reports the chosen one via
 * onSelect.
 */
public class TrackForm extends z_2 implements o_2 {
	private TrackChoice trackItem;

	public TrackForm(Terrain track) {
		super(MenuItem2.OPEN_TRACK_LAST.getName(), Visualisation.NONE);
		
		A(AppController.cmdSelect);
		A(AppController.cmdBack);
		z0(this);

		trackItem = new TrackChoice(false);
		trackItem.setValue(track);
		i(trackItem.getDisplay());
	}
	
	/**
	 * Subclasses override this to receive the chosen terrain; the base version throws.
	 */
	protected void onSelect(Terrain track) {
		throw null;
	}

	@Override
	public void i0(n_2 item, u_2 widgetSlot) {
		// Runs before the command check, for every command.
		c0();
		
		if (item == AppController.cmdBack) {
			onSelect((Terrain)trackItem.getValue());
		}
	}
}
