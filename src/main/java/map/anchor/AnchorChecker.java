package map.anchor;

import app.geo3.MapSource;

import fendelor.apps.common.GrantState;

/**
 * Validiert, ob der angezeigte Kartenausschnitt lizenziert (anchored) ist.
 */
abstract class AnchorChecker
{
	/**
	 * Returns the text shown to the user after the most recent check; it reflects the state left
	 * by that call.
	 */
	protected abstract String describe();
	protected abstract GrantState check(boolean directional, MapSource view, int zoom, int pixelX, int pixelY);
}
