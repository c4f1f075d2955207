/*
 * Supplies the vector map's render themes as enum constants, each opening its XML file from the
 * app's assets under one folder prefix. The setters only store the menu callback, resource
 * provider and mapsforge flag for the getters to return later.
 */
package app.engine2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeFile;
import org.oscim.theme.XmlRenderThemeMenuCallback;
import org.oscim.theme.XmlThemeResourceProvider;

/**
 * Map styles of the vector map, one render theme each: hiking trails coloured, foot and cycle
 * trails coloured, and the standard style. The theme files are read from the assets folder
 * "themes/".
 */
public enum MapTheme implements ThemeFile {
	HIKING("hiking.xml"),
	BIKING("biking.xml"),
	DEFAULT("default.xml");

	private static final String FOLDER = "themes/";

	private final String fileName;
	/**
	 * Enum constants are single shared instances, so a value set here is seen by every user of
	 * that theme until it is set again.
	 */
	private boolean mapsforgeTheme;
	private XmlRenderThemeMenuCallback menuCallback;
	private XmlThemeResourceProvider resourceProvider;

	MapTheme(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public InputStream getRenderThemeAsStream() throws IRenderTheme.ThemeException {
		try {
			return MIDlet.getContext().getAssets().open(FOLDER + fileName);
		} catch (IOException e) {
			// A missing or unreadable asset is rethrown as the theme library's own exception,
			// naming the asset path in its message.
			throw new IRenderTheme.ThemeException("theme not found: " + FOLDER + fileName, e);
		}
	}

	@Override
	public String getRelativePathPrefix() {
		return FOLDER;
	}

	@Override
	public XmlRenderThemeMenuCallback getMenuCallback() {
		return menuCallback;
	}

	@Override
	public void setMenuCallback(XmlRenderThemeMenuCallback menuCallback) {
		this.menuCallback = menuCallback;
	}

	@Override
	public XmlThemeResourceProvider getResourceProvider() {
		return resourceProvider;
	}

	@Override
	public void setResourceProvider(XmlThemeResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	@Override
	public boolean isMapsforgeTheme() {
		return mapsforgeTheme;
	}

	@Override
	public void setMapsforgeTheme(boolean mapsforgeTheme) {
		this.mapsforgeTheme = mapsforgeTheme;
	}
}
