/*
 * Resolves template values and files for a tour, delegating any other name to ImageResolver. The
 * height-meters and length values come from the track statistics. heightprofile.png is rendered on
 * demand as a PNG altitude chart, and a missing image0.jpg falls back to a bundled tour image.
 */
package app.tour;

import app.core.MathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

import shared.onyx.lang.StringTable;

import app.profile.ChartPanel;

import app.track3.Track;

import app.tour3.ImageResolver;

import app.ui3.AppController;

public class TourFileSource extends ImageResolver
{
	private Track tour;

	public TourFileSource(String basePath, Track tour)
	{
		super(basePath);
		this.tour = tour;
	}

	/**
	 * Returns null for a null tour, a tour with no points, without speed or not bounded, and on
	 * any rendering failure.
	 */
	public static byte[] renderHeightProfile(Track tour)
	{
		int screenWidth = AppController.getInstance().getScreenWidth();
		AppController.getInstance().getScreenHeight();

		if (tour == null)
			return null;
		ChartPanel cp;
		try {
			if (tour.getPointCount() <= 0 || tour.hasSpeed() == false || tour.isBounded() == false)
				return null;
			// Chart width is screenWidth minus a sixth and height is a third; for a screen width
			// of 240 the chart is 200 by 80.
			cp = new ChartPanel(tour, 0, 0, screenWidth - screenWidth / 6, screenWidth / 3, screenWidth, StringTable.altitudeProfile);
			cp.axisColor = 0xFF;
			Image bmp = cp.toImage();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			bmp.writePng(bout);
			return bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String resolve(String name)
	{
		if (tour != null) {
			if ("heightmeters".equals(name)) {
				return MathUtil.roundHalfAway(this.tour.stats.getAscent()) + "HM";
			} else if ("length".equals(name)) {
				// Divides by 10, rounds to a whole number, then divides by 100, giving two
				// decimals; for example, 12344 becomes 1234.4, then 1234, then "12.34km".
				return MathUtil.roundHalfAway(this.tour.stats.getTotalDistance() / 10D) / (100D) + "km";
			}
		}

		return super.resolve(name);
	}

	@Override
	protected InputStream openStream(String filename) throws UnsupportedEncodingException
	{
		if (this.tour != null && "heightprofile.png".equals(filename)) {
			// A null from renderHeightProfile means there is no profile, so no stream is returned.
			byte[] data = renderHeightProfile(this.tour);
			return data == null ? null : new ByteArrayInputStream(data);
		}

		InputStream is = super.openStream(filename);
		// The fallback path does not end with image0.jpg, so the recursive call cannot repeat this
		// branch.
		if (is == null && filename.endsWith("image0.jpg")) {
			is = openStream("pk/docs/main/tour.jpg");
		}
		return is;
	}
}
