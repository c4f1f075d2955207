/*
 * Lazily loads and caches the map and atlas descriptors listed in an index file under the map
 * properties directory, through one shared instance. The first call to getMaps or getAtlases
 * triggers the scan, which fills both arrays at once. getAtlases also appends maps found in the
 * local 512x512 maps folder, and that folder is rescanned on every call. reset drops the shared
 * instance, so the next getInstance starts with empty caches.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ObjectList;
import app.io.FileJob;
import app.io.FileList;
import app.io.MapResourceCache;
import mapsource.GarlenixType;
import mapsource.MapSource;
import fendelor.apps.common.AppContext;
import java.util.Vector;

/**
 * Internal service that locates, loads and holds map descriptor objects.
 */
public class MapDescriptors {
	
	private MapDescriptor2[] atlases;
	private MapDescriptor2[] maps;

	public MapDescriptors() {
	}
		
	private static MapDescriptors instance;
	
	private void loadAll() throws Exception {
		String dir = MapResourceCache.getInstance().getPropertiesPath(true);
		scanFiles(dir);
	}
	
	public static MapDescriptors getInstance() {
		if (instance==null) {
			try {
				// The constructor does no loading; files are read only on first access.
				instance = new MapDescriptors();
			} catch (Exception e) {
				AppLog.logErrorTrace("Creating NetMapDescriptors()", e);
				throw new RuntimeException("NetMapDescriptors: " + e.getMessage());
			}
		}
		return instance;
	}

	public static void reset() {
		instance = null;
	}
	
	private void scanFiles(String root) throws Exception {
	    // Reads every line of the "@files" index. The first line is skipped, and each remaining
	    // name is appended to root as is, with no separator added.
	    Vector<String> list = FileJob.readLastLines(root+"/"+"@files", -1);
	    int count = list.size();
        ObjectList<MapDescriptor2> atlases = new ObjectList<MapDescriptor2>();
        ObjectList<MapDescriptor2> maps = new ObjectList<MapDescriptor2>();
        // skip first line
	    for (int i = 1; i < count; i++) {
			String fileName = list.elementAt(i);
			String filePath = root+fileName;
			
		    if (fileName.endsWith("map.mf")) {
		    		maps.append(new MapDescriptor(filePath, false, null));
            } else if (fileName.endsWith("atlas.mf")) {
            	OfflineMap atlas = new OfflineMap(filePath);
            	// Atlases are de-duplicated through contains, so index entries equal to each other
            	// yield one atlas; maps are kept exactly as listed.
            	if (!atlases.contains(atlas)) {
            		atlases.append(atlas);
            	}
            }			
		}
	    this.atlases = MapDescriptor2.toArray(atlases);
	    this.maps = MapDescriptor2.toArray(maps);
	}

	public MapDescriptor2[] getAtlases() throws Exception {
		if (atlases==null) {
			loadAll();
		} 
		
		MapDescriptor2[] local = listLocalMaps();
		MapDescriptor2[] copy = MapDescriptor2.concat(atlases, local);
		return copy;
	}

	public MapDescriptor2[] getMaps() throws Exception {
		if (maps==null) {
			loadAll();
		} 
		return this.maps;
	}

	public MapDescriptor2[] listLocalMaps() throws Exception {
	    ObjectList<MapDescriptor2> descriptors = new ObjectList<MapDescriptor2>();
		
		String root = AppContext.getApplication().getDirectory("net/512x512/maps");
		String[] dirnames = new String[]{root};
		// Scans the local 512x512 maps folder; only entries the GarlenixType accepts and that load a
		// map are kept.
		FileList osmlist = new FileList(1, dirnames);
		
		
		GarlenixType ap = new GarlenixType();
		for (int i = 0; i < osmlist.size(); i++) {
			FileList.Entry en = osmlist.entryAt(i);
			if (ap.matches(en.getUrl())) {
				MapSource map = ap.load(en.getUrl());
				// Sources that load without a descriptor are dropped, and an empty folder yields
				// an empty array rather than null.
				if (map!=null && map.getMap()!=null) {
					descriptors.add(map.getMap());
				}
			}
		}

		return descriptors.toArray(new MapDescriptor2[descriptors.size()]);
	}
	
}
