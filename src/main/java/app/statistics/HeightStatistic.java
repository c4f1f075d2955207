/*
 * Shows the current altitude taken from each fix's location.
 */
package app.statistics;

import app.stats.StatValue;
import app.geo2.Coordinate;
import app.geo2.GpsFix;

import shared.onyx.lang.StringTable;

public class HeightStatistic extends StatValue {

	public static int instanceIndex = -3000000;


	public HeightStatistic(int index) {
		super(index, StringTable.altitudeM, StringTable.altitudeDesc,
				"statistic_hoehe.svg", 4);

		instanceIndex = index;
	}

	@Override
	public void onPosition(Coordinate coordinate, int source) {
		int val = (int) coordinate.getAltitude();

		// Only source 4 updates the value; other sources keep the previous altitude, though
		// observers are still refreshed. Negative altitudes become 0.
		if (4 == source) {
			if (val < 0)
				val = 0;
			this.value = val;
		}

		refreshObserver();
	}


	@Override
	public void update(GpsFix gpsFix, int updateSource) {
		if (gpsFix != null)
			onPosition(gpsFix.getLocation(), updateSource);
	}


	@Override
	public int getDefaultPriority() {
		return 0;
	}

	@Override
	public boolean isSupported() {
		return super.isSupported() && !isTrackActive();
	}

}
