package storage;

import app.geo.LocationProvider;
import app.geo2.FixListener;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.track3.Track;

import fendelor.apps.common.AppHost;
import fendelor.apps.common.TrackController;

import power.PowerState;

/**
 * Follows the shown track with the GPS: while it is active, each position fix is added to the
 * track as a new point, so a reopened recording goes on where it stopped. Another track cannot be
 * opened while a follower is active. On battery, points are taken at a longer interval than while
 * the device is plugged in.
 */
public class TrackFollower implements FixListener {

	/**
	 * Interval between two points while the device is on a charger [ms].
	 */
	private static final int INTERVAL_PLUGGED = 1000;

	/**
	 * Interval between two points while the device runs on its battery [ms].
	 */
	private static final int INTERVAL_BATTERY = 5000;

	private final AppHost app;
	private final PowerState power;
	private final Track track;
	private LocationProvider provider;
	private boolean active;
	private long lastSampleTime;

	public TrackFollower(AppHost app, PowerState power, Track track) {
		this.app = app;
		this.power = power;
		this.track = track;
	}

	/**
	 * Starts following: the follower listens to the current GPS client from now on.
	 *
	 * @return this follower, for assignment after construction
	 */
	public synchronized TrackFollower start() {
		active = true;
		lastSampleTime = 0;
		update();
		return this;
	}

	/**
	 * Listens to the GPS client that is current now (it changes with the GPS source) and brings
	 * the followed track into view on the map shown after a map change.
	 */
	public synchronized void update() {
		if (!active) {
			return;
		}
		final LocationProvider current = LocationProvider.current;
		if (current != provider) {
			if (provider != null) {
				provider.removeListener(this);
			}
			provider = current;
			if (current != null) {
				current.addListener(this);
			}
		}
		final TrackController controller = app.getMapController();
		if (controller != null) {
			controller.zoomToFit();
		}
	}

	/**
	 * Stops following; the track keeps the points taken so far.
	 */
	public synchronized void stop() {
		active = false;
		if (provider != null) {
			provider.removeListener(this);
			provider = null;
		}
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void onFix(Tracker tracker, GpsFix fix) {
		if (!active || fix == null || !fix.isFixed() || fix.getLocation() == null) {
			return;
		}
		final long now = System.currentTimeMillis();
		if (now - lastSampleTime < getInterval()) {
			return;
		}
		lastSampleTime = now;
		track.addSample(fix.getLocation());
	}

	/**
	 * The interval between two points: short while the device is plugged in, longer on battery.
	 */
	@Override
	public int getInterval() {
		return power != null && power.isPluggedIn() ? INTERVAL_PLUGGED : INTERVAL_BATTERY;
	}
}
