/*
 * Abstract Activity base that holds process-wide static state (current context, screen size and
 * density, audio, dialogs) and drives startup and shutdown for subclasses. onCreate finishes a
 * duplicate instance, measures the display, registers a screen receiver and checks permissions. It
 * then either calls initApp directly or shows a dialog that requests permissions and calls
 * initApp(true) once they are granted. Subclasses supply onInit, onResumeApp, onPauseGame,
 * setPaused, loadUrl and getStartUrl, and pause and resume reach them only after initApp has run.
 * onDestroy stops LocationService, closes every registered Releasable and then clears the statics
 * in cleanup. getDeviceProperty answers string-keyed platform queries.
 */
package javax.microedition.midlet;

import app.io.FileJob;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import bluetooth.BluetoothHelper;
import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.PlatformContext;
import app.core.Releasable;
import app.io.EntryType;
import app.maps.MapUrl;
import app.permission.ActivityResultListener;
import app.permission.IntentFiles;
import app.permission.NetworkChecker;
import app.permission.PermissionCallback;
import app.permission.PermissionCallbackRegistry;
import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.media.PlatformServices;
import fendelor.apps.navBrowser.R;
import settings.AppSettings;
import app.storage.AppDirRootProvider;
import app.storage.RootRegistry;
import app.storage.StorageRootScanner;
import task.Job;
import task.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ContextMenuListener;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.ScreenFilter;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.WidgetContainer;
import javax.microedition.location.LocationService;

import onyx.microedition.lcdui.ScreenReceiver;

import payment.AppPayment;

import shared.onyx.lang.StringTable;

public abstract class MIDlet extends Activity implements PermissionCallbackRegistry {
    /**
     * Last Configuration orientation seen by onConfigurationChanged; the layout is rebuilt only
     * when it changes.
     */
    public static int lastOrientation;
    public static int statusBarHeight;
    public static int navigationBarHeight;
    /**
     * Set in onCreate when getOrientation reports a display whose natural orientation is
     * landscape. getRotation adds 90 degrees while it is true.
     */
    public static boolean landscape;

    /**
     * Only one activity-result listener is pending at a time, matched against activityRequestCode
     * and cleared before it is called.
     */
    private static ActivityResultListener activityResultListener;
    private static int activityRequestCode;

    /**
     * Set by onUserLeaveHint and cleared in onResume.
     */
    private static boolean userLeaving;
    /**
     * Time of the previous back press, used by onBackPressed for the press-twice-to-exit check.
     */
    private static long lastBackPressTime;
    /**
     * Null means the feature has not been queried yet; hasTelephony caches the answer here.
     */
    private static Boolean hasTelephony;
    /**
     * Reset in onCreate and set at the end of initApp. While false, initApp can still run, and
     * onPause and onResume do not reach the subclass.
     */
    private static boolean created;
    private static boolean permissionsGranted;
    /**
     * Display rotation index times 90; for example, Surface.ROTATION_270 (3) gives 270.
     */
    private static int rotationDegrees;
    private static int sdkVersion;
    private static int portraitWidth;
    private static int portraitHeight;
    /**
     * The current MIDlet activity. Most statics depend on it, and cleanup sets it to null.
     */
    public static Context context;

    public static Displayable currentDialog;
    public static PlatformServices platformServices;
    public static AudioManager audioManager;
    /**
     * Guarded by the MIDlet.class lock because initTone installs it from a background thread.
     */
    private static ToneGenerator toneGenerator;

    private BroadcastReceiver screenReceiver;
    private BackupManager backupManager;

    private final PermissionRequester permissionManager = new PermissionRequester();
    public static LifecycleState state = LifecycleState.STOPPED;
    /**
     * Stays 1 until onCreate reads the display metrics, so dpToPx returns the unscaled value
     * before that.
     */
    private static float density = 1f;

    /**
     * Placeholder until register() replaces it. Lifecycle steps map to its methods: onResume calls
     * onShown, onStart onDismissed, onPause onAccepted, onStop onError, and onDestroy onRejected.
     */
    private PermissionCallback lifecycleListener = new PermissionCallback() {
        @Override
        public void onShown() {
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public void onAccepted() {
        }

        @Override
        public void onRejected() {
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Static, so registrations outlive a single activity instance. onDestroy closes each entry and
     * empties the list.
     */
    private final static List<Releasable> services = new ArrayList<>();

    /**
     * Strips the file scheme and prefixes "/" so the result is an absolute path for FileProvider.
     */
    private File getFileForPath(String path) {
        path = FileJob.stripFileScheme(path);
        return new File("/" + path);
    }

    /**
     * With a null view, falls back to the focused view of the current activity. Nothing happens
     * when no view has focus or there is no context.
     */
    public static void hideKeyboard(View view) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (view == null)
                    view = ((Activity) context).getCurrentFocus();
                if (view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static MIDlet getInstance() {
        return (MIDlet) context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Linear search that returns the first registered service whose class is the given type or a
     * subtype, or null if none matches.
     */
    public static <T> T getService(Class<T> type) {
        for (Releasable r : services) {
            if (type.isAssignableFrom(r.getClass()))
                return (T) r;
        }
        return null;
    }

    /**
     * Null is ignored. The same object can be added twice and would then be closed twice in
     * onDestroy.
     */
    protected void registerService(Releasable releasable) {
        if (releasable != null) {
            services.add(releasable);
        }
    }

    public static int getPortraitWidth() {
        return portraitWidth;
    }

    public static int getScreenHeight() {
        if (isRotated())
            return portraitHeight;
        return portraitWidth;
    }

    public static int getScreenWidth() {
        if (isRotated())
            return portraitWidth;
        return portraitHeight;
    }

    public static int getPortraitHeight() {
        return portraitHeight;
    }

    public enum LifecycleState {CREATED, STARTED, STOPPED, DESTROYED}

    /**
     * Probes for the Bluetooth API class by reflection. Any Throwable, including
     * NoClassDefFoundError, yields false.
     */
    public static final boolean hasBluetooth() {
        try {
            // check if the Bluetooth API exists
            Class.forName("android.bluetooth.BluetoothAdapter");
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }

    protected void onStartServices(Object obj) {
    }

    /**
     * resumePending is true on the permission-dialog path: onResume has already run while created
     * was false and skipped onResumeApp, so it is called here. created is set last, after onInit
     * and the resume.
     */
    private void initApp(boolean resumePending) {
        if (!created) {
            TaskRunner.submit(new Job());
            onInit();
            backupManager = new BackupManager(this);
            if (resumePending)
                onResumeApp();
            created = true;
        }
    }

    /**
     * checks if the app is online
     * @return true if is any connection, otherwise false
     */
    public static boolean isOnline() {
        // Relies on getDeviceProperty returning a non-null value for "Net" only when a connection
        // exists.
        return context != null && ((MIDlet) context).getDeviceProperty("Net") != null;
    }

    /**
     * checks if telephony hardware exists
     * @return true if it exists or no context is available
     */
    public static boolean hasTelephony() {
        // Queried once and cached. Without a context it answers true.
        if (context != null) {
            if (hasTelephony == null)
                hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            return hasTelephony;
        }
        return true;
    }

    public static void scanMediaFile(String path) {
        try {
            // sdkVersion is 0 until onCreate parses it, so scans requested earlier are skipped.
            // Scanner errors are only printed.
            if (sdkVersion >= 9)
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any listener still pending, so only the most recent request code is answered.
     */
    public static void setActivityResultListener(int requestCode, ActivityResultListener listener) {
        activityRequestCode = requestCode;
        activityResultListener = listener;
    }

    /**
     * Uses the static context, so it must run after onCreate has set it. Below Android 9 the
     * storage scanner is the default root provider. From Android 9 on, a leftover "navbr" settings
     * file on internal storage is loaded when the data directory is not app-specific. The start
     * URL then decides the providers: an empty or app-specific URL uses only the app-directory
     * provider, and any other URL uses the scanner and the app-directory provider together.
     */
    public void initPlatform() {
        StorageRootScanner scanner = new StorageRootScanner();
        platformServices = new PlatformServices(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            RootRegistry.setDefaultProvider(scanner);
        } else {
            AppDirRootProvider provider2 = new AppDirRootProvider();
            // load a settings file left in internal memory
            if (!AppSettings.isAppSpecificPath(platformServices.getDataDirectory())) {
                String internalSettings = RootRegistry.findRootByType(scanner, EntryType.TYPE_INTERN).getUrl() + "navbr";
                if (new File(internalSettings).exists()) {
                    // The internal root URL already forms a path here, so "file:/" turns it back
                    // into a URL for loadUrl.
                    loadUrl("file:/" + internalSettings);
                }
            }
            String startUrl = getStartUrl();
            if (startUrl == null || startUrl.isEmpty())
                RootRegistry.setDefaultProvider(provider2);
            else if (AppSettings.isAppSpecificPath(startUrl))
                RootRegistry.setDefaultProvider(provider2);
            else
                RootRegistry.setProviders(scanner, provider2);
        }
        // The audio manager must be set before the first click sound; initTone then prepares the
        // beep on a background thread.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initTone();
    }

    public final void exit() {
        finish();
    }

    protected abstract void onPauseGame();

    protected abstract void setPaused(boolean paused);

    /**
     * Paths ending in .jpg or .png are shared through the FileProvider with a read grant and
     * opened as images. "market" expands to the store details page for this package. Anything else
     * is parsed as a URI and opened with ACTION_VIEW. Returns false in every case.
     */
    public final boolean openUrl(String url) {
        if (isImagePath(url)) {
            Uri uriOverride = FileProvider.getUriForFile(this,
                    "fendelor.apps.navBrowser.fileprovider",
                    getFileForPath(url));
            this.startActivity(new Intent().setAction(Intent.ACTION_VIEW).setDataAndType(uriOverride, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        else {
            if (url.equals("market"))
                url = "market://details?id=fendelor.apps.navBrowser";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return false;
    }

    private static boolean isImagePath(String url) {
        // The match is case-sensitive, so ".JPG" goes down the generic URI path.
        return url.endsWith(".jpg") || url.endsWith(".png");
    }

    protected void onBackConfirmed() {
    }

    protected void onNewIntentUri(MapUrl mapUrl) {
    }

    /**
     * For example, on a natural-landscape display with rotationDegrees 270, (270 + 90) % 360 gives
     * 0.
     */
    public static int getRotation() {
        return (landscape ? rotationDegrees + 90 : rotationDegrees) % 360;
    }

    /**
     * The ToneGenerator is built off the UI thread. Under the class lock it is installed only if
     * this activity is still the current context, replacing and releasing any earlier one.
     * Otherwise the new generator is released at once, so a finished activity leaves nothing
     * behind.
     */
    private void initTone() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
                synchronized (MIDlet.class) {
                    if (context == MIDlet.this) {
                        if (toneGenerator != null)
                            toneGenerator.release();
                        toneGenerator = tone;
                    } else
                        tone.release();
                }
            }
        }).start();
    }

    public static boolean isUserLeaving() {
        return userLeaving;
    }

    public static void playClickSound() {
        if (audioManager != null)
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Scales by the screen density; for example, 48 at density 2.0 gives 96.0.
     */
    public static float dpToPx(float density) {
        return MIDlet.density * (float) (density);
    }

    /**
     * Returns false while no generator exists, for example before initTone's thread finishes or
     * after cleanup.
     */
    public static boolean playBeep() {
        if (toneGenerator != null) {
            toneGenerator.startTone(25);
            return true;
        }
        return false;
    }

    /**
     * The result is truncated toward zero; for example, 3 at density 1.5 gives 4.5, which becomes
     * 4.
     */
    public static int dpToPx(int density) {
        return (int) (MIDlet.density * (float) (density));
    }

    /**
     * Runs from onDestroy. It closes the open dialog, suppresses further dialogs, unpauses and
     * resets the backlight, then closes Bluetooth and unregisters the screen receiver. Only after
     * that are the shared statics nulled. The tone generator is released under the same lock
     * initTone uses.
     */
    private void cleanup() {
        if (currentDialog != null) {
            currentDialog.close();
            currentDialog = null;
        }
        if (DisplayManager.instance != null) {
            DisplayManager.instance.dialogSuppressed = true;
            setPaused(false);
            DisplayManager.instance.flashBacklight(0);
        }
        if (hasBluetooth()) {
            if (BluetoothHelper.instance != null) {
                BluetoothHelper.instance.close();
                BluetoothHelper.instance = null;
            }
        }
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        DisplayManager.instance = null;
        context = null;
        platformServices = null;
        currentDialog = null;
        audioManager = null;
        synchronized (MIDlet.class) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
    }

    /**
     * Reports the display's natural orientation rather than the current one. A phone turned
     * sideways has rotation 90 with a landscape configuration, which gives PORTRAIT. A tablet at
     * rotation 0 with a landscape configuration gives LANDSCAPE.
     */
    public int getOrientation() {
        if ((getResources() != null) && (getResources().getConfiguration() != null)) {
            Configuration config = getResources().getConfiguration();
            int rotation = getDisplayRotation();
            boolean swappedDimensions =
                    ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                            && (config.orientation == Configuration.ORIENTATION_LANDSCAPE))
                            || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                            && (config.orientation == Configuration.ORIENTATION_PORTRAIT));
            return swappedDimensions ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    public abstract void loadUrl(String url);

    public abstract String getStartUrl();

    protected abstract void onInit();

    protected abstract void onResumeApp();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public PermissionRequester getPermissionManager() {
        return permissionManager;
    }
    
    /**
     * Returns a Surface.ROTATION_* value from 0 to 3.
     */
    public int getDisplayRotation() {
        return DisplayManager.getDisplay(this).display.getRotation();
    }

    /**
     * The listener is cleared before it is called, so it can register a new one, for example when
     * it opens another dialog. Payment handling receives every result regardless.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null && activityRequestCode == requestCode) {
            // reset to null in case we create the dialog within the listener
            ActivityResultListener tmp = activityResultListener;
            activityResultListener = null;
            tmp.onActivityResult(requestCode, resultCode, data);
        }
        AppPayment.forwardActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing without a bootstrap handler or when that handler consumes back. An open panel
     * is closed first. Otherwise two presses within 2000 ms confirm exit; for example, presses at
     * 10,000 and 11,500 ms give a difference of 1500, so onBackConfirmed runs. super is never
     * called, so the activity is not finished by default.
     */
    @Override
    public void onBackPressed() {
        PlatformContext appBootstrap = AppBootstrap.getHandler();
        if (appBootstrap != null && !appBootstrap.consumesBack()) {
            if (DisplayManager.instance != null) {
                if (DisplayManager.instance.isPanelOpen())
                    DisplayManager.instance.setWidgetMode(0);
                else {
                    long tmp = System.currentTimeMillis();
                    long diff = tmp - lastBackPressTime;
                    lastBackPressTime = tmp;
                    // user did hit back twice within two seconds?
                    if (diff < 2000)
                        onBackConfirmed();
                    else if (AppSettings.instance != null)
                        AppSettings.instance.showNativeMessage(StringTable.attention, StringTable.pressAgainExit, false);
                }
            }
        }
    }

    /**
     * Orientation 0 is ORIENTATION_UNDEFINED. rotationDegrees is refreshed on every change, but
     * the layout is rebuilt only when the orientation value differs and the current view is a
     * WidgetContainer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation == 0) || (DisplayManager.instance == null))
            return;
        rotationDegrees = getDisplayRotation() * 90;
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            View view = DisplayManager.instance.currentView;
            if (view instanceof WidgetContainer)
                ((WidgetContainer) view).setupLayout();
        }
    }

    /**
     * Claims every context item as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Casts the static context, so it needs a live MIDlet; any non-zero rotation counts.
     */
    private static boolean isRotated() {
        return ((MIDlet) context).getDisplayRotation() != 0;
    }
    
    /**
     * The title feature must be requested before any content is set.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // hides the native title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppPayment.init(this);
        created = false;
        // If another MIDlet is current and not finishing, that one is paused and finished and this
        // new one finishes too, leaving no duplicate running.
        if ((context != null) && (context != this)) {
            Activity oldContext = (Activity) context;
            if (!oldContext.isFinishing()) {
                ((MIDlet) context).setPaused(true);
                oldContext.finish();
                // finish latest context
                this.finish();
                return;
            }
        }
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            landscape = true;
        // Must precede isRotated and the size reads below, since isRotated goes through the static
        // context.
        context = this;
        density = getResources().getDisplayMetrics().density;
        rotationDegrees = getDisplayRotation() * 90;
        // When the display is rotated, width and height are stored swapped so the fields hold
        // portrait values.
        if (isRotated()) {
            portraitHeight = getWindowManager().getDefaultDisplay().getWidth();
            portraitWidth = getWindowManager().getDefaultDisplay().getHeight();
        }
        else {
            portraitWidth = getWindowManager().getDefaultDisplay().getWidth();
            portraitHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        // detect file open intent
        handleIntent(getIntent());
        System.gc();
        // System dimension lookups return id 0 when the resource is absent, and the stored height
        // then keeps its previous value.
        int statusHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusHeightId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(statusHeightId);
        int navHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navHeightId > 0)
            navigationBarHeight = getResources().getDimensionPixelSize(navHeightId);
        sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Reacts to screen on and off broadcasts; cleanup unregisters it.
        ScreenReceiver receiver = new ScreenReceiver(getWindow());
        screenReceiver = receiver;
        registerReceiver(screenReceiver, filter);

        // Below S_V2 both write-storage and fine-location permissions are needed; from S_V2 only
        // fine location is. This matches getRequiredPermissions.
        permissionsGranted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2 && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // storage permission missing
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // location permission missing
            } else
                permissionsGranted = true;
        }
        // state becomes CREATED only on this path. On the dialog path, initApp(true) runs later
        // from the permission callback.
        if (permissionsGranted) {
            state = LifecycleState.CREATED;
            initApp(false);
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // if view is capable to fill it, forward event
        if (view instanceof ContextMenuListener)
            ((ContextMenuListener) view).onCreateContextMenu(contextMenu, view, menuInfo);
    }

    /**
     * The first call with no dialog creates an about Alert that times out after 1500 ms. The
     * result is the dialog itself if it is a Dialog, otherwise its view cast to Dialog, or null
     * when there is nothing to show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (currentDialog == null) {
            // show about dialog first time
            if (AppBootstrap.getHandler() != null) {
                Alert aboutScreen = new Alert("ape@map",
                        "Version " + AppBootstrap.getHandler().getAppVersion(),
                        null, ScreenFilter.FILTER_A);
                aboutScreen.setTimeout(1500);
                currentDialog = aboutScreen;
            }
        }
        // return alert dialog
        Object obj = currentDialog;
        return (Dialog) (obj instanceof Dialog ? obj : (currentDialog != null ? currentDialog.getView() : null));
    }

    /**
     * Shutdown order: turn the screen off, drop focus and dismiss dialogs, then stop
     * LocationService, close the services, dispose payments and finally clear the statics. Any
     * exception aborts the remaining steps and is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleListener.onRejected();
        state = LifecycleState.DESTROYED;
        try {
            if (DisplayManager.instance != null) {
                DisplayManager.instance.setScreenOn(false);
                DisplayManager.instance.onFocusChanged(false);
                DisplayManager.instance.dismissDialogs();
            }
            Context ctx = getContext();
            if (ctx != null) {
                Intent intent = new Intent(ctx, LocationService.class);
                LocationService.stopServiceIntent(intent);
            }
            for (Releasable r : services) {
                // Each service is closed in its own try, so one failure does not stop the others
                // from closing.
                try {
                    r.close();
                }
                catch (Exception e) {
                    AppLog.logErrorTrace("Closing service failed " + r, e);
                }
            }
            services.clear();
            AppPayment.dispose(this);
            cleanup();
            System.gc();
        }
        catch (Exception e) {
            AppLog.logErrorTrace("onDestroy failed '" + e.getMessage() + "'", e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes getIntent return this newest intent rather than the launch intent.
            setIntent(intent);
            handleIntent(intent);
        }
    }

    /**
     * Focus loss is forwarded even before initialisation, but onPauseGame runs only once initApp
     * has completed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lifecycleListener.onAccepted();
        if (DisplayManager.instance != null) {
            DisplayManager.instance.onFocusChanged(true);
        }
        if (!created) {
            AppLog.writeLog("Pause dropped, as the app is not yet created.");
            return;
        }
        onPauseGame();
    }

    private String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        } else
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Touching outside the dialog does not dismiss it. Releasing back finishes the activity, and
     * because onKey returns false the default key handling still runs. The positive button
     * requests the permissions: if granted, initApp(true) runs; if refused, the activity finishes.
     */
    private void showPermissionDialog() {
        String text = StringTable.locationPermissionText;
        AlertDialog.Builder builder = new AlertDialog.Builder(MIDlet.this);
        builder.setTitle(StringTable.locationAccessTitle).setMessage(text).setIcon(R.drawable.appIcon);
        builder.setPositiveButton(StringTable.next, new DialogInterface.OnClickListener() {
            private void handleResult(PermissionResult result) {
                if (result.isGranted()) {
                    initApp(true);
                } else {
                    finish();
                }
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getPermissionManager().requestPermissions(result -> handleResult(result), getRequiredPermissions());
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // finish the app, on back press
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && context != null)
                    ((MIDlet) context).finish();
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what delivers the result to the callback passed to requestPermissions
        // in showPermissionDialog.
        permissionManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleListener.onShown();
        userLeaving = false;
        // Skipped until initApp has run; the permission path makes up for this with initApp(true).
        if (created)
            onResumeApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = LifecycleState.STARTED;
        lifecycleListener.onDismissed();
        // Re-enables dialogs that cleanup had suppressed.
        if (DisplayManager.instance != null)
            DisplayManager.instance.dialogSuppressed = false;
        // A failure in onStartServices is logged and does not stop the start.
        try {
            onStartServices(context);
        }
        catch (Exception e) {
            AppLog.logErrorTrace("Creating platform services failed", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleListener.onError();
        state = LifecycleState.STOPPED;
    }

    @Override
    public void onUserLeaveHint() {
        userLeaving = true;
    }

    /**
     * The data URI becomes a MapUrl, replaced by a resolved file path whenever IntentFiles yields
     * one. Intents without data are ignored, and errors are only logged.
     */
    private void handleIntent(Intent intent) {
        try {
            Uri data = intent.getData();
            if (data != null) {
                MapUrl mapUrl = new MapUrl(data.toString());
                String intentPath = IntentFiles.getFilePathFromIntent(intent);
                if (intentPath != null)
                    mapUrl = new MapUrl(intentPath);
                onNewIntentUri(mapUrl);
            }
        }
        catch (Exception e) {
            AppLog.logErrorTrace("handleNewIntent " + e.getMessage(), e);
        }
    }

    @Override
    public void register(PermissionCallback callback) {
        // Replaces the previous listener; only one is kept.
        lifecycleListener = callback;
    }

    /**
     * get platform dependent device properties like SDK version
     */
    public String getDeviceProperty(String key) {
        if (key.equalsIgnoreCase("MinItemHeight")) {
            switch (DisplayManager.instance.densityLevel) {
                case 3:
                    return "74";
                case 4:
                    return "110";
                case 5:
                    return "160";
                case 6:
                    return "200";
                default:
                    return "48";
            }
        }
        else if (key.equalsIgnoreCase("DeviceID"))
            return AppSettings.instance.resolveDeviceId(null);
        else if (key.equalsIgnoreCase("Bluetooth") && MIDlet.hasBluetooth()) {
            if (BluetoothHelper.instance == null)
                new BluetoothHelper();
            return "";
        } else if (key.equalsIgnoreCase("Net")) {
            return (NetworkChecker.getInstance().isOnline(this) ? "network" : null);
        }
        else if (key.equalsIgnoreCase("SdkVersion"))
            return android.os.Build.VERSION.SDK;
        else if (key.equalsIgnoreCase("Model"))
            return android.os.Build.MODEL;
        else if (key.equalsIgnoreCase("Platform"))
            return "SDK_" + android.os.Build.VERSION.SDK + "," + android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL + "," + android.os.Build.CPU_ABI;
        return null;
    }

    /**
     * Same value as the static isUserLeaving, reachable through an instance.
     */
    public boolean wasUserLeaving() {
        return isUserLeaving();
    }
}
