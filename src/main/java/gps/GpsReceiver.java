package gps;

import app.bluetooth.BtGpsSource;
import app.core.AppLog;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core2.IconLoader;
import app.core2.ObjectSerializer;
import app.core2.AppRoot;
import app.nmea.NmeaReader;
import settings.AppSettings;
import app.ui3.AppActions;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;

/**
 * Receiver of GPS data from a file, a serial port or a Bluetooth device
 * chosen by the user.
 */
public class GpsReceiver extends GpsReceiverBase implements CommandListener {

		/**
		 * Path to the file that opens while emulation or null if real
		 * connection is to be opened.
		 */
		String fileSource = null;
		/**
		 * Path to the Comm port that opens while real
		 * connection is to be opened.
		 */
		String portSource = null;
		/**
		 * Should a start and a stop command been sent to the gps receiver
		 */
		boolean autoStart = false;
		/**
		 * Static: the property is registered once per process until reset2 is called.
		 */
		static boolean registered;
		int selected = 0;
		/**
		 * Set by commandAction once the user answered the device list, also when nothing was picked.
		 */
		boolean answered;

	/**
	 * Use the tuner defined in the properties.
	 */
	public GpsReceiver() {
		super();
	}

	/**
	 * Create the implementation that reads from the given source for emulation
	 */
	public GpsReceiver(String source, boolean autoStart) {
		super();
		this.autoStart = autoStart;
		// A source starting with "comm" is treated as a serial port, any other as a file.
		if (source.startsWith("comm")) {
			portSource = source;
		} else {
			fileSource = source;
		}
	}

	// -----------------------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------------------

	@Override
	protected ProtocolHandler createProtocolHandler() {
		return new NmeaReader();
	}

	@Override
	protected GpsReader createReader(int type) {
		AppLog.logInfo("createReader-0", 30);
		// get the current reader object
		GpsReader reader = null;
		// Without a file source and unless type is 3, the reader is restored from the "gpsreader"
		// property; only type 1 reuses it, other types clear the stored value.
		if (fileSource == null && type != 3) {
			reader = createReaderFromStorage();
			if (type == 1 && reader != null) {
				return reader;
			}
			// the stored reader is not reused, so drop it.
			AppRoot.getInstance().setProperty("gpsreader", "");
		}
		if (reader == null) {
			AppLog.logInfo("createReader - No reader created from storage", 30);
			reader = selectReaderSafely();
			try {
				if (reader != null) {
					AppLog.logInfo("createReader - Store the reader.", 30);
					// The chosen reader is saved to the property so that the next open can restore
					// it.
					AppRoot.getInstance().setProperty("gpsreader", ObjectSerializer.toSerialString(reader));
				} else {
					AppLog.logNotice(StringTable.err0024CreateReader);
				}
			} catch (Exception e) {
				AppLog.logErrorTrace("createReader - ???: reader: " + reader, e);
				if (reader != null) {
					// The reader is closed before the error is passed on, so it is not left open.
					reader.close();
				}
				throw e;
			}
		}
		return reader;
	}

	@Override
	public void setAltitudeFilter(boolean enabled) {
	}

	public GpsReader selectReaderSafely() {
		try {
			return selectReader();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Selects a reader: the file or port given at construction, otherwise a
	 * Bluetooth device chosen by the user.
	 */
	@SneakyThrows
	public synchronized GpsReader selectReader() {
		AppLog.logInfo("getReaderNew - 0", 30);
		Moniker moniker;
		// A file source is used only when enabled in the settings; a port source otherwise takes
		// precedence over Bluetooth.
		if (AppSettings.instance.isFileSourceEnabled() && (fileSource != null)) {
			return new FileReader(fileSource);
		}

		if (portSource != null) {
			return new SerialReader(portSource, autoStart);
		}

		MonikerList monikers = new MonikerList();
		BtGpsSource.discoverDevices(monikers);
		AppLog.logInfo("getReaderNew - filled GpsMoniker list, size: " + monikers.size(), 30);

		// No discovered device is an error, not a null result.
		if (monikers.size() <=0) {
			// There is no GPS Sensor that we could find
			throw new RuntimeException(StringTable.noGpsReaderFound);
		}
		ObjectList listScreen = new ObjectList<String>(monikers.getNames());
		selected = -1;
		answered = false;

		AppActions.showList(StringTable.chooseGpsDevice, listScreen, this, IconLoader.loadIconPlain("load.svg"));

		// -----------------------------
		// freeze until selection
		// -----------------------------
		long end = System.currentTimeMillis() + 100000;
		while (!answered) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			wait(left);
		}
		// No answer within the timeout, or nothing picked, selects no device; with one device
		// that device is taken once the user answered.
		if (selected < 0) {
			moniker = null;
		} else if (monikers.size() > 1) {
			// Selection from list, freezed until selection.
			moniker = monikers.get(selected);
		} else {
			// only one gps sensor avail
			moniker = monikers.get(0);
		}

		if (moniker == null) {
			AppLog.logInfo("getReaderNew - No Gps Reader selected", 10);
			throw new RuntimeException(StringTable.noGpsReaderSelected);
		}

		AppLog.logInfo("getReaderNew - Before create actual reader (from moniker)", 30);
		GpsReader reader = moniker.createReader();
		AppLog.logInfo("getReaderNew - After create actual reader (from moniker)", 30);
		return reader;
	}

	private GpsReader createReaderFromStorage() {
		GpsReader reader = null;
		try {
			reader = (GpsReader) ObjectSerializer.fromSerialString(AppRoot.getInstance().getProperty("gpsreader"));
		} catch (Exception e) {
			AppLog.logInfo("createReaderFromStorage() failed!: " + AppRoot.getInstance().getProperty("gpsreader") + "  " + e, 10);
		}
		return reader;
	}



	public static void registerReader() {

		if (registered) {
			return;
		}
		try {
				AppRoot.getInstance().addWithCallback("gpsreader", null, MenuEntry.DEFAULT_ITEM);
			registered = true;
		} catch (Exception e) {
			AppLog.logError(StringTable.err0025GpsReceiver, e);
		}
	}
	public static void reset2() {
		registered = false;
	}

	@Override
	public void commandAction(Command command, Displayable d) {
		// Stores the chosen index and wakes selectReader, which waits on this object.
		synchronized (this) {
			selected = ((List)d).getSelectedIndex();
			answered = true;
			notify();

		}

	}
}
