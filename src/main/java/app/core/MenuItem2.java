/*
 * Builds a fixed tree of menu entries once, in the static initializer, when the class loads. Each
 * entry carries a numeric id, an optional parent, a name and description read from StringTable, an
 * icon file name and a selectable flag. Entries built through withMenuKey also carry a menu key
 * URL. Entries with a null parent act as group heads, and MENU_ROOTS lists several of them in
 * display order. Callers walk upward with getParentOrRoot and turn entries into LCDUI commands
 * with toListItem. They derive numbered sibling entries at run time with createChild and restart
 * that numbering with resetChildCounter.
 */
package app.core;

import app.io.ServerUrls;
import javax.microedition.lcdui.Command;
import shared.onyx.lang.StringTable;

public class MenuItem2 implements Named {
	/**
	 * ROOT has no parent and is what getParentOrRoot returns for every parentless entry, including
	 * ROOT itself and group heads such as WAYPOINTS.
	 */
	public static MenuItem2 ROOT;
	public static MenuItem2 WHISTLE;
	public static MenuItem2 SHOW_MAP;
	public static MenuItem2 HIDE_MAP;
	public static MenuItem2 GPS;
	public static MenuItem2 HELP;
	public static MenuItem2 PROPERTIES;
	public static MenuItem2 EXIT;
	public static MenuItem2 DOWNLOAD;

	/**
	 * Group heads from here on are created with a null parent rather than ROOT, using ids in steps
	 * of 1000. Their children take larger ids that follow the head's, e.g. WAYPOINTS is 1000 with
	 * children 1100 to 1400.
	 */
	public static MenuItem2 WAYPOINTS;
	public static MenuItem2 ADD_WAYPOINT;
	public static MenuItem2 WAYPOINT_LIST;
	public static MenuItem2 SET_TARGET;
	public static MenuItem2 REMOVE_TARGET;

	public static MenuItem2 TRACKS;
	public static MenuItem2 RECORD_TRACK;
	public static MenuItem2 EDIT_TRACK;
	public static MenuItem2 EDIT_TRACK_DETAILS;
	public static MenuItem2 SHOW_TRACK;
	public static MenuItem2 OPEN_FILE;
	public static MenuItem2 CLOSE_TRACK;
	public static MenuItem2 TRACK_INFO;
	public static MenuItem2 TRACK_STATISTICS;
	/**
	 * Entries from DISTANCE_START to OPEN_TRACK_LAST use ids between 2810 and 2910 with gaps of 5
	 * to 20. Because of this, createChild numbering on them reaches the next entry's id far sooner
	 * than on the entries spaced by 100.
	 */
	public static MenuItem2 DISTANCE_START;
	public static MenuItem2 NMS_SEND;
	public static MenuItem2 NMS_SEND_ALT;
	public static MenuItem2 ADD_WAYPOINT_TRACK;
	public static MenuItem2 OPEN_TRACK;
	public static MenuItem2 OPEN_TRACK_ALT;
	public static MenuItem2 OPEN_TRACK_ALT2;
	public static MenuItem2 OPEN_TRACK_ALT3;
	public static MenuItem2 OPEN_TRACK_ALT4;
	public static MenuItem2 TRACK_ICON;
	public static MenuItem2 OPEN_TRACK_LAST;

	public static MenuItem2 NAVIGATE_TO_COORDINATE;

	public static MenuItem2 SEARCH;
	public static MenuItem2 LOCAL_SEARCH;
	public static MenuItem2 TRACK_SEARCH;
	public static MenuItem2 SEARCH_RESULTS;
	public static MenuItem2 HISTORY;
	public static MenuItem2 DIRECTORY;

	public static MenuItem2 VIEW_3D;
	public static MenuItem2 BERG_3D;
	public static MenuItem2 ANGLE_3D;
	public static MenuItem2 SUN_3D;
	public static MenuItem2 BINOCULARS_3D;
	public static MenuItem2 ZOOM_NORMAL;
	public static MenuItem2 ZOOM_DETAIL;

	public static MenuItem2 MAP_3D;
	public static MenuItem2 VECTOR_MAP;
	public static MenuItem2 VECTOR_2;
	public static MenuItem2 VECTOR_3;
	public static MenuItem2 VECTOR_4;

	public static MenuItem2 MAP_2D;
	public static MenuItem2 MAP_2D_VIEW;
	public static MenuItem2 MAP_3D_VIEW;
	public static MenuItem2 VECTOR_MAP_VIEW;
	public static MenuItem2 OPEN_MAP1;
	public static MenuItem2 OPEN_MAP2;
	public static MenuItem2 OPEN_MAP3;

	public static MenuItem2 DOWNLOAD_MENU;
	public static MenuItem2 MAP_MENU1;
	public static MenuItem2 MAP_MENU2;
	public static MenuItem2 CLOSE_MAP_MENU;
	public static MenuItem2 MAP_MENU3;
	public static MenuItem2 WAYPOINT_MENU;
	public static MenuItem2 DOWNLOAD_MENU2;

	public static MenuItem2 NMS;
	public static MenuItem2 NMS_SEND_MENU;
	public static MenuItem2 FILE_MENU;
	public static MenuItem2 NMS_SOS;
	public static MenuItem2 DOWNLOAD_NMS;

	public static MenuItem2 PROPERTIES_MENU;
	public static MenuItem2 LICENSE;
	public static MenuItem2 USER;
	public static MenuItem2 MAP_SETTINGS;
	public static MenuItem2 TRACK_SETTINGS;
	public static MenuItem2 WAYPOINT_SETTINGS;
	public static MenuItem2 GPS_SETTINGS;
	public static MenuItem2 SETTINGS_3D;
	public static MenuItem2 DIRECTORY_SETTINGS;
	public static MenuItem2 NMS_SETTINGS;
	public static MenuItem2 SOUND;
	public static MenuItem2 DISPLAY;
	public static MenuItem2 STATUS_SETTINGS;

	/**
	 * Filled at the end of the static block with six of the parentless entries in a fixed order.
	 * NAVIGATE_TO_COORDINATE, VIEW_3D, MAP_3D, MAP_2D and PROPERTIES_MENU are not in it.
	 */
	public static MenuItem2[] MENU_ROOTS;

	/**
	 * Null marks ROOT or a group head; createChild copies this reference into every entry it
	 * derives.
	 */
	private final MenuItem2 parent;
	/**
	 * Distinct among the static entries; entries from createChild take the values just above their
	 * prototype's id.
	 */
	private final int id;
	private final String name;
	private final String icon;
	private final String description;
	/**
	 * Not final because withMenuKey sets it after construction. It stays null for entries never
	 * passed through withMenuKey, and createChild copies whatever value it holds.
	 */
	private String menuKey;
	private String shortName;
	private final boolean selectable;
	/**
	 * Counter for this entry's createChild calls; it starts at 0, so the first derived entry gets
	 * id + 1.
	 */
	private int childCounter;

	static {
		// Order matters: a parent must already be assigned before its children are built, or the
		// child would store null and be treated as a group head. Names and descriptions are read
		// from StringTable once, here at class initialization. Menu keys are also built here
		// through ServerUrls, so that singleton must be usable when this class first loads.
		ROOT = new MenuItem2( null, 100, StringTable.miscCommands, "", "", null, false );
		WHISTLE = new MenuItem2( ROOT, 200, StringTable.whistleDetection, "whistle.svg", StringTable.whistleDetectionDesc, null, true );
		// Menu 300 gehört SHOW_MAP
		SHOW_MAP = new MenuItem2( ROOT, 300, StringTable.mapsAndMore, "map.svg", StringTable.mapsAndMoreDesc, null, true ).withMenuKey();
		// Menu 400 gehört HIDE_MAP
		HIDE_MAP = new MenuItem2( ROOT, 400, StringTable.rasterOverlayToggle, "close_map.svg", StringTable.rasterOverlayDesc, null, true ).withMenuKey();
		// withMenuKey returns the same entry, so chaining it onto the constructor stores the entry
		// with its menu key already set.
		GPS = new MenuItem2( ROOT, 600, StringTable.gpsCategory, "gps.svg", StringTable.gpsOnOffCategoryDesc, null, true ).withMenuKey();
		HELP = new MenuItem2( ROOT, 700, StringTable.help, "help.svg", StringTable.helpConnectPc, null, true ).withMenuKey();
		PROPERTIES = new MenuItem2( ROOT, 800, StringTable.settings, "prop.svg", StringTable.settingsLicenseEntry, null, true ).withMenuKey();
		EXIT = new MenuItem2( ROOT, 900, StringTable.exit, "exit.svg", StringTable.exitAppTitle, null, true ).withMenuKey();
		DOWNLOAD = new MenuItem2( ROOT, 950, StringTable.reset, "download.svg", StringTable.reset, null, true ).withMenuKey();
		WAYPOINTS = new MenuItem2( null, 1000, StringTable.waypointCommands, "wp.svg", StringTable.waypointOperations, null, false );
		ADD_WAYPOINT = new MenuItem2( WAYPOINTS, 1100, StringTable.addWaypoint, "add_wp.svg", StringTable.addWaypointDesc, null, true );
		// WAYPOINT_LIST is not selectable although it gets a menu key, unlike its siblings.
		WAYPOINT_LIST = new MenuItem2( WAYPOINTS, 1200, StringTable.waypoints, "wp_list.svg", StringTable.showWaypointList, null, false ).withMenuKey();
		SET_TARGET = new MenuItem2( WAYPOINTS, 1300, StringTable.setTargetPoint, "zielpunkt_set.svg", StringTable.setTargetPointDesc, null, true ).withMenuKey();
		REMOVE_TARGET= new MenuItem2( WAYPOINTS, 1400, StringTable.deleteTargetPoint, "zielpunkt_remove.svg", StringTable.deleteTargetPointDesc, null, true ).withMenuKey();
		TRACKS = new MenuItem2( null, 2000, StringTable.trackCommands, "track.svg", StringTable.trackOperationsMenu, null, false );
		RECORD_TRACK = new MenuItem2( TRACKS, 2100, StringTable.recordTrack, "record_track.svg", StringTable.recordTrackDesc, null, true ).withMenuKey();
		EDIT_TRACK = new MenuItem2( TRACKS, 2200, StringTable.trackDrawEdit, "edit_track.svg", StringTable.trackDrawDesc, null, true ).withMenuKey();
		EDIT_TRACK_DETAILS = new MenuItem2( TRACKS, 2300, StringTable.editTrack, "edit_track.svg", StringTable.editTrackDesc, null, true ).withMenuKey();
		SHOW_TRACK = new MenuItem2( TRACKS, 2400, StringTable.openTrack, "track.svg", StringTable.openTrackDesc, null, true ).withMenuKey();
		OPEN_FILE = new MenuItem2( TRACKS, 2450, StringTable.trainingDiary, "file.svg", StringTable.trainingDiaryDesc, null, true ).withMenuKey();
		CLOSE_TRACK = new MenuItem2( TRACKS, 2500, StringTable.closeTrackMenu, "close_track.svg", StringTable.closeTrackDesc, null, true ).withMenuKey();
		TRACK_INFO = new MenuItem2( TRACKS, 2600, StringTable.overlays, "info_track.svg", StringTable.overlaysDesc, null, true );
		TRACK_STATISTICS = new MenuItem2( TRACKS, 2700, StringTable.trackOperations, "info_track.svg", StringTable.trackOperationsDesc, null, true );
		DISTANCE_START = new MenuItem2( TRACKS, 2810, StringTable.navigateToStart, "statistic_distance_start.svg", StringTable.navigateToStartDesc, null, true );
		NMS_SEND = new MenuItem2( TRACKS, 2820, StringTable.sendShort, "nms_send.svg", StringTable.sendShort, null, true );
		NMS_SEND_ALT = new MenuItem2( TRACKS, 2830, StringTable.sendTo, "nms_send.svg", StringTable.sendViaEmailApps, null, true );
		ADD_WAYPOINT_TRACK = new MenuItem2( TRACKS, 2840, StringTable.addToFavorites, "add_wp.svg", StringTable.addToFavorites, null, true );
		OPEN_TRACK = new MenuItem2( TRACKS, 2850, StringTable.reverseTrackDirection, "open_track.svg", StringTable.reverseTrackDirection, null, true );
		OPEN_TRACK_ALT = new MenuItem2( TRACKS, 2855, StringTable.addTrackToActive, "open_track.svg", StringTable.addTrackToActive, null, true );
		OPEN_TRACK_ALT2 = new MenuItem2( TRACKS, 2860, StringTable.saveAsGpx, "open_track.svg", StringTable.saveAsGpx, null, true );
		OPEN_TRACK_ALT3 = new MenuItem2( TRACKS, 2870, StringTable.resumeTrack, "open_track.svg", StringTable.resumeTrack, null, true );
		OPEN_TRACK_ALT4 = new MenuItem2( TRACKS, 2890, StringTable.adjustWithSrtm, "open_track.svg", StringTable.adjustWithSrtm, null, true );
		TRACK_ICON = new MenuItem2( TRACKS, 2900, StringTable.trackName, "track.svg", StringTable.trackName, null, true );
		OPEN_TRACK_LAST = new MenuItem2( TRACKS, 2910, StringTable.changeActivity, "open_track.svg", StringTable.changeActivityDesc, null, true );
		// NAVIGATE_TO_COORDINATE is the only parentless entry built as selectable; every group
		// head here passes false.
		NAVIGATE_TO_COORDINATE = new MenuItem2( null, 3000, StringTable.navigateToCoordinate, "zielpunkt_set.svg", StringTable.navigateToCoordinateDesc, null, true ).withMenuKey();
		SEARCH = new MenuItem2( null, 4000, StringTable.searchCommands, "lsearch.svg", "", null, false );
		LOCAL_SEARCH = new MenuItem2( SEARCH, 4100, StringTable.placeSearch, "lsearch.svg", StringTable.placeSearchDesc, null, true ).withMenuKey();
		TRACK_SEARCH = new MenuItem2( SEARCH, 4200, StringTable.tourSearch, "tsearch.svg", StringTable.tourSearchDesc, null, true ).withMenuKey();
		SEARCH_RESULTS = new MenuItem2( SEARCH, 4300, StringTable.searchResult, "search_res.svg", StringTable.lastSearchResultShown, null, true ).withMenuKey();
		HISTORY = new MenuItem2( SEARCH, 4400, StringTable.history, "history.svg", StringTable.historyDesc, null, true ).withMenuKey();
		DIRECTORY = new MenuItem2( SEARCH, 4500, StringTable.favorites, "directory.svg", StringTable.yourFavorites, null, true ).withMenuKey();
		VIEW_3D = new MenuItem2( null, 5000, StringTable.threeDCommands, "d_3d.svg", "", null, false );
		BERG_3D = new MenuItem2( VIEW_3D, 5100, StringTable.normal, "berg_3d.svg", StringTable.standard3DStyle, null, true );
		ANGLE_3D = new MenuItem2( VIEW_3D, 5200, StringTable.slopes, "angle.svg", StringTable.slopesColored, null, true );
		SUN_3D = new MenuItem2( VIEW_3D, 5300, StringTable.shadow, "sun.svg", StringTable.realtimeShadow, null, true );
		BINOCULARS_3D = new MenuItem2( VIEW_3D, 5400, StringTable.peakFinder, "binoculars.svg", StringTable.peakFinderDesc, null, true );
		// Both zoom entries use StringTable.zoom as their description and build their names by
		// appending a fixed English word to it.
		ZOOM_NORMAL = new MenuItem2( VIEW_3D, 5500, StringTable.zoom + " Normal", "zoom.svg", StringTable.zoom, null, true );
		ZOOM_DETAIL = new MenuItem2( VIEW_3D, 5600, StringTable.zoom + " Detail", "zoom.svg", StringTable.zoom, null, true );
		MAP_3D = new MenuItem2( null, 6000, StringTable.vectorCommands, "d_3d.svg", "", null, false );
		VECTOR_MAP = new MenuItem2( MAP_3D, 6100, StringTable.normalStyle, "vec.svg", StringTable.standardMapStyle, null, true );
		VECTOR_2 = new MenuItem2( MAP_3D, 6200, StringTable.hikingTrails, "vec.svg", StringTable.hikingTrailsColored, null, true );
		VECTOR_3 = new MenuItem2( MAP_3D, 6300, StringTable.footCycleTrails, "vec.svg", StringTable.footCycleTrailsColored, null, true );
		VECTOR_4 = new MenuItem2( MAP_3D, 6400, StringTable.osma, "vec.svg", StringTable.osmaStyle, null, true );
		MAP_2D = new MenuItem2( null, 7000, StringTable.mapsListLabel, "map.svg", "", null, false );
		MAP_2D_VIEW = new MenuItem2( MAP_2D, 7100, StringTable.view2D, "d_2d.svg", StringTable.standardMapStyle, null, true );
		MAP_3D_VIEW = new MenuItem2( MAP_2D, 7200, StringTable.view3D, "d_3d.svg", StringTable.hikingTrailsColored, null, true );
		VECTOR_MAP_VIEW = new MenuItem2( MAP_2D, 7300, StringTable.streetView, "vec.svg", StringTable.footCycleTrailsColored, null, true );
		OPEN_MAP1 = new MenuItem2( MAP_2D, 7400, StringTable.quickOpenMap1, "open_map1.svg", StringTable.quickOpenMap1, null, true );
		OPEN_MAP2 = new MenuItem2( MAP_2D, 7500, StringTable.quickOpenMap2, "open_map2.svg", StringTable.quickOpenMap2, null, true );
		OPEN_MAP3 = new MenuItem2( MAP_2D, 7600, StringTable.quickOpenMap3, "open_map3.svg", StringTable.quickOpenMap3, null, true );
		DOWNLOAD_MENU = new MenuItem2( null, 8000, StringTable.downloadMapsPois, "download.svg", "", null, false );
		MAP_MENU1 = new MenuItem2( DOWNLOAD_MENU, 8050, StringTable.saveMapTotal, "map.svg", StringTable.pointNewFindInMore, null, true ).withMenuKey();
		MAP_MENU2 = new MenuItem2( DOWNLOAD_MENU, 8200, StringTable.saveMapArea, "map.svg", StringTable.saveMapAreaDesc, null, true ).withMenuKey();
		CLOSE_MAP_MENU = new MenuItem2( DOWNLOAD_MENU, 8300, StringTable.deleteMapArea, "close_map.svg", StringTable.deleteMapAreaDesc, null, true ).withMenuKey();
		MAP_MENU3 = new MenuItem2( DOWNLOAD_MENU, 8400, StringTable.saveMapTrack, "map.svg", StringTable.saveMapTrackDesc, null, true ).withMenuKey();
		WAYPOINT_MENU = new MenuItem2( DOWNLOAD_MENU, 8500, StringTable.saveLocationData, "wp.svg", StringTable.saveLocationDataDesc, null, true ).withMenuKey();
		DOWNLOAD_MENU2 = new MenuItem2( DOWNLOAD_MENU, 8600, StringTable.incompleteDownloads, "download.svg", StringTable.searchIncomplete, null, true ).withMenuKey();
		// NMS and PROPERTIES_MENU use literal names, so their names do not come from StringTable.
		NMS = new MenuItem2( null, 9000, "NMS", "nms_send.svg", "", null, false );
		NMS_SEND_MENU = new MenuItem2( NMS, 9100, StringTable.sendPosition, "nms_send.svg", StringTable.sendPositionDesc, null, true ).withMenuKey();
		FILE_MENU = new MenuItem2( NMS, 9200, StringTable.nmsManagement, "file.svg", StringTable.nmsAndTemplates, null, true ).withMenuKey();
		NMS_SOS = new MenuItem2( NMS, 9300, StringTable.createHelpCall, "nms_sos.svg", StringTable.createHelpCallDesc, null, true ).withMenuKey();
		DOWNLOAD_NMS = new MenuItem2( NMS, 9400, StringTable.nmsInstallation, "download.svg", StringTable.nmsInstallationNeeded, null, true ).withMenuKey();
		PROPERTIES_MENU = new MenuItem2( null, 10000, "Properties", "nms_send.svg", "", null, false );
		LICENSE = new MenuItem2( PROPERTIES_MENU, 10100, StringTable.licenses, "lic.svg", StringTable.licensesInfoEnter, null, true ).withMenuKey();
		USER = new MenuItem2( PROPERTIES_MENU, 10200, StringTable.myAccount, "user.svg", StringTable.loginSync, null, true ).withMenuKey();
		MAP_SETTINGS = new MenuItem2( PROPERTIES_MENU, 10300, StringTable.maps, "map.svg", StringTable.displayDirectionCategories, null, true ).withMenuKey();
		TRACK_SETTINGS = new MenuItem2( PROPERTIES_MENU, 10400, StringTable.track, "track.svg", StringTable.displayDistanceCategories, null, true ).withMenuKey();
		WAYPOINT_SETTINGS = new MenuItem2( PROPERTIES_MENU, 10500, StringTable.waypoints, "wp.svg", StringTable.searchRadiusCategories, null, true ).withMenuKey();
		GPS_SETTINGS = new MenuItem2( PROPERTIES_MENU, 10600, StringTable.gps, "gps.svg", StringTable.gpsSourceCategories, null, true ).withMenuKey();
		SETTINGS_3D = new MenuItem2( PROPERTIES_MENU, 10700, "3D", "d_3dsettings.svg", StringTable.threeDCategories, null, true ).withMenuKey();
		DIRECTORY_SETTINGS = new MenuItem2( PROPERTIES_MENU, 10800, StringTable.garlenixStorageHardware, "directory.svg", StringTable.workDirectoryPath, null, true ).withMenuKey();
		NMS_SETTINGS = new MenuItem2( PROPERTIES_MENU, 10900, StringTable.communication, "nms.svg", StringTable.navigationMessagesCategories, null, true ).withMenuKey();
		SOUND = new MenuItem2( PROPERTIES_MENU, 11000, StringTable.sounds, "sound.svg", StringTable.soundsCategories, null, true ).withMenuKey();
		DISPLAY = new MenuItem2( PROPERTIES_MENU, 11100, StringTable.display, "display.svg", StringTable.displayCategories, null, true ).withMenuKey();
		STATUS_SETTINGS = new MenuItem2( PROPERTIES_MENU, 11200, StringTable.statistics, "statsettings.svg", StringTable.personalDataCategories, null, true ).withMenuKey();
		MENU_ROOTS = new MenuItem2[] {
				SEARCH,
				TRACKS,
				WAYPOINTS,
				DOWNLOAD_MENU,
				NMS,
				ROOT
		};
	}

	/**
	 * Private, so the only entries are the static ones and those made by createChild. Every call
	 * in this class passes null for menuKey, and withMenuKey sets a key afterwards where one is
	 * needed.
	 */
	private MenuItem2( MenuItem2 parent, int id, String name, String icon, String description, String menuKey, boolean selectable ) {
		this.parent = parent;
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.description = description;
		this.menuKey = menuKey;
		this.selectable = selectable;
	}

	/**
	 * Keeps ASCII letters and digits and collapses each run of any other characters, non-ASCII
	 * letters included, into a single underscore. Leading and trailing runs therefore also leave
	 * one underscore. lastWasAppended is true exactly when the last character written was that
	 * underscore. Example: "Maps & more" writes M,a,p,s; the space writes _ and sets the flag; &
	 * and the second space are dropped; then m,o,r,e follow, giving "Maps_more".
	 */
	private static String sanitize( String value ) {
		StringBuilder sb = new StringBuilder();
		int len = value.length();
		boolean lastWasAppended = false;
		for( int ii = 0; ii < len; ii++ ) {
			char c = value.charAt( ii );
			if( ( 'A' <= c && c <= 'Z' )
			    || ( 'a' <= c && c <= 'z' )
			    || ( '0' <= c && c <= '9' ) ) {
				sb.append( c );
				lastWasAppended = false;
			} else if( !lastWasAppended ) {
				sb.append( "_" );
				lastWasAppended = true;
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the key as a path to ServerUrls.wikiRoot and returns the string that the shared
	 * ServerUrls instance's buildUrl makes from it.
	 */
	private static String localize( String key ) {
		return ServerUrls.getInstance().buildUrl( ServerUrls.wikiRoot.appendPath( key ) );
	}

	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Makes a new selectable entry that takes this entry's parent, so it sits beside this entry in
	 * the tree rather than under it. It also copies this entry's icon and current menu key and
	 * uses the given name and description. Its id is this id plus the incremented counter.
	 * Example: on SET_TARGET (1300, parent WAYPOINTS), the first call gives 1301 and the second
	 * 1302. After resetChildCounter the next call gives 1301 again, and the 100th call since a
	 * reset gives 1400, REMOVE_TARGET's id.
	 */
	public MenuItem2 createChild( String newName, String newDescription ) {
		int cid = ++childCounter;
		return new MenuItem2( parent, id + cid, newName, icon, newDescription, menuKey, true );
	}

	/**
	 * Restarts createChild numbering at id + 1; entries already made keep their ids.
	 */
	public void resetChildCounter() {
		childCounter = 0;
	}

	/**
	 * Derives the key from the current name, so "Maps & more" gets the URL built for
	 * "Menu_Maps_more". It replaces any earlier key and returns this for chaining.
	 */
	public MenuItem2 withMenuKey() {
		menuKey = localize( "Menu_" + sanitize( name ) );
		return this;
	}

	public String getIcon() {
		return icon;
	}

	public String getShortName() {
		return shortName;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getMenuKey() {
		return menuKey;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Walking upward from any entry ends at ROOT, which keeps returning itself. A loop that climbs
	 * the tree must therefore stop on ROOT, not on null.
	 */
	public MenuItem2 getParentOrRoot() {
		if( parent != null ) {
			return parent;
		}
		return ROOT;
	}

	/**
	 * The argument shadows the id field and becomes the Command's priority, not this entry's id.
	 * The label is the entry name and the type is ITEM.
	 */
	public Command toListItem( int id ) {
		return new Command( getName(), Command.ITEM, id );
	}
}
