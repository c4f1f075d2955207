/*
 * Shows the distance of the most recent track, truncated to int and refreshed on every update
 * regardless of the fix.
 */
package app.statistics;

import app.geo2.GpsFix;
import app.stats.StatValue;
import app.track3.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class DistanceStatistic extends StatValue {

	public static int instanceIndex = -3000000;

	private static String title = StringTable.tourLengthKm;

	private static String subtitle = StringTable.tourLengthDesc;


	public DistanceStatistic(int index) {
		super(index, title, subtitle, 1000, "statistic_distance.svg",
				3);

		instanceIndex = index;
	}

	@Override
	public void update(final GpsFix gpsFix, final int updateSource) {

		Track track = AppContext.getApplication().getTrack().getLastTrack();

		// Without a last track the statistic reports not ready and falls back to the sentinel
		// -3000000, so a track that disappears clears the shown distance.
		if (track == null) {
			ready = false;
			value = -3000000;
		} else {
			ready = true;

			value = (int)track.stats.distance();
		}
		refreshObserver();
	}

	@Override
	public boolean isEnlargeable() {
		return true;
	}

	@Override
	public int getDefaultPriority() {
		return 25;
	}

}
