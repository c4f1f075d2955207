/*
 * Base class for position sources. A static factory builds the single shared provider for a
 * numeric type, registers altitude, coordinate-format and filter settings with it as the callback,
 * and applies each setting once at creation. Subclasses report fixes through fireLocationEvent,
 * which updates the shared last state (playing sounds on some changes), fires expired Timeouts,
 * then hands the fix to the FixListeners in list order. Start and stop call onStart/onStop and
 * override the reported state for one provider event. processLocation smooths and offsets
 * altitude, then may replace it from the elevation model or the barometric corrector, depending on
 * the chosen altitude source.
 */
package app.geo;

import app.core.ArrayValueOptions;
import app.core.AppLog;
import app.core.MenuEntry;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.TextStyle;
import app.core2.StorageDirs;
import app.core2.AppRoot;
import support.Statistics;
import app.elevation.ElevationModel;
import app.elevation.ElevationModels;
import app.geo2.Coordinate;
import app.geo2.FixListener;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.map4.MapView3;
import app.sound.SoundManager;
import app.ui3.AppActions;
import location.LocationDriver;
import app.filter.AltitudeFilter;
import gps.GpsReceiver;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import shared.onyx.lang.StringTable;
import settings.AppSettings;
import java.util.Vector;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.LocationListenerRegistry;

public abstract class LocationProvider implements Tracker, StringCallback, LocationListenerRegistry {
	private boolean started;
	/**
	 * The one shared provider; createProvider replaces it when the type changes, and reset2 clears
	 * it.
	 */
	public static LocationProvider current;
	protected static boolean initialized;
	protected Vector listeners = new Vector();
	private static long lastToggle;
	/**
	 * State seen at the previous notification, shared by all providers and compared with the int
	 * state in updateState.
	 */
	private static long lastState;
	/**
	 * -1 means getState reports getRawState; start and stop set another value only while their
	 * single provider event runs.
	 */
	private int overrideState = -1;
	private static BaroCorrector helper;
	public static int providerType;
	/**
	 * Metres added to every fixed altitude; onValue keeps it strictly between -100 and 100.
	 */
	protected static int altAdjustment;
	/**
	 * Altitude source chosen in settings: 0 GPS, 1 elevation model, 2 barometric, as
	 * processLocation switches on it.
	 */
	protected int altValues;
	/**
	 * Null means no smoothing; replaced by the "alt_filter" setting.
	 */
	private AltitudeFilter filter;
	private Vector stateListeners = new Vector();

	/**
	 * 7 is the state stop reports while it notifies listeners.
	 */
	public static boolean isSpecialState(int state) {
		return state == 3 || state == 7;
	}

	/**
	 * State bookkeeping runs before delivery, so it sees any overridden state. A listener that
	 * throws is logged and the rest still get the fix; fix is null for provider events.
	 */
	private void notifyListeners(LocationProvider src, GpsFix fix) {
		updateState();
		notifyStateListeners();

		FixListener listener = null;
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listener = (FixListener) listeners.elementAt(i);
				if (listener == null)
					continue;
				listener.onFix(src, fix);
			} catch (Exception ex) {
				ex.printStackTrace();
				AppLog.logErrorTrace("Notify LocationListener failed! " + listener, ex);
			}
		}
	}

	private void notifyStateListeners() {
		for (int i = 0; i < stateListeners.size(); i++) {
			Timeout timeout = (Timeout) stateListeners.elementAt(i);
			timeout.fireIfExpired();
		}
	}

	/**
	 * State 4 is skipped entirely and leaves lastState unchanged, so 1→4→2 still plays the
	 * important sound as if going straight from 1 to 2. Entering 1 plays the standard sound; going
	 * from 1 to 2 or 3 plays the important one. Any state other than 1 resets heading stability.
	 */
	private void updateState() {
		int state = getState();
		if (state == 4)
			return;

		if (state != 1)
			HeadingTracker.stability = 0;

		long cur = state;
		if (lastState != cur) {
			if (state == 1) {
				SoundManager.instance.standardSound.play();
			} else {
				if (lastState == 1 && (state == 2 || state == 3)) {
					SoundManager.instance.importantSound.play();
				}
			}

		}
		lastState = cur;
	}

	/**
	 * Uses the model height when the GPS altitude is zero or below, or the model delta is under
	 * 40. Example: altitude 350 with delta 25 takes the model height; with delta 60 it keeps 350.
	 * Returns true only when the altitude was replaced.
	 */
	private boolean snapToTerrain(GpsFix fix) {
		ElevationModel m = ElevationModels.getDefault();
		Coordinate c = fix.getLocation();
		if (m != null && c != null) {
			try {
				int[] r = m.getElevationAndDelta(c);
				int height = r[0];
				int diff = r[1];
				if (c.getAltitude() <= 0 || diff < 40) {
					c.setAltitude(height);
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Flips map visibility at most once per 500 ms and only when a blink was requested; the
	 * request is consumed by the flip.
	 */
	public static void toggleBlink() {
		long now = System.currentTimeMillis();
		if ((now - lastToggle) > 500 && MapView3.blinkRequested) {
			MapView3.visible = !MapView3.visible;
			MapView3.blinkRequested = false;
			lastToggle = now;
		}
	}

	/**
	 * Smoothing weight is 100 divided by the integer vertical accuracy: accuracy 20 gives 5, 5.5
	 * gives 20, 150 gives 0 by integer division, and below 1 gives 1. The result is clamped at 0
	 * before the offset is added, so a negative offset can still yield a negative altitude. Fixes
	 * that are not fixed are left alone.
	 */
	private void adjustAltitude(GpsFix fix, float altAdjust) {
		if (fix != null) {
			if (fix.isFixed()) {
				Coordinate coord = fix.getLocation();
				int alt = (int)coord.getAltitude();
				float prec = fix.getVerticalAccuracy();
				int mul = (int) prec;
				if (mul>0) {
					mul=100/mul;
				} else {
					mul=1;
				}
				if (filter!=null)
					alt = filter.smooth(alt,mul);
				if (alt<0) alt=0;
				coord.setAltitude(alt + altAdjust);
			}
		}
	}

	/**
	 * Re-sends the last location to all listeners, for example after a setting changes; errors are
	 * only printed.
	 */
	public static void refreshCurrent() {
		if (current != null) {
			try {
				current.fireLocationEvent(current.getLastLocation());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The first call runs initGpsSource, which sets the type to 2.
	 */
	public static LocationProvider getInstance() throws IllegalAccessException, InstantiationException {
		initGpsSource();
		return createProvider(providerType);
	}
	
	/**
	 * Asking for the same type returns the existing provider. Changing the type stops the old one
	 * and hands its listeners to the new one if the new one has none yet. An unknown type leaves
	 * current null and returns null, yet still marks the source initialized.
	 */
	public static LocationProvider createProvider(int type) throws IllegalAccessException, InstantiationException {
		Vector listeners = null;
		if (current != null && providerType != type) {
			current.stop();
			listeners = current.listeners;
			current = null;
		}
		
		if (current == null) {
			providerType = type;
			initialized = true;
			switch (providerType) {
			case 1:
				current = new GpsReceiver();
				providerType = 1;
				break;
			case 2:
				int mask = GpsTracker.STATE_OFF;
				current = (LocationProvider)GpsTracker.class.newInstance();
				providerType = 2;
				break;
			case 3:
				// Prefers the recorded gps.trk and falls back to gps.txt when isValidMapDir
				// rejects the first path.
				String dir = (AppContext.getApplication().getDirectory("app") + "/gps.trk");
				if (!StorageDirs.isValidMapDir(dir))
					dir = AppContext.getApplication().getDirectory("app") + "/gps.txt";
				current = new GpsReceiver(dir, false);
				providerType = 3;
				break;
			case 4:
				// providerType stays 4 from the assignment before the switch.
				current = new GpsReceiver("comm:AT5;baudrate=9600", true);
				break;
			}
			if (current!=null) {
				if (listeners!=null && current.listeners.size()==0) current.listeners=listeners;

				AppRoot.getInstance().addWithCallback("alt_adjustment", "" + DeviceInfo.getInstance().getMask(),
						new MenuEntry(TextStyle.PRESET_L, 3, 2, StringTable.altitudeCorrection, StringTable.altitudeCorrectionDesc, RangeValueOptions.of(-100, 100,1).withUnit("m"), LocationProvider.current));
				// Applies the stored value to the new provider at once, so settings take effect
				// without waiting for a change.
				LocationProvider.current.onValue("alt_adjustment");
				AppRoot.getInstance().addWithCallback("agps", "true",
						new MenuEntry(TextStyle.PRESET_L, 2, 162, StringTable.aGpsSupport, StringTable.aGpsDesc));
				AppRoot.getInstance().addWithCallback("use orientation", "true",
						new MenuEntry(TextStyle.PRESET_K, 2, 2, StringTable.useCompass, StringTable.useCompassDesc));
				AppRoot.getInstance().addWithCallback("coordinate format","0",
						new MenuEntry(TextStyle.PRESET_F, 1, 2, StringTable.coordinateFormat, StringTable.coordinateFormatDesc, new ArrayValueOptions(Coordinate.colonFormatNames),LocationProvider.current));
				LocationProvider.current.onValue("coordinate format");

				String[] altList;
				// The barometric option is offered only with useSecure, matching the check for
				// value 2 in onValue.
				if (DeviceInfo.getInstance().useSecure) {
					altList=new String[] {"GPS", "Höhenmodell", "Luftdruck"};
				} else {
					altList=new String[] {"GPS", "Höhenmodell"};
				}
				AppRoot.getInstance().addWithCallback("alt_values","0",
						new MenuEntry(TextStyle.PRESET_K, 3, 2, StringTable.altitudeSource, StringTable.altitudeSourceDesc, new ArrayValueOptions(altList),LocationProvider.current));
				LocationProvider.current.onValue("alt_values");
				if (LocationDriver.isSupported()) {
					AppRoot.getInstance().addWithCallback("special.altitude.filter","true",
							new MenuEntry(TextStyle.PRESET_L, 2, 2, StringTable.androidAltitudeFilter, StringTable.androidAltitudeFilterDesc, MenuEntry.NO_FILTER,LocationProvider.current));
					LocationProvider.current.onValue("special.altitude.filter");
				}
				AppRoot.getInstance().addWithCallback("alt_filter","1",
						new MenuEntry(TextStyle.PRESET_K, 3, 2, StringTable.altitudeFilter, StringTable.altitudeFilterDesc, new ArrayValueOptions(new String[] {StringTable.noFilter, StringTable.lightFilter, StringTable.strongFilter, StringTable.veryStrongFilter}),LocationProvider.current));
				LocationProvider.current.onValue("alt_filter");
			}
		}
		return current;
	}

	public static int getProviderType() {
		return providerType;
	}

	/**
	 * Type 3 replays the recorded file in the app directory, which needs no device or user choice,
	 * so it is connected at start-up even when no connection was remembered.
	 */
	public boolean isAutoConnect() {
		return providerType == 3;
	}

	/**
	 * Runs until it succeeds once, or again after reset2. Any stored non-zero source is forced
	 * back to "0", and the type is always 2; the callback does the same for later choices, and on
	 * Android it first offers a store link. The extended option list is used when the IMEI system
	 * property exists. On failure the error is logged and initialized stays false, so the next
	 * call retries.
	 */
	private static void initGpsSource() {
		if (initialized)
			return;

		providerType = 0;
		try {
			String n = System.getProperty("com.sonyericsson.imei");
			StringCallback sc = new StringCallback() {
				public void onValue(String s) {
					if (AppRoot.getInstance().getInt(s) != 0) {
						if (AppSettings.instance.isAndroid()) {
							AppActions.showPrompt(StringTable.question, StringTable.bluetoothGpsDeprecated, new CommandListener() {

								public void commandAction(Command item, Displayable state) {
									if (item == AppActions.cmdConfirm) {
										AppActions.openPlatformUrl("market://details?id=de.mobilej.btgps");
									}
								}
							});
						}
						AppRoot.getInstance().setString(s, "0");
					}
				}
			};
			ArrayValueOptions inputValueOptions = new ArrayValueOptions(n == null ? StringTable.gpsSourceOptions : StringTable.gpsSourceOptionsExtended);
			AppRoot.getInstance().addWithCallback("gps source","0",
					new MenuEntry(TextStyle.PRESET_K, 3, 2 | DeviceInfo.getInstance().mode, StringTable.gpsSource, StringTable.gpsSourceDescription, inputValueOptions, sc));
			int in = AppRoot.getInstance().getInt("gps source");
			if (in != 0) {
				AppRoot.getInstance().setString("gps source", "0");
			}

			providerType = 2;
			initialized = true;
			helper = new BaroCorrector(ElevationModels.getDefault(), AppRoot.getInstance());
		} catch (Exception ex) {
			AppLog.logErrorTrace("LocationProvider init", ex);
		}
	}
	/**
	 * Clearing initialized makes the next getInstance rerun initGpsSource; the listener list is
	 * emptied, so a later provider starts with none.
	 */
	public static void reset2() {
		initialized = false;
		if (current != null) {
			current.stop();
			if (current.listeners != null)
				current.listeners.removeAllElements();
			current = null;
		}
	}

	public String getName() {
		return StringTable.searchingSatellitesDots;
	}

	public boolean isAltitudeSupported() {
		return false;
	}

	/**
	 * For "alt_values", 2 uses the geoid only with useSecure and otherwise falls through to 1;
	 * other values do not call setUseGeoid. For "alt_filter", 1 to 3 select windows 10, 30 and
	 * 100, 0 removes the filter, and other values keep the old one.
	 */
	public synchronized void onValue(String p) {
		if (p.equals("alt_adjustment")) {
			int aa = AppRoot.getInstance().getInt("alt_adjustment");
			// Exactly 100 or -100 is rejected, and the previous adjustment stays.
			if (aa < 100 && aa > -100)
				altAdjustment = aa;
		} else if (p.equals("coordinate format")) {
			Coordinate.defaultFormat = Coordinate.formatCode(AppRoot.getInstance().getProperty("coordinate format"));
		} else if (p.equals("alt_values")) {
			int alt = AppRoot.getInstance().getInt("alt_values");
			altValues = alt;
			switch (alt) {
			case 0:
				setUseGeoid(false);
				break;
			case 2:
				if (DeviceInfo.getInstance().useSecure) {
					setUseGeoid(true);
					break;
				}
				// falls through
			case 1:
				setUseGeoid(false);
			}
		} else if (p.equals("special.altitude.filter")) {
			// Applied to the shared current provider, which may not be this one.
			if (current!=null)
				current.setAltitudeFilter(AppRoot.getInstance().hasKey("special.altitude.filter"));
		} else if (p.equals("alt_filter")) {
			int alt = AppRoot.getInstance().getInt("alt_filter");
			switch (alt) {
			case 0:
				filter=null;
				break;
			case 1:
				filter=new AltitudeFilter(10);
				break;
			case 2:
				filter=new AltitudeFilter(30);
				break;
			case 3:
				filter=new AltitudeFilter(100);
			}
		}
	}

	protected void fireProviderEvent(LocationProvider src) {
		notifyListeners(src, null);
	}

	public abstract void setAltitudeFilter(boolean v);

	protected void fireLocationEvent(GpsFix fix) {
		notifyListeners(this, fix);
	}

	public void removeListener(FixListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}
	
	public void startWithMode(int mode) {
		startWithState(mode,5);
	}

	/**
	 * Ignored once started. Listeners get a provider event with the given state before onStart
	 * runs, and the finally restores -1 even if it throws. started is set only after onStart
	 * returns.
	 */
	public void startWithState(int mode, int state) {
		if (started)
			return;
		try {
			overrideState = state;
			fireProviderEvent(this);
		} finally {
			overrideState = -1;
		}
		onStart(mode);
		started = true;
		Statistics.getInstance().gpsStartCount++;


	}

	protected abstract void onStart(int mode);

	protected abstract void onStop();

	public abstract GpsFix getLastLocation();

	public void reset() {
		return;
	}

	public boolean isCalibrating(boolean pwr) {
		return false;
	}

	/**
	 * A timeout already registered is not added twice.
	 */
	public void addTimeout(Timeout timeout) {
		synchronized (stateListeners) {
			if (!stateListeners.contains(timeout))
				stateListeners.addElement(timeout);
		}
	}

	public void removeTimeout(Timeout listener) {
		synchronized (stateListeners) {
			stateListeners.removeElement(listener);
		}
	}

	/**
	 * Inserts before the first listener whose interval is less than or equal to the new one.
	 * Example: intervals [1000, 500] plus a new 500 become [1000, new 500, 500]. Null entries are
	 * passed over.
	 */
	public void addListener(FixListener listener) {
		synchronized (listeners) {
			// keep the listeners ordered by descending interval
			if (!listeners.contains(listener)) {
				int pos = 0;
				for (pos = 0; pos < listeners.size(); pos++) {
					FixListener l2 = (FixListener) listeners.elementAt(pos);
					if (l2 != null && l2.getInterval() <= listener.getInterval())
						break;
				}
				listeners.insertElementAt(listener, pos);
			}
		}
	}

	/**
	 * onStop runs first, then listeners see a provider event with state 7.
	 */
	public void stop() {
		if (!started)
			return;
		started = false;
		onStop();
		try {
			overrideState = 7;
			fireProviderEvent(this);
		} finally {
			overrideState = -1;
		}
	}

	public boolean setUseGeoid(boolean value) {
		return false;
	}

	/**
	 * Providers count as equal when their toString texts match; the constant hashCode stays
	 * consistent with this.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;
		return toString().equals(other.toString());
	}

	public String toString() {
		return "LocationProvider";
	}

	/**
	 * The offset and smoothing always apply; the chosen source may then replace the altitude.
	 */
	protected void processLocation(GpsFix fix) {
		adjustAltitude(fix, altAdjustment);
		switch (altValues) {
		case 1: // elevation model
			snapToTerrain(fix);
			break;
		case 2: // barometric
			if (helper != null)
				helper.updateAltitude(fix);
			break;
		}
	}

	public int getState() {
		if (overrideState != -1)
			return overrideState;
		return getRawState();
	}

	abstract protected int getRawState();

	public int hashCode() {
		return 1;
	}

	public boolean isPaused() {
		return false;
	}
}
