package app.flow;

import app.maps2.MapActionHandler;

/** Abstrakte Basisklasse für alle Schritte einer StepChain */
public abstract class Step {
	/**
	 * Implementations must call next once when finished, or the chain stops.
	 */
	public abstract void execute(MapActionHandler map, Runnable next);
}
