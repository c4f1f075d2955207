package app.core;

import app.service2.Connection;
import app.service2.SoundDevice;
import app.service2.MessageSender;

import javax.microedition.lcdui.Image;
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
	public Image loadImage(ImageSpec spec, BackgroundStyle background, String fileName);
	/**
	 * Returns the core PropertyStore, while getSettings returns the app.ui type of the same name.
	 */
	public PropertyStore getPreferences();
	public String getDeviceModel();
	/**
	 * The directory of the downloaded data ("net"), as app.io.MapResourceCache.getUserAgent gives it.
	 */
	public String getUserAgent();
	public byte[] getKey();
	public int getScreenDpi();
	public MessageSender getNetwork();
	public boolean isDebug();
	public Connection getFileSystem();
	public SoundDevice getDeviceManager();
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
	/**
	 * The user's directory of the app (the storage's user path without a name).
	 */
	public String getUserDir();
	/**
	 * True while the map screen is the one shown.
	 */
	public boolean isMapShowing();
	/**
	 * Brings the map screen to the front again, for example after the widget frame changed.
	 */
	public void refreshScreen();
	/**
	 * The number of bytes the map cache may use.
	 */
	public int getMemoryLimit();
	/**
	 * The sizes of the panel header and of the image buttons.
	 */
	public Skin getSkin();
	/**
	 * Called each time the shake detection has judged whether the device is shaken
	 * (location.LocationDriver.shaking).
	 */
	public void notifyShakeState();
	/**
	 * The altitude smoothing applied to position fixes.
	 */
	public locating.LocationFilter getLocationFilter();
	/**
	 * The current position as the GPS client last reported it.
	 */
	public locating.LocationSource getLocationSource();
	/**
	 * Resumes location updates paused while the app was in the background.
	 */
	public locating.LocationHandler getLocationHandler();
}
