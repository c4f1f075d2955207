/*
 * Maps three fixed property names to values: the tour API URL, the activation label, and "true"
 * when no secondary license is held. Any other name, and an unmet license condition, give null.
 */
package app.tour;

import app.io.ServerUrls;

import app.license.LicenseManager;

import shared.onyx.lang.StringTable;

import app.tour3.Resolver;

public class TourPropertyProvider implements Resolver
{
	@Override
	public String resolve(String name)
	{
		if ("tourapi".equals(name)) {
			ServerUrls urls = ServerUrls.getInstance();
			return urls.buildUrl(ServerUrls.tourApi);
		}
		if ("touractivate.label".equals(name)) {
			return StringTable.tourActivationTrackView;
		}
		if ("tour.nolicense".equals(name)) {
			return LicenseManager.getInstance().hasSecondaryLicense() ? null : "true";
		}
		return null;
	}
}
