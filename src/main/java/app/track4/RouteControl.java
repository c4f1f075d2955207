package app.track4;

import app.service2.TravelMode;

/**
 * Routing edit controls; undoLastEdit undoes the last edit and returns false when there is
 * nothing to undo.
 */
public interface RouteControl {

	public abstract void setTravelMode(TravelMode mode);

	public abstract void setSilent(boolean silent);

	public abstract void setTrackName(String string);

	public abstract boolean undoLastEdit();

	public abstract TravelMode getTravelMode();

	public abstract void recalculate(boolean b);

	public abstract void setEnabled(boolean b);

	public abstract boolean isEnabled();

	boolean isSilent();
}
