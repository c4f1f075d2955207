/*
 * Caches one checker chosen from the view's state and rebuilds it whenever the view object or the
 * zoom changes or after reset, then hands each check to it.
 */
package map.anchor;

import app.core.AppLog;

import app.geo3.MapSource;

import app.license.LicenseService;

import fendelor.apps.common.GrantState;

/**
 * Entscheidet, ob die aktuelle Kartenansicht (geografische Region und Zoom)
 * durch Lizenzen abgedeckt ist und gibt eine textuelle Beschreibung davon.
 */
public class AnchorValidator
{

	private AnchorChecker	checker;
	private MapSource		lastView;
	private int				lastZoom	= -1;
	private LicenseService	context;

	public AnchorValidator(LicenseService context) 
	{
		this.context = context;
	}

	private static AnchorChecker createChecker(LicenseService context, MapSource view)
	{
		// The tests run in this order, so a loading view gets the region checker even if
		// appendTo(null) would return true.
		if (view.isLoading())
			return new RegionAnchorChecker(context, view);
		else if (view.appendTo(null))
			return new ZoomAnchorChecker(context);
		else
			return new EmptyAnchorChecker();
	}

	public String getDescription()
	{
		return checker != null 
			? checker.describe()
			: "Keine Information!";
	}

	public GrantState checkAnchor(boolean directional, MapSource view, int zoom, int pixelX, int pixelY)
	{
		if (view != lastView || lastView == null || checker == null || lastZoom != zoom)
		{
			try 
			{
				checker = createChecker(context, view);
				lastView = view;
				lastZoom = zoom;
			} 
			catch (Exception e)
			{
				// On failure the cached checker, view and zoom keep their old values and this call
				// returns NOT_GRANTED.
				e.printStackTrace();

				AppLog.logErrorLine("isMapAnchorValid.createChecker " + view);

				return GrantState.NOT_GRANTED;
			}
		}

		return checker.check(directional, view, zoom, pixelX, pixelY);
	}
	
	public void reset()
	{
		checker = null;
	}

}
