/*
 * Shows a selection of POIs in an ExpandableList, one row per POI, optionally sorted by distance
 * from the track view's location. Each row carries a title, icon, hint text and per-item commands,
 * and a background elevation lookup may complete the hint later. The command listener turns the
 * selected row index into a POI through waypoints.getPois(), so refresh always rebuilds the list
 * together with waypoints. In dialog mode, selecting a row only moves the map; otherwise it
 * selects, centers and opens the POI.
 */
package app.ui3;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Comparison;
import app.core.ExecutorId;
import app.core.ImageSpec;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core.ViewOptions;
import app.core2.IconLoader;
import app.elevation.ElevationModels;
import app.geo2.Coordinate;
import app.history.EntryOpener;
import app.icons.TourDownloader;
import app.icons.TourSummaries;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi.PoiSelection;
import app.poi4.PoiManager;
import app.selection.ToggleHolder;
import app.track3.NavTrackPoint;
import app.track4.TrackManagementDialog;
import app.tour2.TrackInfo;
import app.poi2.PoiCatalog;
import app.media.PlatformServices;
import app.fenrito.PoiExportTask;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Phase;
import app.ui.ListItemData;
import app.ui.ExpandableList;
import app.ui.ModalHost;

import java.util.Collection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class WaypointListScreen implements ModalHost {
	public static final Command deleteCommand = new Command(StringTable.deleteButton, Command.ITEM, 2);
	public static final Command detailsCommand = new Command(StringTable.detailsAction, Command.ITEM, 2);
	public static final Command navigateCommand = new Command(StringTable.navigateToPoint, Command.ITEM, 3);
	public static final Command favoriteCommand = new Command(StringTable.addToFavorites, Command.ITEM, 4);
	public static final Command shareCommand = new Command(StringTable.sendTo, Command.ITEM, 5);

	/**
	 * The selection currently shown, which is a sorted copy when a reference position was used.
	 */
	private PoiSelection waypoints;
	/**
	 * True for the dialog form: dismiss2 leaves such a list alone, and selecting a row only moves
	 * the map.
	 */
	private boolean readOnly;
	private ExpandableList list;
	private boolean useLocation;

	static class SortEntry

	{
		public Poi waypoint;
		public int distance;

		public SortEntry(final Poi waypoint, final Coordinate position) {
			this.waypoint = waypoint;
			// Distance divided by ten and rounded, e.g. 1234.6 gives 123, so POIs in the same
			// bucket are ordered by name. Without a position it stays 0 and the sort uses names
			// alone.
			if (position != null)
				distance = (int) (position.distanceTo(waypoint.getLocation().getCoordinate()) / 10.0 + 0.5);
		}
	};

	public WaypointListScreen(final PoiSelection waypoints, final boolean showInDialog, final boolean useLocation) {
		readOnly = showInDialog;
		this.useLocation = useLocation;
		if (showInDialog)
			list = new ExpandableList(StringTable.waypoints, 49) {
				public String defaultIconName() {
					return "pager_waypoint.svg";
				}

				public String getWidgetId() {
					return "waypointswidget";
				}
			};
		else
			list = new ExpandableList(StringTable.waypoints, 1);
		setWaypoints(waypoints);
		setListener();
	}

	/**
	 * Above 1000, shows kilometres with two decimals: e.g. 1234 gives round(123.4) = 123, then
	 * 1.23km. At 1000 and below it shows whole metres.
	 */
	private static String formatDistance(final float distance) {
		if (distance > 1000)
			return "" + Math.round(distance * 100 / 1000) / 100.0F + "km";
		return "" + (int) distance + "m";
	}

	private ListItemData createItem(final Poi wpt, final boolean selected, final Coordinate refPos) {
		ListItemData li;
		if (wpt instanceof PoiCluster) {
			MapObject cluster = (PoiCluster) wpt;
			li = new ListItemData(wpt.getTitle(), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "wp_list.svg"), cluster.getChildCount() + " " + StringTable.waypoints, -1, false, true);
		} else {
			String poiRes = wpt.getDisplayName();
			if (poiRes == null)
				poiRes = "poi_wp.svg";
			ImageSpec bounds = IconLoader.theme.boxSmall.withScale(new ImageSpec.Scale(true, true, 10));
			double h = wpt.getLocation().getCoordinate().getAltitude();
			// A non-positive altitude counts as unknown and is looked up in the default elevation
			// model in non-precise mode. Lookup failures leave it unknown.
			if (h <= 0) {
				try {
					h = ElevationModels.getDefault().getElevationWithMode(wpt.getLocation().getCoordinate(), false);
				} catch (final Exception ex) {
				}
			}
			final String computeDist = refPos != null ? " | " + formatDistance((int) refPos.distanceTo(wpt.getLocation().getCoordinate())) : "";
			final String hReplacementText = "";
			final String subtitle = wpt.getSubtitle();
			String text;
			boolean computeH = true;
			// Track data and track points get their own text without distance or elevation, and
			// they skip the background lookup.
			if (wpt.getData() instanceof TrackInfo) {
				TrackInfo track = (TrackInfo) wpt.getData();
				text = subtitle + " | " + TourSummaries.formatSummary(track);
				computeH = false;
			} else if (wpt instanceof NavTrackPoint) {
				NavTrackPoint ntp = (NavTrackPoint) wpt;
				text = ntp.getDisplayName2();
				computeH = false;
			} else {
				final String hText = h > 0 ? " | " + (int) h + "m" : hReplacementText;
				text = subtitle + computeDist + hText;
			}
			li = new ListItemData(wpt.getTitle(), IconLoader.loadIcon(bounds, selected ? BackgroundStyle.PRESET_EMPTY_BLUE_SELECTED : BackgroundStyle.PRESET_EMPTY_BLUE, poiRes), text, -1, false, true);
			final ListItemData itemRes = li;
			// Only rows of other POIs whose elevation is still unknown get the precise lookup on
			// the background executor.
			if (computeH && h <= 0) {
				final String distRes = computeDist;
				// The precise elevation lookup runs in the background and updates the hint afterwards
				TaskExecutor.runOn(new Task() {
					double h = 0;

					public void onInit() {
						h = ElevationModels.getDefault().getElevationWithMode(wpt.getLocation().getCoordinate(), true);
					}

					public void onComplete() {
						// The hint is replaced only if the lookup raised no error, and the row is
						// written back at the index the item holds.
						if (error == null) {
							String hText = h > 0 ? " | " + (int) h + "m" : "";
							itemRes.hint = subtitle + distRes + hText;
							list.setItem(itemRes.getIndex(), itemRes);
						}
					}
				}, ExecutorId.BACKGROUND);
			}
		}
		// The navigate command is offered only while a navigation app is present.
		if (PlatformServices.getInstance().getNavigationApp() != null)
			li.icons = new Command[] {detailsCommand, deleteCommand, navigateCommand, favoriteCommand, shareCommand};
		else
			li.icons = new Command[] {detailsCommand, deleteCommand, favoriteCommand, shareCommand};
		return li;
	}

	private void deletePoi(final Poi wpt) {
		// Clusters need a confirmation showing their child count, while other POIs are queued for
		// deletion at once; both pass a deselect task.
		if (wpt.getType() == MapObject.FeatureType.CLUSTER) {
			AppActions.showPrompt(StringTable.question, TextUtils2.fillTemplate(StringTable.deletePoiWarning, new String[] {String.valueOf(wpt.getChildCount())}), new CommandListener() {
				public void commandAction(final Command c, final Displayable d) {
					if (c == AppActions.cmdConfirm)
						PoiManager.getInstance().queueDeletePoi(wpt, AppContext.createDeselectTask());
				}
			});
		} else
			PoiManager.getInstance().queueDeletePoi(wpt, AppContext.createDeselectTask());
	}

	private void refresh(final PoiSelection poiData, final Coordinate refPos) {
		// Without a reference position, the given selection is shown in its own order; a null
		// selection gives an empty list.
		waypoints = refPos != null ? sortWaypoints(poiData, refPos) : poiData;
		list.clearItems();
		if (waypoints != null) {
			// The selected row is found by identity with the selection's selected POI.
			for (Poi wpt : waypoints.getPois())
				list.addItem(createItem(wpt, waypoints.getSelected() == wpt, refPos));
		}
	}

	private void selectWaypoint(final Poi wpt) {
		if (waypoints == null)
			return;
		// Picking the already selected POI does nothing. Otherwise the map centers on it and the
		// list is rebuilt, re-reading the location and re-sorting.
		if (wpt != waypoints.getSelected()) {
			AppContext.getApplication().getTrackView().setCenter(wpt);
			waypoints.withSelected(wpt);
			setWaypoints(waypoints);
		}
	}

	private void setListener() {
		list.setCommandListener(new CommandListener() {
			public void commandAction(final Command item, final Displayable src) {
				int i = list.getSelectedIndex();
				if (i >= 0) {
					// The row index is used directly as a position in the selection, which holds
					// because refresh adds rows in selection order.
					Poi wpt = (Poi) waypoints.getPois().elementAt(i);
					// Explicit commands are checked first; anything else counts as selecting the
					// row itself.
					if (item == detailsCommand) {
						if (wpt.getType() == MapObject.FeatureType.CLUSTER)
							loadPois((PoiCluster) wpt);
						else
							TrackManagementDialog.saveTrack(null, AppContext.createRepaintTask(), wpt);
					} else if (item == deleteCommand) {
						// Only POIs whose isVisible is false are deleted. For the others a notice
						// is logged, worded differently for track points.
						if (!wpt.isVisible())
							deletePoi(wpt);
						else
							AppLog.logNotice(wpt instanceof NavTrackPoint ? StringTable.err0183WaypointTrack : StringTable.err0182WaypointSource);
					} else if (item == favoriteCommand)
						new EntryOpener(AppContext.getApplication().getBookmarks()).openPlace(wpt);
					else if (item == navigateCommand)
						AppActions.openNavigation(null, wpt.getLocation().getCoordinate());
					else if (item == shareCommand)
						new PoiExportTask().export(AppContext.getApplication(), wpt);
					else if (readOnly)
						dispatchEvent(wpt.getLocation().getCoordinate());
					else if (wpt.getType() == MapObject.FeatureType.CLUSTER)
						loadPois((PoiCluster) wpt);
					else {
						selectWaypoint(wpt);
						// handlePoi gets the first chance. Then a camera-category POI with a
						// non-empty URL opens that URL, and anything else opens the track dialog.
						if (!handlePoi(wpt)) {
							if (wpt.getCategory() == PoiCatalog.getInstance().camera.getId() && wpt.getUrl() != null && wpt.getUrl().length() > 0)
								AppContext.getApplication().getMidlet().openUrl(wpt.getUrl());
							else
								TrackManagementDialog.saveTrack(null, AppContext.createRepaintTask(), wpt);
						}
					}
				}
			}
		});
	}

	private void loadPois(final PoiCluster wpt) {
		// The list is dismissed and a ticker shown while the cluster's child POIs load on the
		// default executor. onComplete clears the ticker and passes the POIs to the map controller
		// as a new style.
		dismiss2();
		AppController.setTicker(true, "Lade Pois...");
		final ObjectList loaded = new ObjectList();
		TaskExecutor.runDefault(new Task() {
			public void onInit() {
				loaded.addAll(wpt.getChildPois(50));
			}

			public void onComplete() {
				AppController.setTicker(false, "");
				AppContext.getApplication().getMapController().setStyle(new ToggleHolder(PoiSelection.ofIterable(loaded)));
			}
		});
	}

	private PoiSelection sortWaypoints(final PoiSelection waypoints, final Coordinate refPos) {
		if (waypoints == null)
			return null;
		Collection<Poi> col = waypoints.getPois();
		final ObjectList li = new ObjectList();
		for (Poi elem : col) {
			li.append(new SortEntry(elem, refPos));
		}
		// Orders by bucketed distance, then by name.
		li.sort(new Comparison() {
			public int compare(final Object o1, final Object o2) {
				SortEntry l1 = (SortEntry) o1;
				SortEntry l2 = (SortEntry) o2;
				int res = l1.distance - l2.distance;
				if (res != 0)
					return res;
				return l1.waypoint.getName().toString().compareTo(l2.waypoint.getName().toString());
			}
		});
		final ObjectList coll = new ObjectList();
		for (SortEntry elem2 : (ObjectList<SortEntry>) li) {
			coll.append(elem2.waypoint);
		}
		final PoiSelection sorted = PoiSelection.ofIterable(coll);
		// The previously selected POI carries over to the new sorted selection.
		if (waypoints.getSelected() != null)
			sorted.withSelected(waypoints.getSelected());
		return sorted;
	}

	public void dismiss2() {
		if (!readOnly)
			if (list != null)
				list.dismiss2();

	}

	/**
	 * Outside dialog mode, the list is shown over the controller's current screen, with its height
	 * set to 250 dp in pixels; slot and opts are used only then.
	 */
	public void showOver(final Displayable parent, final int slot, final ViewOptions opts) {
		// In a dialog the list is a widget, so it is shown modally as a widget instead of over the
		// current screen.
		if (readOnly)
			AppController.showWidgetModal(list);
		else
			list.showOver(AppController.getInstance().currentScreen, slot, opts.setHeight(MIDlet.dpToPx(250)));
	}

	public void setWaypoints(final PoiSelection waypoints) {
		// The location is read only when the screen was built with useLocation; otherwise the
		// order is left as given.
		Coordinate refPos = useLocation ? AppContext.getApplication().getTrackView().getLocation() : null;
		refresh(waypoints, refPos);
	}

	/**
	 * Re-sorts the current selection by the new position. A null position keeps its order and
	 * drops the distance text.
	 */
	public void updateDistances(final Coordinate refPos) {
		refresh(waypoints, refPos);
	}

	public PoiSelection getWaypoints() {
		return waypoints;
	}

	public Poi getSelected() {
		return waypoints.getSelected();
	}

	/**
	 * Overridable hook for dialog-mode selection that moves the track view to the position.
	 */
	protected void dispatchEvent(final Coordinate pos) {
		AppContext.getApplication().getTrackView().moveTo(Phase.SIXTH, pos);
	}

	public boolean isListShown() {
		return list != null && list.isShown();
	}

	/**
	 * Returns true when the POI carries track data and a download prompt was shown, so the caller
	 * skips its other actions.
	 */
	public boolean handlePoi(final Poi wpt) {
		if (wpt.getData() instanceof TrackInfo) {
			TourDownloader.instance.promptDownload((TrackInfo) wpt.getData(), true);
			return true;
		}
		return false;
	}
}
