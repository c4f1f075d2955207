/*
 * Serves points from a local SQLite database opened through PoiManager, for text search, box
 * queries and edits. openDatabases opens every other .db file in a directory as a read-only
 * source, and box loads mark each returned point visible or not according to that flag. delete and
 * save change the database, and delete sets the changed flag so the next needsReload call asks for
 * a reload. A text search result is wrapped in PoiCursor, which yields PoiCursorItem objects.
 */
package app.poi4;

import app.db3.SqliteConnectionFactory;
import app.core.AppLog;
import app.core.ObjectList;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.io.FileList;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi.PoiSelection;
import app.poi2.PoiCatalog;
import app.poi3.PoiManager;
import app.poi3.PoiMapper;
import app.poi3.PoiRepository;

import shared.onyx.lang.StringTable;

import java.io.IOException;
import java.sql.SQLException;

import waypoint.ListState;
import waypoint.MapItem;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

/**
 * Provider of the pois stored in a local database.
 */
public class StoredPoiSource extends AreaSource {

	private static String defaultDbName = "storage.db";
	private PoiManager database;
	private boolean readOnly;
	
	public StoredPoiSource(String fileName) {
		this(false, StringTable.myWaypoints, fileName, defaultDbName);
	}
	
	public StoredPoiSource(boolean readOnly, String title, String dir, String fileName) {
		super(title);
		String path = FileJob.joinPath(dir, fileName);
		String codecFilePath = FileJob.stripFileScheme(path);
		this.database = new PoiManager(SqliteConnectionFactory.instance.open(codecFilePath, true));
		// Clustering is switched off only for the default database file.
		this.database.setClustering(!defaultDbName.equals(fileName));
		this.readOnly = readOnly;
	}


	public static ObjectList<StoredPoiSource> openDatabases(String dir) throws Exception {
		ObjectList<StoredPoiSource> set = new ObjectList<>();
		FileList list = new FileList(3, new String[] { dir });
		for (int i = 0; i < list.size(); i++) {
			String fileName = list.entryAt(i).getKey();
			// The default file is skipped here, and a file that fails to open is logged and left
			// out without stopping the scan.
			if(!fileName.endsWith(".db") || fileName.equals(defaultDbName))
				continue;
			try {
				set.append(new StoredPoiSource(true, fileName, dir, fileName));
			} catch (Exception e) {
				AppLog.logErrorLine("Opening DB \""+fileName+"\" failed!");
			}
		}
		return set;
	}



	@Override
	public ListState load(String searchTerm) {
		// The track view's current location is passed to the repository search along with the
		// term.
		Coordinate actCoord = AppContext.getApplication().getTrackView().getLocation();
		ObjectList<MapObject> result = database.getRepository().search(searchTerm, actCoord, 0);
		for (MapObject mapObject : result) {
			if(mapObject instanceof Poi) {
				((Poi)mapObject).setVisible(readOnly);
			}
		}
		return new PoiCursor(result);
	}



	/**
	 * Retrieves the items of the repository within bbox into the selection
	 */
	@Override
	public synchronized void load(BoundingBox bbox, ObjectList<Integer> categories, int clusterLevel, PoiSelection selection) {
		setChanged(false);
		AppHost application = AppContext.getApplication();
		// Without an application or track view the selection is left untouched.
		if(application==null || application.getTrackView()==null)
			return;
		PoiRepository repository = null;
		try {
			repository = database.getRepository();
		} catch (Exception e) {
			AppLog.writeLog(e.getMessage());
		}
	
		if (repository!=null) {
			ObjectList<MapObject> list = repository.query(clusterLevel, bbox, categories);
			for (int j = 0; j<list.size(); j++) {
				// The cast assumes the repository returns only Poi objects for box queries.
				Poi poi = (Poi) list.elementAt(j);
				// Only pois with a name or details are shown.
				if(poi.getName().length()>0 || poi.getDetails()!=null) {
					if (bbox.containsPoint(poi.getLocation().getCoordinate())) {
						poi.setVisible(readOnly);
						selection.add(poi);
					}
				}
			}
		}
	}

	public void close() {
		PoiManager database = this.database;
		if (database!=null) {
			database.close();
		}
	}
	
	/**
	 * Deletes the poi from the DB. If the POI is a cluster with some of it's childs not persistable, the cluster is not deleted.
	 * @param poi the Poi to delete
	 * @return true if deleted, false otherwise. Returns false for pois and clusters' childs that are not persistable
	 */
	public synchronized boolean delete(Poi poi) throws IOException, SQLException {
		// The flag is set before any check, so a reload is requested even when false is returned.
		setChanged(true);
		if(poi instanceof PoiCluster) {
			PoiCluster cluster = (PoiCluster) poi;
			// For a cluster, every child must report isInvisible; one child that does not makes
			// the call return false.
			ObjectList<Poi> childPois = cluster.getChildPois(cluster.getChildCount());
			for (int i = 0; i < childPois.size(); i++) {
				if(!childPois.elementAt(i).isInvisible())
					return false; // do not store whole cluster, if single ones are not persistable
			}
			database.insert(poi);
			return true;
		} else {
			if(poi.isInvisible()) {
				database.insert(poi);
				return true;
			}
		}
		return false;
	}

	public boolean requestUpdateSchema() {
		if(database.hasPendingChanges()) {
			// migrate
			try {
				AppLog.logInfo("Before update schema", 0);
				database.setPoiMapper(new SchemaMigration());
				AppLog.logInfo("After update schema", 0);
			} catch (Exception e) {
				AppLog.logErrorTrace("requestUpdateSchema " + e.getMessage(), e);
			}
			// True whenever changes were pending, even if installing the migration threw.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mapper that moves every category id below the camera id to the waypoint id; both ids are
	 * read when the mapper is created.
	 */
	private static class SchemaMigration implements PoiMapper {
		private int targetCategory = PoiCatalog.getInstance().waypoint.getId();
		private int cameraCategory = PoiCatalog.getInstance().getCameraId();

		@Override
		public MapObject apply(MapObject mapObj) {
			// Every object below the camera category is moved to the waypoint category.
			if(mapObj.getCategory() < cameraCategory)
				mapObj.setCategory(targetCategory);
			return mapObj;
		}
		
	}

	public synchronized void save(Poi poi) throws IOException, SQLException {
		database.getWriter().update(poi);
	}

	
	static class PoiCursor implements ListState {
		private ObjectList<MapObject> items;
		/**
		 * The cursor starts before the first item; next moves forward, previous moves
		 * back.
		 */
		private int index = -1;
		public PoiCursor(ObjectList<MapObject> items) {
			this.items = items;
		}
		@Override
		public boolean hasNext() {
			// Example with 3 items: next yields 0, then 1; previous goes back to 0, where
			// hasPrevious is false. A next past the end returns null and still advances the index.
			return items.size()>index+1;
		}

		@Override
		public boolean hasPrevious() {
			return index>0;
		}

		@Override
		public MapItem next() {
			index++;
			if (index<items.size()) {
				return new PoiCursorItem(items.elementAt(index));
			}
			return null;
		}

		@Override
		public MapItem previous() {
			MapItem item = null;
			if(index>0) {
				index--;
				item = new PoiCursorItem(items.elementAt(index));
			}
			return item;
		}
	}

	static class PoiCursorItem implements MapItem {
		private MapObject item;
		public PoiCursorItem(MapObject item) {
			this.item = item;
		}
		@Override
		public Poi getTrack() {
			if (item instanceof Poi) {
				return (Poi) item;
			} else return null;
		}

		@Override
		public String getIcon() {
			String displayName = item.getDisplayName();
			// Falls back to the name "wp.svg" when the object has no display name.
			return displayName!=null? displayName : "wp.svg";
		}

		@Override
		public Coordinate getLocation() {
			return ((Poi)item).getLocation().getCoordinate();
		}

		@Override
		public String getKey() {
			return item.getTitle();
		}
		
	}

}
