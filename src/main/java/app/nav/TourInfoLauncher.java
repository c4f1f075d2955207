/*
 * Opens the tour info page for a tag ID through TourPage.openPage, titled "Toureninfo" and not
 * embedded.
 */
package app.nav;

import app.links.LinkHandler;

import javax.microedition.lcdui.Image;

/**
 * Öffnet die Toureninfo-Seite.
 */
public class TourInfoLauncher extends LinkHandler {
	public static void showTourInfo(final String tagID, final int displayMode, Image titleImage, final String title) {

		TourPage.openPage(tagID, displayMode, "Toureninfo", false);

	}
}
