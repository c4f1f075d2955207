package app.poi4;

import java.util.ArrayList;
import java.util.List;

import app.poi.Poi;
import app.poi.PoiSelection;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.TaskExecutor;

import app.io.FileJob;
import app.io.FileList;

import app.track3.PointFilter;
import app.track3.Track;
import app.track3.TrackErrorConfig;

import fendelor.apps.common.AppContext;

/**
 * Handles legacy POI import from old GPS track recordings.
 * Imports POIs from .trk files into the POI database.
 */
public class LegacyPoiImporter {
	
	/**
	 * Imports POIs from legacy track recordings.
	 * Runs on background thread if not already imported.
	 */
	public static void importLegacyPois() {
		try {
			// The flag is read first so a completed import is never repeated; the work runs on the
			// background executor and any failure here is only logged.
			boolean alreadyImported = AppContext.getApplication().getApplicationState().getLegacyPoisAlreadyImportet();
			
			if (!alreadyImported) {
				TaskExecutor.runOn(new Runnable() {
					public void run() {
						importLegacyPoiFiles();
					}
				}, ExecutorId.BACKGROUND);
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("#LegacyPoiImport1", e);
		}
	}

	/**
	 * Imports POI files from .trk recordings and adds them to PoiManager.
	 * @return number of POIs imported
	 */
	public static int importLegacyPoiFiles() {
		int imported = 0;
		
		try {
			AppContext.getApplication().getApplicationState();
			String folder = AppContext.getApplication().getDirectory("pois");
			FileList files = new FileList(3, new String[] { folder });
			PoiSelection poiSelection = new PoiSelection();
			List<FileList.Entry> readEntries = new ArrayList<FileList.Entry>();

			for (int i = 0; i < files.size(); i++) {
				FileList.Entry fileEntry = files.entryAt(i);
				
				// Only .trk files not starting with "_" are read, because each imported file is
				// marked with a leading "_" and so is skipped on later runs.
				if (fileEntry != null 
						&& fileEntry.getKey().toLowerCase().endsWith(".trk") 
						&& !fileEntry.getKey().startsWith("_")) {
					
					String fileUrl = fileEntry.url;
					AppLog.writeLog("#Legacy PoiFile Found: \"" + fileUrl + "\"");
					
					Track track = Track.open(
						TrackErrorConfig.getInstance().createSettings(), fileUrl);
					// Points are collected into one shared selection across all files, so POIs
					// from every track are added in a single pass below.
					track.collectPointsFiltered(poiSelection, PointFilter.DENY, null);
					
					readEntries.add(fileEntry);
				}
			}
			
			// Import found POIs into POI manager
			for (Poi poi : poiSelection.getPois()) {
				AppLog.writeLog("poi: " + poi.getLocation().getCoordinate() + ": " + poi.getName());
				PoiManager.getInstance().addPoi(poi);
				imported++;
			}
			
			// Rename file to mark as imported
			for (FileList.Entry readEntry : readEntries) {
				FileJob.writeContent(readEntry.url, "_" + readEntry.getKey());
			}
			
			// The imported flag is saved only when the whole loop finished without an exception; a
			// failure leaves it unset so the import runs again next start.
			AppContext.getApplication().getApplicationState().setLegacyPoisAlreadyImportet(true).save();
			
		} catch (Exception e) {
			AppLog.logErrorTrace("#LegacyPoiImport2", e);
		}
		
		return imported;
	}
}
