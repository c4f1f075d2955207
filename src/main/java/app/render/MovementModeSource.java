package app.render;

/**
 * Source of the current movement mode read by the speed filters: 1 standing, 2 walking, 3 running.
 */
public interface MovementModeSource {

	int getMode();
}
