/*
 * Grants at zoom 1 or below, or at any zoom when a base license existed at construction; its
 * description is always the same zoom text.
 */
package map.anchor;

import app.geo3.MapSource;

import app.license.LicenseService;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.GrantState;

class ZoomAnchorChecker extends AnchorChecker
{
	boolean	zoomed;

	public ZoomAnchorChecker(LicenseService context) 
	{
		zoomed = context.hasBaseLicense();
	}
	
	@Override
	public String describe()
	{
		return StringTable.zoomNeedsPro;
	}

	@Override
	public GrantState check(boolean directional, MapSource view, int zoom, int pixelX, int pixelY)
	{
		if (zoom <= 1 || zoomed)
			return GrantState.GRANTED;
		return GrantState.NOT_GRANTED;
	}
}
