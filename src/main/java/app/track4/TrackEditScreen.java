/*
 * Form for editing draw-mode settings: a track name, undo/save/cancel buttons, a routing switch
 * with travel-mode choices, an append-at-end-only switch and a turn-info switch. Each change goes
 * straight to the RouteControl listener through itemStateChanged. The check and choice states are
 * restored from "prop-last-draw-state" when the form is built and stored there again on save. Save
 * and cancel both end with listener.recalculate, passing true or false.
 */
package app.track4;

import app.core.AppLog;
import app.core2.AppRoot;
import app.io.FileJob;
import app.service2.TravelMode;
import app.ui.ActionLabel;
import app.ui.CheckItem;
import app.ui.CommandItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.StateUtil;
import app.ui.Visualisation;
import app.ui3.AppActions;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

/**
 * Edit draw mode's settings.
 */
public class TrackEditScreen extends ActionLabel implements
		ItemStateListener,
		CommandListener {

	private CheckItem routeCheck;
	private CheckItem trackCheck;
	private TextField nameField;
	private ChoiceGroup choices;
	private RouteControl listener;
	private CheckItem profileCheck;

	private TravelMode[] levels = TravelMode.VALUES;

	/**
	 * Create new form for given properties source.
	 * 
	 * @param trackName
	 *            the current track name.
	 * @param routing_listener
	 *            receives the changed settings.
	 */
	public TrackEditScreen(String trackName, RouteControl routing_listener) {
		super(StringTable.trackDrawEdit, Visualisation.DISPLAY_AS_WIDGET);
		super.setItemStateListener(this);
		super.setCommandListener(this);
		listener = routing_listener;

		// Seeds the one-time routing warning flag as true on first use; itemStateChanged sets it
		// to false once the alert has been shown.
		try {
			if (AppRoot.getInstance().getProperty("showRoutingWarning") == null)
				AppRoot.getInstance().setString(
						"showRoutingWarning", String.valueOf(true));

		} catch (Exception e) {
			e.printStackTrace();
		}

		new EntryGroup(new ItemEntry[] { new ItemEntry(

		new CommandItem(StringTable.lessThan) {
			@Override
			protected void onPressed() {
				if (!listener.undoLastEdit()) {
					AppLog.logNotice(StringTable.err0174NoUndo);
				}
			}
		}, 1), new ItemEntry(

		new CommandItem(StringTable.save) {
			@Override
			protected void onPressed() {
				// State is stored before saving, so the next form restores the same checks and
				// mode even if renaming fails.
				StateUtil.storeState(
						"prop-last-draw-state",
						getStateItems());
				saveTrack();
				listener.recalculate(true);

			}
		}, 8), new ItemEntry(

		new CommandItem(StringTable.cancel) {
			@Override
			protected void onPressed() {
				listener.recalculate(false);
			}
		}, 8

		) }).attachTo(this);

		// append all items
		nameField = new TrackNameForm(null, trackName);
		nameField.setHint(StringTable.enterTrackName);
		super.append(nameField);

		// Labels are appended in the order of levels, so a selected index maps directly to
		// levels[index].
		choices = new ChoiceGroup("", 4);
		for (int i = 0; i < levels.length; i++) {
			choices.append(levels[i].getLabel(), null);
		}

		routeCheck = new CheckItem(StringTable.withRouting);
		routeCheck.setChecked(routing_listener.getTravelMode() != null);

		new EntryGroup(new ItemEntry[] { new ItemEntry(routeCheck,

		1), new ItemEntry(choices, 1)

		}).attachTo(this);

		trackCheck = new CheckItem(StringTable.appendEndOnly);
		trackCheck.setChecked(routing_listener.isEnabled());

		super.append(trackCheck);

		profileCheck = new CheckItem(StringTable.routingTurnInfo);
		profileCheck.setChecked(routing_listener.isSilent());
		profileCheck.setHighlight(false);

		super.append(profileCheck);

		// Restoring overrides the listener-derived initial checks; getStateItems supplies the same
		// item order for both load and store.
		StateUtil.loadState(
				"prop-last-draw-state",
				getStateItems());
		// Pass the restored values on to the listener.
		itemStateChanged(routeCheck);
		listener.setSilent(profileCheck.isChecked());
	}

	private Object[] getStateItems() {
		return new Object[] { routeCheck, choices, profileCheck, trackCheck };
	}

	private TravelMode getSelectedChoice() {
		int sel = choices.getSelectedIndex();
		TravelMode standard = levels[0];
		// With no selection (-1) or an out-of-range index, the first mode is used.
		return (sel < 0 || sel >= levels.length) ? standard : levels[sel];
	}

	private void saveTrack() {
		try {
			String newname = nameField.getString().trim();
			// Blank names are ignored; for example, "hike" becomes tracksDirectory joined with
			// "hike.trk". Failures are logged, not rethrown.
			if (newname.length() > 0) {
				listener.setTrackName(FileJob.joinPath(
						TrackStorage.tracksDirectory(), newname
								+ ".trk"));
			}
		} catch (Exception e) {
			AppLog.logError(StringTable.err0170TrackNameChange, e);
		}
	}

	@Override
	public String getIconName2() {
		return "pager_edittrack.svg";
	}

	@Override
	public void itemStateChanged(Item item) {

		// Stays null and is passed to clear the travel mode whenever routing is off.
		TravelMode change = null;
		boolean append = trackCheck.isChecked();
		boolean doroute = routeCheck.isChecked();
		if (item == choices) {
			listener.setTravelMode(doroute ? getSelectedChoice() : change);
		} else if (item == routeCheck || item == trackCheck) {

			listener.setEnabled(append); // append track
			// Routing needs both network and append mode; each failed check logs a notice and
			// unchecks routing, with the network test first.
			if (doroute && !AppContext.isNetAvailable()) {
				AppLog.logNotice(StringTable.err0169RoutingNetwork);
				// revert state
				routeCheck.setChecked(false);
				doroute = false;
			}

			if (doroute && !append) {

				AppLog
						.logNotice(StringTable.err0173RoutingAppendOnly);
				// revert state
				routeCheck.setChecked(false);
				doroute = false;
			}

			profileCheck.setHighlight(doroute);

			// display warning if OsmMap is not selected!
			String warning;
			try {
				warning = AppRoot.getInstance().getProperty(
						"showRoutingWarning");
			} catch (Exception e) {
				e.printStackTrace();
				// An unreadable property becomes "", which parses as false, so no warning is
				// shown.
				warning = "";
			}
			boolean showWarning = Boolean.valueOf(warning).booleanValue();
			// Shown only while routing with a map keyed other than the two named ones; the flag is
			// then saved as false so it appears once.
			if (doroute
					&& showWarning
					&& (!AppContext.getApplication().getTrackView().getMap().getKey()
							.equals("OpenStreetMap") && !AppContext
							.getApplication().getTrackView().getMap().getKey().equals(
									"OpenCycleMap"))) {

				AppActions.showAlert(StringTable.information,
						StringTable.routingWarning);
				// don't show any more
				try {
					AppRoot.getInstance().putItem(
							"showRoutingWarning", String.valueOf(false), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Set after the checks above, so a reverted routing switch clears the travel mode.
			listener.setTravelMode(doroute ? getSelectedChoice() : change);

		}

		else if (item == profileCheck) {
			listener.setSilent(profileCheck.isChecked());
		} else if (item == nameField) {

			saveTrack();
		}

	}

	@Override
	public void commandAction(Command item,
			Displayable slot) {
		// Any form command behaves like cancel.
		listener.recalculate(false);
	}

}
