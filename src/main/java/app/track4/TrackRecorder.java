/*
 * Contract for recorders that accept coordinates and report whether they are active.
 */
package app.track4;

import app.geo2.Coordinate;

public interface TrackRecorder {

	public abstract void addPoint(Coordinate coordinate);

    public abstract boolean isActive();
}
