package settings;

import app.storage.PathUtils;
import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.core.ImageSet;
import app.core.ValueConsumer;
import app.core2.AppRoot;
import carrier.CarrierProvider;
import carrier.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.microedition.midlet.MIDlet;

/**
 * The platform settings singleton: the Android implementation of the platform object, reached
 * through {@link #instance}. Device facts are read from Android; switches that the user or the
 * support may change are kept in {@link AppRoot}, so they survive restarts, and fall back to a
 * default that fits the platform.
 */
public class AppSettings extends CarrierProvider {

  /**
   * Dropped by {@link #reset()}, so the next start reads the device again.
   */
  public static AppSettings instance = new AppSettings();

  /** Menu headers show their title on a white gradient; without it, no title on blue. */
  public static final Flag MENU_STYLE = new Flag("menu style", false);
  public static final Flag showBusyIndicator = new Flag("busy indicator", true);
  /** Import and export entries in the main menu. */
  public static final Flag fileTransfer = new Flag("file transfer", true);
  /** A search screen closes once its result has been loaded or selected. */
  public static final Flag closeSearchAfterLoad = new Flag("close search", true);
  /** http server addresses are reached over https. */
  public static final Flag useHttps = new Flag("use https", false);

  private static final String TAG = "NavBrowser";
  /** Stored in AppRoot by the storage settings; a legacy folder is kept until the user drops it. */
  private static final String KEEP_LEGACY_DIR = "keepLegacyDir";
  private static final String DEVICE_ID = "deviceId";

  private static Boolean keepLegacyDir;

  private Boolean deviceIdEnabled;
  private double appliedScale = scale;
  private Handler handler;

  /**
   * A boolean switch stored in {@link AppRoot} under its key.
   */
  public static class Flag {

    private final String key;
    private final boolean defaultValue;

    public Flag(String key, boolean defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the default while nothing is stored.
     */
    public boolean isEnabled() {
      return setting(key, defaultValue);
    }
  }

  private static boolean setting(String key, boolean defaultValue) {
    return AppRoot.getInstance().getBoolean(key, defaultValue);
  }

  private static Context context() {
    return MIDlet.getContext();
  }

  private static boolean hasFeature(String feature) {
    Context c = context();
    return c != null && c.getPackageManager().hasSystemFeature(feature);
  }

  private static boolean isGranted(String permission) {
    Context c = context();
    return c != null && c.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  // ---------------------------------------------------------------------------------------------
  // CarrierProvider
  // ---------------------------------------------------------------------------------------------

  /**
   * Runs the task later on the main thread.
   */
  @Override
  public void post(Runnable runnable) {
    synchronized (this) {
      if (handler == null) {
        handler = new Handler(Looper.getMainLooper());
      }
    }
    handler.post(runnable);
  }

  @Override
  public Platform getPlatform() {
    return Platform.Android;
  }

  /**
   * The name of the mobile network, or null without telephony or before the activity exists.
   */
  @Override
  protected String getCarrierName() {
    Context c = context();
    if (c == null || !MIDlet.hasTelephony()) {
      return null;
    }
    TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    return tm != null ? tm.getNetworkOperatorName() : null;
  }

  // ---------------------------------------------------------------------------------------------
  // Platform and device
  // ---------------------------------------------------------------------------------------------

  public boolean isSmartphone() {
    return isAndroid() || isIPhone();
  }

  /**
   * Old handset mode: paints and scales the J2ME way. Only platforms that are no smartphone use it.
   */
  public boolean isLegacyMode() {
    return !isSmartphone();
  }

  /**
   * The web platform runs all work on one thread.
   */
  public boolean isSingleThreaded() {
    return isWeb();
  }

  /**
   * Graphics can be scaled and rotated (smartphone canvases can, J2ME ones cannot).
   */
  public boolean isTransformEnabled() {
    return isSmartphone();
  }

  /**
   * Without crypto support no licence header is transformed and no licence is encoded.
   */
  public boolean isCryptoDisabled() {
    return isWeb();
  }

  /**
   * Licence files of format 3 and older store their bounding box as absolute numbers on the
   * smartphone platforms.
   */
  public boolean useLegacyBoxFormat() {
    return isSmartphone();
  }

  /**
   * Support mails are sent as HTML only from the iPhone mail composer.
   */
  public boolean isHtmlMail() {
    return isIPhone();
  }

  /**
   * NMS (the companion service) exists on every platform but the iPhone.
   */
  public boolean supportsNms() {
    return !isIPhone();
  }

  /**
   * No activity to draw on.
   */
  public boolean isHeadless() {
    return context() == null;
  }

  /**
   * The display format (screen orientation) can be chosen on Android.
   */
  public boolean supportsDisplayFormat() {
    return isAndroid();
  }

  /**
   * The navigation map and the vector maps need OpenGL ES 2.
   */
  public boolean supportsNavigationMap() {
    Context c = context();
    if (c == null) {
      return false;
    }
    ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    if (am == null) {
      return false;
    }
    ConfigurationInfo info = am.getDeviceConfigurationInfo();
    return info != null && info.reqGlEsVersion >= 0x20000;
  }

  /**
   * Emulators.
   */
  public boolean isSimulated() {
    String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
    String model = Build.MODEL != null ? Build.MODEL : "";
    return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
            || fingerprint.contains("emulator")
            || model.contains("Emulator") || model.contains("Android SDK built for");
  }

  /**
   * A debuggable build shows the experimental settings.
   */
  public boolean isExperimental() {
    Context c = context();
    return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  public boolean hasGps() {
    return hasFeature(PackageManager.FEATURE_LOCATION_GPS);
  }

  /**
   * A barometer allows the air pressure altitude source.
   */
  public boolean hasBarometer() {
    return hasFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
  }

  /**
   * Without a touch screen the alternative input mode is used.
   */
  public boolean requiresAltMode() {
    Context c = context();
    return c != null && !c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
  }

  /**
   * Some Huawei devices got an Android 8 update that stops background GPS.
   */
  public boolean isHuaweiAndroid8() {
    return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
            && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
  }

  /**
   * Battery saver limits GPS while recording.
   */
  public boolean needsPowerSaveWarning() {
    Context c = context();
    if (c == null) {
      return false;
    }
    PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
    return pm != null && pm.isPowerSaveMode();
  }

  /**
   * A store app handles market links.
   */
  public boolean isMarketAvailable() {
    Context c = context();
    if (c == null) {
      return false;
    }
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName()));
    return !c.getPackageManager().queryIntentActivities(market, 0).isEmpty();
  }

  public String getLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public long getTime() {
    return System.currentTimeMillis();
  }

  /**
   * Memory the map tiles may use: a quarter of the app's heap.
   */
  public int getCacheBytes() {
    long heap = Runtime.getRuntime().maxMemory();
    Context c = context();
    if (c != null) {
      ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null) {
        heap = am.getMemoryClass() * 1024L * 1024L;
      }
    }
    return (int) Math.min(Integer.MAX_VALUE, heap / 4);
  }

  /**
   * The highest clock of the first CPU in kHz as the kernel reports it, 0 when it cannot be read.
   */
  public int getCpuMaxKhz() {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
      String line = in.readLine();
      return line != null ? Integer.parseInt(line.trim()) : 0;
    } catch (Exception e) {
      return 0;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
          // ignore
        }
      }
    }
  }

  /**
   * CPU speed in MHz assumed when the clock cannot be read, estimated from the number of cores.
   */
  public float getDefaultSpeed() {
    int cores = Runtime.getRuntime().availableProcessors();
    if (cores >= 4) {
      return 1000f;
    }
    return cores >= 2 ? 600f : 300f;
  }

  /**
   * Symbol size for a map of this size: 0 small, 1 medium, 2 large, by its shorter side in dp.
   */
  public int sizeModeFor(int width, int height) {
    float dp = Math.min(width, height) / MIDlet.dpToPx(1f);
    if (dp < 360) {
      return 0;
    }
    return dp < 600 ? 1 : 2;
  }

  /**
   * Eases an animation fraction in and out of a quarter sine: it rises to 1 at 1 and falls after.
   */
  public float sineEase(float f) {
    return (float) Math.sin(f * Math.PI / 2);
  }

  /**
   * Decelerating fraction of a fling: rises to 1 at 1, falls after, and turns negative past 2.
   */
  public float decelerate(float f) {
    return f * (2 - f);
  }

  /**
   * Icon sizes for the screen density; the plain icons also follow the icon scale.
   */
  public ImageSet getTheme() {
    double iconScale = scale > 0 ? scale : 1.0;
    return ImageSet.create(MIDlet.dpToPx(48), MIDlet.dpToPx(64), MIDlet.dpToPx(32),
            MIDlet.dpToPx(24), MIDlet.dpToPx(32), iconScale);
  }

  /**
   * True once after the icon scale changed, so the layout is redone.
   */
  public boolean isIconScaleChanged() {
    boolean changed = appliedScale != scale;
    appliedScale = scale;
    return changed;
  }

  public String getStackTrace(Throwable throwable) {
    StringWriter out = new StringWriter();
    throwable.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  public void log(String message) {
    Log.i(TAG, message);
  }

  // ---------------------------------------------------------------------------------------------
  // Messages and permissions
  // ---------------------------------------------------------------------------------------------

  public boolean supportsNativeMessages() {
    return context() != null;
  }

  /**
   * Shows a toast; a navigable message stays longer.
   */
  public void showNativeMessage(final String title, final String body, final boolean navigable) {
    final Context c = context();
    if (c == null) {
      return;
    }
    final String text = title != null && title.length() > 0 ? title + ": " + body : body;
    post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(c, text, navigable ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Location may be read while the app is in the background (always before Android 10).
   */
  public boolean hasBackgroundPermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return true;
    }
    return isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
  }

  /**
   * Asks for background location; the action runs once it is granted.
   */
  public void requestPermission(Runnable onGranted) {
    MIDlet midlet = MIDlet.getInstance();
    if (midlet != null) {
      midlet.getPermissionManager().request(onGranted, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }
  }

  /**
   * Contacts can be read right away.
   */
  public boolean canReadContacts() {
    return isGranted(Manifest.permission.READ_CONTACTS);
  }

  // ---------------------------------------------------------------------------------------------
  // Device id
  // ---------------------------------------------------------------------------------------------

  private String readAndroidId() {
    Context c = context();
    if (c == null) {
      return null;
    }
    String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    return id != null && id.length() > 1 ? id : null;
  }

  private boolean isDeviceIdEnabled() {
    if (deviceIdEnabled == null) {
      deviceIdEnabled = setting(DEVICE_ID, true);
    }
    return deviceIdEnabled;
  }

  public boolean hasDeviceId() {
    return readAndroidId() != null;
  }

  /**
   * The device's id (hex) while its use is enabled and the device has one; otherwise the stored id.
   */
  public String resolveDeviceId(String storedId) {
    String id = isDeviceIdEnabled() ? readAndroidId() : null;
    return id != null ? id : storedId;
  }

  public void enableDeviceId(ValueConsumer<Exception> onError) {
    deviceIdEnabled = Boolean.TRUE;
    if (readAndroidId() == null && onError != null) {
      onError.apply(new Exception("no device id found!"));
    }
  }

  public void disableDeviceId() {
    deviceIdEnabled = Boolean.FALSE;
  }

  // ---------------------------------------------------------------------------------------------
  // Stored switches
  // ---------------------------------------------------------------------------------------------

  public boolean isAutoTrackEnabled() {
    return setting("auto track", true);
  }

  /**
   * GPS positions come from a recorded file; simulators use it unless told otherwise.
   */
  public boolean isFileSourceEnabled() {
    return setting("gps file source", isSimulated());
  }

  /**
   * Licence requests go to the licence server's sandbox.
   */
  public boolean isSandbox() {
    return setting("license sandbox", false);
  }

  public boolean hideVtMaps() {
    return setting("hide vt maps", false);
  }

  public boolean isVectorEnabled() {
    return setting("vector maps", supportsNavigationMap());
  }

  /**
   * Ranges are typed in instead of set with a gauge.
   */
  public boolean useTextInput() {
    return setting("text input", requiresAltMode());
  }

  /**
   * The 3D view is turned by the user, not by the device orientation.
   */
  public boolean isManualOrientation() {
    return setting("manual orientation", false);
  }

  public boolean isUppercaseEnabled() {
    return setting("menu uppercase", false);
  }

  public boolean isCapsEnabled() {
    return setting("menu caps", false);
  }

  public boolean isHoutiniMode() {
    return setting("houtini", false);
  }

  /**
   * A blank row separates expandable groups.
   */
  public boolean separateGroups() {
    return setting("separate groups", false);
  }

  /**
   * Map views release themselves when they are finalized.
   */
  public boolean isFinalizeEnabled() {
    return setting("finalize views", true);
  }

  // ---------------------------------------------------------------------------------------------
  // Storage
  // ---------------------------------------------------------------------------------------------

  /**
   * True while the stored account's credentials are complete and verified by the server, as the
   * account screen counts a login.
   */
  public boolean isAuthenticated() {
    fendelor.authentication.dto.AccountSettings account = new account2.AccountManager(AppRoot.getInstance()).loadSettings();
    return account != null && account.canLogin() && account.isVerified();
  }

  /**
   * Under scoped storage the app's folder is its own external files folder; elsewhere the user's
   * choice applies (null).
   */
  public String getAppSpecificFolder() {
    Context c = context();
    if (c == null || !isScopedStorage()) {
      return null;
    }
    File dir = c.getExternalFilesDir(null);
    return dir != null ? "file://" + dir.getAbsolutePath() + "/navbr/" : null;
  }

  /**
   * The path is normalised and the /sdcard link is replaced by the real storage folder; a file URL
   * stays a file URL, the form Connector opens.
   */
  public String resolvePath(String path) {
    String p = path != null ? PathUtils.normalizePath(path) : null;
    if (p != null && p.startsWith("/sdcard/")) {
      p = Environment.getExternalStorageDirectory().getAbsolutePath() + p.substring(7);
    }
    if (p != null && path.startsWith("file:")) {
      p = "file://" + p;
    }
    return p;
  }

  /**
   * Android 10 and later, unless the app still has legacy external storage.
   */
  public static boolean isScopedStorage() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
  }

  /**
   * Inside one of the app's own folders (internal data or Android/data of the package).
   */
  public static boolean isAppSpecificPath(String path) {
    Context c = context();
    if (path == null || path.length() == 0 || c == null) {
      return false;
    }
    String p = PathUtils.normalizePath(path);
    if (p.contains("/Android/data/" + c.getPackageName())) {
      return true;
    }
    File data = c.getFilesDir();
    return data != null && data.getParent() != null && p.startsWith(data.getParent());
  }

  /**
   * Files can be handled with java.io there instead of through the media store.
   */
  public static boolean isDirectlyAccessible(String path) {
    return !isScopedStorage() || isAppSpecificPath(path);
  }

  /**
   * A kept folder of the old layout that scoped storage no longer lets the app use directly.
   */
  public static boolean isLegacyPath(String path) {
    if (keepLegacyDir == null) {
      keepLegacyDir = setting(KEEP_LEGACY_DIR, true);
    }
    return keepLegacyDir && path != null && !isDirectlyAccessible(path);
  }

  public static void setKeepLegacyDir(boolean keep) {
    keepLegacyDir = keep;
  }

  /**
   * Drops the singleton and the cached storage choice, so the next start reads them again.
   */
  public static void reset() {
    instance = new AppSettings();
    keepLegacyDir = null;
  }
}
