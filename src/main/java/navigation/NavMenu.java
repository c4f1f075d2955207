/*
 * Lists every registered navigation point except Directions.none and, when the user selects one,
 * inserts a waypoint at the current track-view location that carries that point as its details.
 * Items and actions are appended together in the same order, so the selected index finds its
 * action by position.
 */
package navigation;

import app.core.ObjectList;
import app.core.BackgroundStyle;
import app.core.ImageSpec;

import app.core2.IconLoader;

import app.ui.ListItemData;
import app.ui.ExpandableList;

import app.navigation.NavPoint;

import app.poi.Poi;
import app.poi2.PoiCatalog;

import app.geo2.Coordinate;

import app.directions.Directions;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

import settings.AppSettings;

import fendelor.apps.common.AppContext;

public class NavMenu extends ExpandableList {

	private ObjectList<Runnable> actions;

	private static final Command selectCommand = new Command("#1", 4, 1);

	public NavMenu() {
		super(StringTable.insertNavPoint, 19);

		buildItems();

		setDefaultCommand(selectCommand);
		setCommandListener(new CommandListener() {
			@Override
			public void commandAction(Command label, Displayable itemSlot) {
				int index = NavMenu.this.getSelectedIndex();
				// A negative or out-of-range index is ignored, so only a built row can run an
				// action.
				if (index < 0 || index >= actions.size())
					return;

				Runnable action = actions.elementAt(index);
				if (action != null) {
					action.run();
				}
			}
		});
	}

	private ListItemData makeItem(NavPoint navPoint) {
		ImageSpec spec = AppSettings.instance.getTheme().boxSmall;
		ListItemData item = new ListItemData(navPoint.getTitle(),
				IconLoader.loadIcon(spec,
						BackgroundStyle.PRESET_SMALL_GRADIENT_ALT,
						navPoint.getDescription()),
				navPoint.getSubtitle(), -1, false, true);
		return item;
	}

	/**
	 * Does nothing when the track view has no location; otherwise it schedules an unnamed POI of
	 * the waypoint category together with a deselect task.
	 */
	private Runnable makeAction(final NavPoint navPoint) {
		return new Runnable() { public void run() {

			Coordinate location = AppContext.getApplication().getTrackView().getLocation();
			if (location == null)
				return;

			Poi poi = new Poi("", PoiCatalog.getInstance().waypointNamed.getId(), location);
			poi.setDetails(navPoint);

			AppContext.getApplication().getScheduler().schedule(poi, AppContext.createDeselectTask());

		}};
	}

	private void buildItems() {
		ObjectList<NavPoint> points = NavPoint.getRegistry();
		ObjectList<NavPoint> items = points;

		actions = new ObjectList<Runnable>();
		for(NavPoint p : items) {
			if (p == Directions.none)
				continue;
			
			addItemWrapper(makeItem(p));
			actions.append(makeAction(p));
		}
	}

	@Override
	public String defaultIconName() {
		return "arrow_g_rr.svg";
	}

}
