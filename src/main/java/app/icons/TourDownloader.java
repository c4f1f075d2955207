/*
 * Downloads a found tour on the fetch executor under a loading message, hands the resulting track
 * to the application's current track, and can then open the tour's info page.
 */
package app.icons;

import app.core.AppLog;
import app.core.TaskExecutor;
import app.core.ExecutorId;

import app.core2.DelayedRunner;

import app.tour2.TrackInfo;

import app.tracksearch.TrackDownloader;

import app.track3.Track;
import app.track3.TrackUtils;

import app.nav.TourInfoLauncher;

import location.nav.TourSearchManager;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.Consent;

import shared.onyx.lang.StringTable;

public final class TourDownloader {
	public static TourDownloader instance = new TourDownloader();

	/**
	 * Runs on the fetch executor; any exception from resolving or finishing the track is logged,
	 * and the tour is then not shown.
	 */
	private void downloadTour(TrackInfo info, boolean showAfterDownload) {
		try {
			TrackDownloader td = TourSearchManager.getInstance().resolve(info);
			AppContext.getApplication().getTrack().finishTrack(td.track, false, Consent.DENIED);
			if (showAfterDownload) showTour(td.track);
		} catch (Exception ex) {
			AppLog.logErrorTrace("downloadTour " + ex.getMessage(), ex);
		}
	}

	public void promptDownload(final TrackInfo info, final boolean showAfterDownload) {
		TaskExecutor.runOn(new DelayedRunner(StringTable.loadingTrack, new Runnable() { public void run() {
			downloadTour(info, showAfterDownload);
		}}), ExecutorId.FETCH);
	}

	/**
	 * Does nothing when the track has no doc URL; track.selected serves as the activity index for
	 * both the icon and the name.
	 */
	public void showTour(Track track) {
		String path = TrackUtils.getDocUrl(track);
		if (path != null) {
			TourInfoLauncher.showTourInfo(path, 0, ActivityDisplay.activityIcon(track.selected,false), ActivityDisplay.activityName(track.selected));
		}
	}

}
