/*
 * Projects each license's bounding box to a pixel rectangle once, at construction, and then grants
 * view positions that fall inside one of them. check records whether a rectangle matched and
 * describe builds its message from that result, so the description reflects the latest check. When
 * details are shown, a match does not end the check, and the zoom and direction rules decide
 * instead.
 */
package map.anchor;

import app.core.TextUtils2;

import app.geo2.BoundingBox;
import app.geo2.Coordinate;

import app.geo3.MapSource;

import app.license.LicenseService;

import app.license2.Product;
import app.license2.ProductCatalog;

import license.LicenseInfo;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.GrantState;

/**
 * Region-Checker: prueft, ob sich der gezeigte Kartenausschnitt innerhalb einer
 * lizenzierten Region befindet (Bounding-Box-Pruefung mit Toleranz).
 */
class RegionAnchorChecker extends AnchorChecker
{
	class Region2
	{
		public int	left;
		public int  top;
		public int  right;
		public int	bottom;
		public String	label;

		/**
		 * Bounds are pixel coordinates, and check treats all four edges as inclusive.
		 */
		public Region2(int first, int top, int right, int bottom, String label) 
		{
			this.left = first;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.label = label;
		}
	}

	private Region2[] regions;
	private boolean showDetails;
	private boolean directional;
	private StringBuilder details = new StringBuilder();
	private boolean zoomLimited;
	private boolean matched;

	public RegionAnchorChecker(LicenseService context, MapSource view) 
	{
		showDetails = 
			view.appendTo(details) &&
			!context.hasBaseLicense();
		
		directional = view.isVisible();
		zoomLimited = view.isReady();
		
		LicenseInfo[] lics = context.findLicenses(view.getImage().data);
		if (lics != null)
		{
			regions = new Region2[lics.length];
			for (int i = 0; i < lics.length; i++)
			{
				LicenseInfo info = lics[i];
				BoundingBox box = info.getParsedLicense();
				if (box == null)
				{
					// One license without a parsed box replaces all regions with a single very
					// large one and ends the constructor.
					regions = new Region2[1];
					regions[0] = new Region2(0, 0, 2000000000, 2000000000, regionName(info));
					return;
				}

				Coordinate min = new Coordinate
				(
					box.getTopLeft().getLatitude() + 0.23,
					box.getTopLeft().getLongitude(),
					0.0f
				);

				Coordinate max = new Coordinate
				(
					box.getMinCorner().getLatitude() - 0.23,
					box.getMinCorner().getLongitude(),
					0.0f
				);

				int[] minPixel = view.toPixels(min, null);
				int[] maxPixel = view.toPixels(max, null);
				// If the projected max corner lies left of or above the min corner, the rectangle
				// is stretched to the far limit in both axes.
				if (maxPixel[0] < minPixel[0] || maxPixel[1] < minPixel[1])
				{
					maxPixel[0] = 2000000000;
					maxPixel[1] = 2000000000;
				}

				regions[i] = new Region2(
					minPixel[0], minPixel[1],
					maxPixel[0], maxPixel[1],
					regionName(info));
			}
			return;
		}
		
		regions = new Region2[0];
	}
	
	/**
	 * Ermittelt den menschenlesbaren Produktnamen fuer eine Lizenz.
	 */
	private String regionName(LicenseInfo lic)
	{
		Product product = ProductCatalog.getInstance().findMatching(lic);
		if (product != null)
			return product.title;
		return "No-Name";
	}
	
	@Override
	public String describe()
	{
		String msg = "";
		if (!matched)
		{
			msg = StringTable.mapNeedsLicense;
			if (regions.length > 0)
			{
				// One region uses the single-map text and several use the plural text; the labels
				// follow, one per line.
				msg = regions.length == 1
					? StringTable.compassMapOutOfRange
					: StringTable.mapsOutOfRange;

				for (int i = 0; i < regions.length; i++)
				{
					if (i > 0)
						msg += "\n";

					msg += regions[i].label;
				}
			}
		}

		if (showDetails)
		{
			if (msg.length() > 0)
				msg += "\n\n";

			if (details != null && details.length() > 0)
			{
				msg += TextUtils2.fillTemplate(
					StringTable.offlineMapsDownloaded, 
					new String[]
					{
						details.toString()
					});
			}
			else
			{
				msg += StringTable.zoomNeedsPro;
			}
		}

		return msg;
	}

	@Override
	public GrantState check(boolean directional, MapSource view, int lvl, int pixelX, int pixelY)
	{
		matched = false;

		for (int i = 0; i < regions.length; i++)
		{
			Region2 r = regions[i];
			if (r.left <= pixelX && pixelX <= r.right &&
				r.top  <= pixelY && pixelY <= r.bottom)
			{
				matched = true;
				if (!showDetails)
					return GrantState.GRANTED;
				
				break;
			}			
		}

		// Example: with no zoom limit, level 4 grants even outside every region, while level 3
		// goes on to the direction rule.
		if (!this.zoomLimited && lvl >= 4)
			return GrantState.GRANTED;
		if (directional && !this.directional)
			return GrantState.GRANTED_TEMPORARY;
		
		return GrantState.NOT_GRANTED;
	}
}
