/*
 * Fallback checker that grants every view and gives an empty description, picked when the view is
 * neither loading nor accepts appendTo(null).
 */
package map.anchor;

import app.geo3.MapSource;

import fendelor.apps.common.GrantState;

class EmptyAnchorChecker extends AnchorChecker
{
	@Override
	public String describe()
	{
		return "";
	}

	@Override
	public GrantState check(boolean directional, MapSource view, int zoom, int pixelX, int pixelY)
	{
		return GrantState.GRANTED;
	}
}
