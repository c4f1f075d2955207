/*
 * Holds app-wide display state in static fields and a lazily created singleton, and routes work
 * onto the UI thread. initialize creates the DisplayController, the wake lock and the backlight,
 * and getPlatform calls it on demand when the application is a MIDlet. registerSettings then
 * registers display, track and 3D settings with AppRoot, creates the LayerCanvas that becomes
 * currentScreen and derives the menu fonts; the size getters and updateRenderSize read that
 * screen. Changes to "display light" come back through onValue, which switches the backlight.
 * dispose clears the screen's layers and drops the singleton, after which getInstance builds a
 * fresh one without platform or screen.
 */
package app.ui3;

import android.content.Context;
import android.os.PowerManager;

import settings.AppSettings;
import app.core.AppLog;
import app.core.ArrayValueOptions;
import app.core.ExecutorId;
import app.core.MenuEntry;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.TaskExecutor;
import app.core.TextStyle;
import app.core2.Backlight;
import app.core2.AppRoot;
import app.geo.HeadingTracker;
import render.CanvasOps;
import app.ui.Widget;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import app.map4.MapView3;

import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class AppController implements StringCallback {

	public static Font menuFontLarge;
	public static Font menuFontSmall;

	/**
	 * Set by initialize after the backlight attempt, so it is true even when backlight creation
	 * failed.
	 */
	public static boolean initialized;
	/**
	 * Taken in registerSettings from isTraversable of the newly created LayerCanvas.
	 */
	public static boolean navigationEnabled;

	/**
	 * Switched on in initialize when the device reports flag 16; this class only ever sets it to
	 * true.
	 */
	public static boolean cacheEnabled;
	/**
	 * One of the conditions isBusy reports; registerSettings resets it to false.
	 */
	public static boolean pendingRefresh;

	/**
	 * Scaling factor passed on when setting up the render viewport
	 */
	public static int renderScale;

	/**
	 * The ticker setTicker installed on currentScreen, or null when none is shown; it decides
	 * whether setTicker creates or removes one.
	 */
	private static Ticker currentTicker;
	public static Font menuFont;

	public static Command cmdSelect = new Command(StringTable.back, 2, 1);
	public static Command cmdOk = new Command(StringTable.ok, 4, 2);

	/*
	 * Fonts
	 */
	public static final Font fontSmallFaceA = Font.getFont(0, 0, Font.smallSize);
	public static final Font fontMediumFaceA = Font.getFont(0, 1, Font.smallSize);
	public static final Font fontLargeFaceA = Font.getFont(0, 4, Font.smallSize);

	public static final Font fontSmallFaceB = Font.getFont(0, 0, Font.mediumSize);
	public static final Font fontMediumFaceB = Font.getFont(0, 1, Font.mediumSize);
	public static final Font fontLargeFaceB = Font.getFont(0, 4, Font.mediumSize);

	public static final Font fontSmallFaceC = Font.getFont(0, 0, Font.largeSize);
	public static final Font fontMediumFaceC = Font.getFont(0, 1, Font.largeSize);
	public static final Font fontLargeFaceC = Font.getFont(0, 4, Font.largeSize);

	public static int fontStyleDefault = 3;

	public static int[] focusColors = { 0xa0f020f0 };

	public static int[] normalColors = { 0xa0f020f0 };

	public static int fixedWidthLimit = 342120;
	public static int fixedHeightLimit = 427714;

	/**
	 * Created eagerly, but dispose sets it to null; getInstance recreates it, while runOnUi and
	 * setTicker return silently when it is null.
	 */
	public static AppController instance = new AppController();
	public DisplayController platform;
	public Backlight backLight;
	/**
	 * Keeps the CPU running while the app serves the network, for example while the FTP server
	 * runs; created by initialize.
	 */
	public static PowerManager.WakeLock wakeLock;

	static int displayLockCount;

	private static long lastTickTime;

	/**
	 * Run runnable on underlying UI thread
	 * check for null before running
	 */
	public static void runOnUi(final Runnable r) {
		// The runnable is dropped without notice when there is no controller, platform or
		// displayable, for example before initialize or after dispose.
		if (instance == null)
			return;

		if (instance.platform == null || instance.platform.displayable == null)
			return;

		// callSerially only queues r for the event thread, so the caller does not wait for it to
		// run.
		instance.platform.displayable.callSerially(r);
	}

	public static void runOnUiDelayed(final Runnable r, final int delay) {
		if (instance == null)
			return;

		if (instance.platform == null || instance.platform.displayable == null)
			return;

		// Checks the same preconditions as runOnUi, so no timer is started when nothing could run
		// the task.
		instance.scheduleTask(r, delay);

	}

	private void scheduleTask(final Runnable r, final int delay) {
		// A delay of zero or less skips the timer and queues the runnable at once.
		if (delay <= 0) {
			platform.displayable.callSerially(r);
		} else {
			// When the timer fires, the task goes through runOnUi again, so a controller disposed
			// during the delay drops it.
			final TimerTask task = new TimerTask() {

				@Override
				public void run() {

					AppController.runOnUi(r);
				}

			};
			// The delay is handed to TaskExecutor unchanged on the default executor.
			TaskExecutor.runOnDelayed(task, ExecutorId.DEFAULT, delay);
		}
	}

	public static DisplayController getPlatform() {

		AppController ac = getInstance();
		// Lazy setup only happens for a MIDlet application; otherwise the result can be null.
		if (ac.platform == null && AppContext.getApplication() instanceof MIDlet) {

			initialize(DisplayManager.getDisplay((MIDlet) AppContext.getApplication()));

		}

		return ac.platform;
	}

	/**
	 * Gives a plain font when the "men.cur.item.bold" key is absent and a bold one when it exists
	 * or the lookup throws; only the key's presence is tested, not its value.
	 */
	private static Font fontForStyle(final int sizeStyle) {
		try {
			if (!AppRoot.getInstance().hasKey("men.cur.item.bold"))
				return Font.getFont(0, 0, sizeStyle);
		} catch (Exception e) {
		}
		return Font.getFont(0, 1, sizeStyle);

	}

	public static AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	public static boolean isBusy() {
		// True while any map view is zoomed, the heading offset is non-zero or a refresh is
		// pending.
		return MapView3.anyZoomed() || HeadingTracker.getOffset() != 0 || pendingRefresh;

	}

	public static void dispose() {

		if (instance != null && instance.currentScreen != null) {

			instance.currentScreen.clearLayers();

		}

		instance = null;

	}

	public LayerCanvas currentScreen = null;

	public static boolean isCancelRequested() {
		return ProgressDisplay.getInstance().isCancelRequested();
	}

	public static boolean removeWidget(final Displayable s) {
		if (s != null) {
			// Returns true only when the displayable carries a widget that was removed; null or
			// widget-less input gives false.
			final Widget w = s.getWidget();

			if (w != null) {
				w.removeFromDisplay();

				return true;
			}
		}

		return false;
	}

	public static boolean showWidgetModal(final Displayable s) {

		if (s != null) {
			final Widget w = s.getWidget();

			if (w != null) {
				w.showModal();

				return true;
			}
		}

		// Null or widget-less displayables are set current through the platform instead, and false
		// tells the caller that no modal widget was used.
		getPlatform().setCurrent(s);

		return false;
	}

	/**
	 * Initialize graphics parts
	 * 
	 * @param displayManager the display to attach to
	 */
	public static void initialize(final DisplayManager displayManager) {

		final AppController ac = getInstance();

		// Each call replaces any earlier DisplayController.
		ac.platform = new DisplayController(displayManager);
		// The partial wake lock is only created here, tagged with the class name; acquiring and
		// releasing it is left to other code.
		wakeLock = ((PowerManager) MIDlet.getContext().getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppController.class.getName());

		// A backlight failure is logged and initialization carries on with backLight left unset.
		try {
			ac.backLight = Backlight.create(ac.platform.getDisplayable());

		} catch (final Exception ex) {

			AppLog.logErrorTrace(" BackLight:", ex);
		}
		initialized = true;

		if (DeviceInfo.getInstance().hasFlag(16))
			cacheEnabled = true;

	}

	public static void setLoadingVisible(final boolean b) {
		final AppController ac = AppController.instance;

		// Nothing happens unless the current screen has a top layer; the singleton is read
		// directly, so a live controller is required.
		final Object topLayer = ac.currentScreen != null ? ac.currentScreen.getTopLayer() : null;

		if (topLayer != null) {
			if (b) {

				// The main screen is made current first so the loading message appears over it.
				ac.platform.setCurrent(ac.currentScreen);

				ProgressDisplay.getInstance().showMessage(StringTable.loading);

			} else {
				ProgressDisplay.getInstance().close();
			}

		}

	}

	public static void setTicker(final boolean b, final String text) {
		if (instance == null)
			return;

		// The ticker change runs on the UI thread, and the singleton is read again inside because
		// it may be disposed before the runnable runs.
		runOnUi(new Runnable() {
			public void run() {
				final AppController ac = AppController.instance;

				if (ac != null && ac.currentScreen != null) {

					// A ticker is created only when none is shown, so a second call with b true
					// and new text keeps the old ticker and its text.
					if (AppController.currentTicker == null && b) {
						currentTicker = new Ticker(text);
						ac.currentScreen.setTicker(currentTicker);
					}

					if (AppController.currentTicker != null && !b) {
						ac.currentScreen.setTicker(null);
						AppController.currentTicker = null;
					}

				}
			}

		});

	}

	public static void setStatusLevel(final int i) {

		ProgressDisplay.getInstance().setProgress(i);
	}

	public static void showMainScreen() {

		getPlatform().setCurrent(getInstance().currentScreen);
	}

	public static void showStatus(final String text) {
		ProgressDisplay.getInstance().setStatusText(text);
	}

	@Override
	public void onValue(final String k) {
		// Other keys are ignored. "false" or "0" turns the light off, "1" sets level 50 and any
		// other value, such as "2" or "true", sets level 100 before turning it on.
		if (k.equals("display light")) {
			final String val = AppRoot.getInstance().getProperty(k);

			if ("false".equals(val) || "0".equals(val)) {
				instance.backLight.turnOff();
			} else {
				// reactivate
				if ("1".equals(val)) {
					instance.backLight.setLevel(50);
				} else {
					instance.backLight.setLevel(100);
				}
				instance.backLight.turnOn();
			}
		}
	}

	/**
	 * Reapplies the stored backlight value; any exception is logged instead of propagated.
	 */
	public void applyBackLightSetting() {

		try {

			final String key = "display light";

			onValue(key);
		} catch (final Exception e) {
			AppLog.logErrorLine("backLightDefault() " + e);
		}
	}

	public void refreshBackLight() {
		instance.backLight.turnOn();
	}

	public final int getScreenHeight() {
		final LayerCanvas screen = instance.currentScreen;
		return screen != null ? screen.screenHeight2 : 0;
	}

	public final int getScrollRange() {
		final LayerCanvas screen = instance.currentScreen;
		// The larger screen dimension, for example 320 for a 240 by 320 screen; 0 when there is no
		// screen.
		return screen != null ? Math.max(screen.screenHeight2, screen.screenWidth2) : 0;
	}

	public final int getScreenWidth() {
		final LayerCanvas screen = instance.currentScreen;
		return screen != null ? screen.screenWidth2 : 0;
	}

	/**
	 * Registers the settings handled by this controller
	 */
	public void registerSettings() {

		pendingRefresh = false;

		// A brightness of -1 gets an entry without value options, defaulting to the device's false
		// value; other backlights get a choice from backlightOptions defaulting to "0".
		if (backLight.getBrightness() == -1) {
			final MenuEntry displayLightSetting = new MenuEntry(TextStyle.PRESET_DISPLAY, 2, 2,
					StringTable.permanentBacklight, StringTable.permanentBacklightDesc, MenuEntry.NO_FILTER, this);

			AppRoot.getInstance().addWithCallback("display light", DeviceInfo.getInstance().falseValue,
					displayLightSetting);
		} else {
			final MenuEntry displayLightSetting = new MenuEntry(TextStyle.PRESET_DISPLAY, 3, 2,
					StringTable.permanentBacklight, StringTable.permanentBacklightDesc, new ArrayValueOptions(StringTable.backlightOptions),
					this);

			AppRoot.getInstance().addWithCallback("display light", "0", displayLightSetting);

		}

		// Applies the stored or default value immediately after registration.
		onValue("display light");

		AppRoot.getInstance().addWithCallback("men.cur.item.bold", "true",
				new MenuEntry(TextStyle.PRESET_DISPLAY, 2, 170, StringTable.activeMenuItemBold, StringTable.activeMenuItemBoldDesc));

		// The fonts are derived after "men.cur.item.bold" is registered, so fontForStyle finds the
		// key.
		AppController.menuFont = AppController.fontForStyle(Font.smallSize);

		AppController.menuFontLarge = AppController.fontForStyle(Font.mediumSize);

		AppController.menuFontSmall = AppController.fontForStyle(Font.largeSize);

		final StringCallback listener = AppRoot.listener;

		AppRoot.getInstance().addWithCallback("trk.prepath", "true",
				new MenuEntry(TextStyle.PRESET_G, 2, 2, StringTable.trackPreview, StringTable.trackPreviewDesc, null,
						listener));

		AppRoot.getInstance().addWithCallback("trk.navigation", "2",
				new MenuEntry(TextStyle.PRESET_G, 3, 2, StringTable.trackNavArrow, StringTable.trackNavArrowDesc,
						new ArrayValueOptions(StringTable.trackPreviewOptions), listener));

		// currentScreen is created here rather than in initialize, so showMainScreen, the size
		// getters and updateRenderSize depend on registerSettings having run.
		navigationEnabled = (currentScreen = new LayerCanvas()).isTraversable();

		AppRoot.getInstance().addWithCallback("prop_3d_usecache", "true",
				new MenuEntry(TextStyle.PRESET_3D, 2, 2, StringTable.threeDMapCache, StringTable.threeDSwitchFast, null, null));

		// The height factor ranges from 50 to 200 percent in steps of 5, default 100.
		AppRoot.getInstance().addWithCallback("prop_3d_heightfactor", "100",
				new MenuEntry(TextStyle.PLAIN_EXPERT, 3, 2, StringTable.heightFactor, StringTable.heightFactorDesc,
						RangeValueOptions.of(50, 200, 5).withUnit("%"), null));

		AppRoot.getInstance().addWithCallback("prop_3d_shadow_dist", "true",
				new MenuEntry(TextStyle.PRESET_3D, 2, 2, StringTable.shadowDistanceReduced, StringTable.shadowDistanceReducedDesc,
						null, listener));

		AppRoot.getInstance().addWithCallback("prop_3d_fps_normal", "20",
				new MenuEntry(TextStyle.PRESET_3D, 3, 2, StringTable.framesOverview, StringTable.framesOverviewDesc,
						RangeValueOptions.of(5, 30, 1), null));

		AppRoot.getInstance().addWithCallback("prop_3d_fps_navigation", "10",
				new MenuEntry(TextStyle.PRESET_3D, 3, 2, StringTable.framesNavigation, StringTable.framesOverviewDesc,
						RangeValueOptions.of(2, 20, 1), null));

		// The 3D beta switch is registered only in experimental mode.
		if (AppSettings.instance.isExperimental()) {
			AppRoot.getInstance().addWithCallback("prop_3d_notsupported", "false",
					new MenuEntry(TextStyle.PRESET_3D, 2, 2, StringTable.threeDBeta, StringTable.threeDBetaDesc, null, null));

		}

	}

	public void updateRenderSize() {
		// The viewport follows the current screen size, scaled by renderScale.
		CanvasOps.setViewport(currentScreen.getScreenWidth(), currentScreen.getScreenHeight(), renderScale);
	}

}
