package app.core;

import app.service2.Connection;
import app.service2.DeviceManager;
import app.service2.MessageSender;

import javax.microedition.lcdui.g0_2;
import javax.microedition.midlet.MIDlet;

/**
 * Gives access to the platform: midlet, app metadata, images, preferences, device info, network
 * and storage.
 */
public interface PlatformContext
{
	public MIDlet getMidlet();
	public String getAppVersion();
	public String getAppTitle();
	public String getLocale();
	public String getAppVendor();
	public ImageSet getResources();
	public void exit();
	public String getPlatformId();
	public g0_2 loadImage(ImageSpec spec, BackgroundStyle background, String fileName);
	/**
	 * Returns the core PropertyStore, while getSettings returns the app.ui type of the same name.
	 */
	public PropertyStore getPreferences();
	public String getDeviceModel();
	public String getUserAgent();
	public byte[] getKey();
	public int getScreenDpi();
	public MessageSender getNetwork();
	public boolean isDebug();
	public Connection getFileSystem();
	public DeviceManager getDeviceManager();
	public app.ui.PropertyStore getSettings();
	/**
	 * Gives the platform the first turn at the back key; true when it has handled it, so the
	 * midlet does not close panels or ask to exit.
	 */
	public boolean consumesBack();
	/**
	 * The app's root directory, with "maps" and "net/maps" below it.
	 */
	public String getAppDir();
	/**
	 * The directory of the elevation data ("maps/elevations").
	 */
	public String getElevationDir();
	/**
	 * The directory of the downloaded elevation packs ("net/elevations").
	 */
	public String getNetElevationDir();
}
