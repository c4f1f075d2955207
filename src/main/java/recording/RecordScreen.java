/*
 * Builds the recording screen: an elapsed-time label, a start/pause/finish button row, a track
 * name field, save and filter check boxes, and a heart-rate pairing row when services exist. The
 * session's track count from the application context drives the layout. refreshItemStates rebuilds
 * the button row and shows or hides items for counts 1, 2 and 3. It runs on the UI thread whenever
 * scheduleRefresh is called from the constructor, startRecording, the three track events or
 * onTrackUpdated. Heart-rate samples from the subscribed service are shown on screen and forwarded
 * to the session's last track. The device callbacks, refreshLabels and itemStateChanged share the
 * connectionState and suppressEvents fields.
 */
package recording;

import app.core.AppLog;
import app.core.TextUtils2;
import app.core2.AppRoot;
import app.io.FileJob;
import app.io.ServerUrls;
import services.Services;
import app.service2.HeartRateListener;
import app.service2.HeartRateService;
import app.service2.Named;
import app.service2.DeviceSelectListener;
import app.statistics.ElapsedTimeStatistic;
import settings.AppSettings;
import app.stats.StatManager;
import app.stats.ValueObserver;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.track3.TrackUtils;
import app.track4.TrackManagementDialog;
import app.track4.TrackNameForm;
import app.track4.TrackStorage;
import app.ui.ActionLabel;
import app.ui.ChoiceItem;
import app.ui.CheckItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.Visualisation;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui4.Defaults;
import app.maplist.MapListScreen;
import app.overlay2.VisibilityUtil;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.Event;
import fendelor.apps.common.TrackSession;

/**
 * Registers itself as stat observer, app-event listener, item-state listener and device-select
 * listener. The matching callbacks are onChanged, onEvent, itemStateChanged and onDeviceSelected.
 */
public class RecordScreen 
	extends ActionLabel 
	implements 
		ValueObserver,
		AppEventListener,
		ItemStateListener,
		DeviceSelectListener
{
	/**
	 * Currently selected heart-rate service, possibly null. connectDevice releases it before
	 * replacing it.
	 */
	private HeartRateService heartRateDevice;
	/**
	 * Saved info for the paired device. While it is non-null, refreshLabels shows the device as
	 * paired.
	 */
	private Named deviceInfo;
	private ChoiceItem retryButton;
	private StringItem timeItem;
	private StringItem heartRateLabel;
	private ChoiceItem heartRateButton;
	private MapListScreen heartRateDialog;
	private CheckItem heartRateCheckBox;
	private StringItem deviceLabel;
	private ChoiceItem toggleButton;
	private CheckItem filterCheckBox;
	private StringItem retryItem;
	private CheckItem saveCheckBox;
	private TrackNameForm nameField;
	private ChoiceItem helpButton;
	private ActivityChoice activityChoice;
	private ChoiceItem finishButton;
	/**
	 * Set while code changes heartRateCheckBox, so that itemStateChanged ignores the box
	 * meanwhile.
	 */
	private boolean suppressEvents;

	private EntryGroup itemGroup;
	private StringItem infoItem;
	/**
	 * Last state set by connectDevice or the device callback. refreshLabels shows 3 as connected,
	 * 2 as connecting and any other value as not connected.
	 */
	private int connectionState;

	/**
	 * Position of the button row as returned by VisibilityUtil.replaceOrAppend. It is -1 until the
	 * first buildMenu.
	 */
	private int menuIndex = -1;

	private ChoiceItem pauseButton;

	/**
	 * Time of the last start or resume, in milliseconds. startRecording compares against it to
	 * decide on a segment break.
	 */
	private long lastUpdateTime;
	
	/**
	 * initUi runs first so that the items the observer callbacks update already exist.
	 */
	public RecordScreen() {
		super(StringTable.recordTrack, Visualisation.DISPLAY_AS_WIDGET);
		setTitleEnabled(false);

		setItemStateListener(this);
		initUi();
		
		StatManager.getInstance().addObserver(this);

		try {
			// A registration failure is only logged, and the screen then receives no track events.
			fendelor.apps.common.AppContext.addListener(this);
        }
        catch(Exception ex) {
            AppLog.logError("#Application.addApplicationListener", ex);
        }

		// Fills the duration label (00:00:00 unless StatManager is already running) and schedules
		// a refresh that sets the buttons for the current track count.
		onChanged(0); 
		scheduleRefresh();
	}

	/**
	 * Swaps in a new device, or none when given nulls. It releases the old device, resets the
	 * heart-rate text, sets state 1 and persists the choice. It starts listening at once unless
	 * the track count is 1; in that case startRecording starts the listener.
	 */
	private void connectDevice(HeartRateService device, Named deviceInfo) {
		try {
			if (heartRateDevice != null)
				heartRateDevice.releaseAccess();

			heartRateLabel.setText("-");
			
			setConnectionState(1);
			this.heartRateDevice = device;
			this.deviceInfo = deviceInfo;
			refreshLabels();
		
			Services.getInstance().saveSelectedService(device);
			Services.getInstance().saveServiceState(device, deviceInfo);
			
			if (fendelor.apps.common.AppContext.getApplication().getTrack().getCount() != 1)
				startHeartRateListener(heartRateDevice, this.deviceInfo);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the device label, the pair/unpair caption and the check box from deviceInfo and
	 * connectionState.
	 */
	private void refreshLabels() {
		suppressEvents = true;
		if (deviceInfo != null) {
			String label;
			// With a track count of 1 only the device name is shown, with no connection status.
			if (fendelor.apps.common.AppContext.getApplication().getTrack().getCount() == 1) {
				label = deviceInfo.getName();
			}
			else if (connectionState == 3) {
				label = TextUtils2.fillTemplate(StringTable.connected, new String[] { deviceInfo.getName() });
			}
			else if (connectionState == 2) {
				label = TextUtils2.fillTemplate(StringTable.connecting, new String[] { deviceInfo.getName() });
			}
			else {
				label = TextUtils2.fillTemplate(StringTable.notConnected, new String[] { deviceInfo.getName() });
			}
			deviceLabel.setText(label);
			heartRateButton.setCaption(StringTable.unpair);
			heartRateCheckBox.setChecked(true);
		}
		else if (deviceLabel != null) {
			deviceLabel.setText(StringTable.heartRateNotPaired);
			heartRateButton.setCaption(StringTable.pair);
			heartRateCheckBox.setChecked(false);
		}
		suppressEvents = false;
	}

	/**
	 * Posts refreshItemStates to the UI thread, so callers on any thread can request a refresh.
	 */
	private void scheduleRefresh() {
		AppController.runOnUi(new Runnable() {				
			public void run() {
				refreshItemStates();
			}
		});
	}
	
	/**
	 * Count 1 shows name, save and info and captions the toggle start. Count 2 hides those and
	 * finish, shows pause and captions resume. Count 3 shows pause and finish and captions pause.
	 * Any failure is logged.
	 */
	private void refreshItemStates() {
		try
		{
			int count = fendelor.apps.common.AppContext.getApplication().getTrack().getCount();

            // Any count other than 1 gets the full row with pause and finish. A count of 1 gets
            // the toggle plus the activity choice.
            buildMenu(count != 1);

			if(count == 1) {
				VisibilityUtil.applyFlagToTwo(false, pauseButton, finishButton);
				VisibilityUtil.applyFlagToThree(true, nameField, saveCheckBox, infoItem);
				
				// Clears the name so the next new track either takes what the user types or gets a
				// timestamp name.
				nameField.setText("");

				toggleButton.setColor(0xFF5BC236);
				toggleButton.setCaption(StringTable.startAction);
			}
			else if(count == 2) {
				VisibilityUtil.applyFlagToFour(false, nameField, saveCheckBox, infoItem, finishButton);
				VisibilityUtil.applyFlag(true, pauseButton);

				// Fills the name field from the last track's file name, but only while the field
				// is empty.
				updateNameFromTrack();

				toggleButton.setColor(0xFF5BC236);
				toggleButton.setCaption(StringTable.resume);
			}
			else if(count == 3) {
				VisibilityUtil.applyFlagToThree(false, nameField, saveCheckBox, infoItem);
				VisibilityUtil.applyFlagToTwo(true, pauseButton, finishButton);

				updateNameFromTrack();

				toggleButton.setColor(0xFFFFCC00);
				toggleButton.setCaption(StringTable.pause);

			}

			// The filter box reflects whether the "use filter" key exists in AppRoot, the same key
			// that itemStateChanged writes.
			int stat = AppRoot.getInstance().hasKey("use filter")? 1 : 0;
			filterCheckBox.setChecked(0 != stat);
		}
		catch(Exception e)
		{
			AppLog.logErrorTrace("#updateItemStates", e);
		}
	}

	private void updateNameFromTrack() {
		if(TextUtils2.isNullOrEmpty(nameField.getString())) {
			Track lastTrack = fendelor.apps.common.AppContext.getApplication().getTrack().getLastTrack();
			if(lastTrack != null) {
				String name = FileJob.fileName(lastTrack.getPath());
				nameField.setText(name);
			}
		}
	}

    /**
     * Each call creates a new toggle button and a new group. It then passes the group to
     * replaceOrAppend with the stored index and keeps the index returned.
     */
    private void buildMenu(boolean full) {
		toggleButton = new ChoiceItem(null, StringTable.startAction) {				
			public void onItemSelected(Command item, Item srcItem) {
				// A count of 3 resumes. Every other count starts, and startRecording itself
				// decides between a new track and continuing the last one.
				if(fendelor.apps.common.AppContext.getApplication().getTrack().getCount() != 3) {
					startRecording();
				}
				else {
					resumeRecording();
				}				
			}
		};

		if (full) {
			pauseButton = new ChoiceItem(null, StringTable.stopAction) {				
				public void onItemSelected(Command item, Item srcItem) {
					stopRecording();
				}
			};

			finishButton = new ChoiceItem(null, StringTable.waypointPlus) {				
				public void onItemSelected(Command item, Item srcItem) {
					finishTrack();
				}
			};

			pauseButton.setColor(0xFFFF0800);

			itemGroup = new EntryGroup(new ItemEntry[] {
				new ItemEntry(toggleButton, 1),
				new ItemEntry(pauseButton, 1),
				new ItemEntry(finishButton, 1)
			});
		}
		else {
			// Only the short menu creates activityChoice, which startRecording reads for a new
			// track's activity type.
			activityChoice = new ActivityChoice(false);
			activityChoice.loadFrom(Defaults.HINT);
			itemGroup = new EntryGroup(new ItemEntry[] { new ItemEntry(toggleButton, 1), new ItemEntry(activityChoice.getDisplay(), 2) });
		}
			
		menuIndex = VisibilityUtil.replaceOrAppend(this, menuIndex, itemGroup);
	}

    /**
     * Does nothing for a null device. The last subscribe argument is 600000 ms, that is ten
     * minutes.
     */
    private void startHeartRateListener(HeartRateService heartRateDevice, final Named deviceInfo) throws Exception {
    	if (heartRateDevice != null) {
    		heartRateDevice.subscribe(new HeartRateListener() {				
				public void onHeartRate(final long timestamp, final int bpm) {
					// The label update goes to the UI thread, while the sample is handed to the
					// last track on the callback's own thread.
					AppController.runOnUi(new Runnable() {
						public void run() {
				    		heartRateLabel.setText(Integer.toString(bpm));
						}
					});

					TrackSession trackSession = fendelor.apps.common.AppContext.getApplication().getTrack();
					if (trackSession != null) {
						Track track = trackSession.getLastTrack();
						if (track != null)
							track.onHeartRate(timestamp, bpm);
					}
				}

				public void onState(Named deviceInfo, boolean connected) {
				}				

				public void onConnectionState(int state, String message) {
					// The state is copied into a final local so that the Runnable can read it
					// later on the UI thread.
					final int connectionState = state;
					AppController.runOnUi(new Runnable() {
						public void run() {
							setConnectionState(connectionState);
						}
					});
				}
			}, deviceInfo, 10 * 60 * 1000);
    		refreshLabels();
    	}
    }

    /**
     * Releases device access and prints any failure instead of throwing it. The caller's field
     * keeps its reference.
     */
    private void closeDevice(HeartRateService heartRateDevice) {
    	if (heartRateDevice != null) {
    		try {
    			heartRateDevice.releaseAccess();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
	}

	private void initUi() {
		// deleteAll comes first, so the method can run again as the permission callback without
		// duplicating items.
		deleteAll();

        append(timeItem = new StringItem("",  ""));

        buildMenu(false);

        (nameField = new TrackNameForm("", "")).setHint(StringTable.enterTrackName);
        append(nameField);
      
        saveCheckBox = new CheckItem(null);
        
		infoItem = new StringItem(null, StringTable.takeTrail);

		filterCheckBox = new CheckItem(null);

        // createServices is called once here, and only its count is used: it decides whether the
        // heart-rate row is built and whether a device is restored.
        final boolean hasDevices = Services.getInstance().createServices().length > 0;

		// Without background permission, the save/filter and heart-rate rows are replaced by a
		// warning and a button that requests permission and then rebuilds the screen.
		if (!AppSettings.instance.hasBackgroundPermission()) {
			final RecordScreen self = this;
			final Runnable rebuild = new Runnable() {				
				public void run() {
					self.initUi();
				}
			};
			
			retryItem = new StringItem("", StringTable.backgroundRecordingWarning);
			retryButton = new ChoiceItem(StringTable.changePermissionNow) {				
				public void onItemSelected(Command item, Item srcItem) {
					AppSettings.instance.requestPermission(rebuild);
				}
			};

			append(retryItem);
			append(retryButton);
		}
		else {
			new EntryGroup(new ItemEntry[] {
					new ItemEntry(saveCheckBox, 1), 
					new ItemEntry(infoItem, 999), 
					new ItemEntry(filterCheckBox, 1),
					new ItemEntry(new StringItem(null, StringTable.withFilter), 30)}).attachTo(this);

			if (hasDevices) {
				deviceLabel = new StringItem(null, StringTable.heartRateNotPaired);

		        heartRateButton = new ChoiceItem(StringTable.pair) {				
					public void onItemSelected(Command item, Item srcItem) {
						showHeartRateInfo();
					}
				};

		        helpButton = new ChoiceItem("?") {
					public void onItemSelected(Command item, Item srcItem) {
						AppActions.openPlatformUrl(ServerUrls.getInstance().buildUrl(ServerUrls.heartRateBeltWiki));
					}
				};

		        heartRateCheckBox = new CheckItem(null);
				heartRateLabel = new StringItem(null, "-");

		        new EntryGroup(new ItemEntry[] {
		        	new ItemEntry(heartRateCheckBox),
		        	new ItemEntry(deviceLabel, 30), 
		        	new ItemEntry(helpButton, 1)
		        }).attachTo(this);
			}
		}

        if (hasDevices) {
			restoreHeartRate();
        }
	}

	/**
	 * Loads the saved service and its stored info. A failure is logged and leaves the fields as
	 * far as they were assigned.
	 */
	private void restoreHeartRate() {
		try {
			heartRateDevice = Services.getInstance().getSelectedService();
			deviceInfo = Services.getInstance().loadServiceState(heartRateDevice);
			refreshLabels();
		}
		catch(Exception ex) {
			AppLog.logErrorTrace("Restore heart rate device failed! " + ex.getMessage(), ex);
		}
	}

	private void showHeartRateInfo() {
		// The dialog is created once and reused. start receives this screen, which implements
		// DeviceSelectListener.
		if (heartRateDialog == null)
			heartRateDialog = new MapListScreen();
		heartRateDialog.start(this);
	}
	
	private void setConnectionState(int connectionState) {
		// Only a real change triggers refreshLabels, so repeated identical states do not redraw
		// the labels.
		if (this.connectionState != connectionState) {
			this.connectionState = connectionState;
			refreshLabels();
		}
	}

	/**
	 * Reuses the session's last track if there is one; otherwise it creates a new track named from
	 * the field. It then applies the filter flag, adds the track to the session and starts
	 * statistics. It is serialized with stopRecording and resumeRecording on this object.
	 */
	public synchronized void startRecording() {
		try {
			TrackSession session = fendelor.apps.common.AppContext.getApplication().getTrack();
			Track track = session.getLastTrack();

			// At count 1 connectDevice did not start the listener, so it is started here. A
			// failure is logged and recording goes on.
			if (session.getCount() == 1) {
				try {
					startHeartRateListener(heartRateDevice, deviceInfo);
				}
				catch(Exception ex) {
					AppLog.logErrorTrace("connectToHeartRateDevice", ex);
				}
			}

			long time = System.currentTimeMillis();
 
			boolean saveFlag = false;
			if (track == null) {
		        String name = nameField.getString();
				// A blank name becomes TrackUtils.timestampName() and is written back to the
				// field. Otherwise slashes become underscores, so "a/b" is saved as a_b.trk in the
				// tracks directory.
				if (name.trim().length() == 0) {
					name = TrackUtils.timestampName();
					nameField.setText(name);
                }
				else {
					name = name.replace('/', '_');
                }

				String path = FileJob.joinPath(TrackStorage.tracksDirectory(), name + ".trk");
				track = new Track(TrackErrorConfig.getInstance().withFlags(true, false), path);
				track.setActivityType(activityChoice.getActivity());
				// Only a new track uses the save check box. A continued track is added with
				// saveFlag false.
				saveFlag = saveCheckBox.isChecked();
			}
			else if (time - lastUpdateTime > 3 * 1000)
				track.markSegmentBreak(true);

			// The filter check box is applied to every started or continued track.
			track.setClosed(filterCheckBox.isChecked());
			session.addTrack(track, saveFlag);
			
			StatManager.getInstance().start(track);
			lastUpdateTime = time;
	
			scheduleRefresh();

			// The power-save warning and a device-specific help message are shown only after
			// recording has been set up.
			if (AppSettings.instance.needsPowerSaveWarning())
				AppActions.showNavigableMessage(null, StringTable.powerSaveGps, true);

			if (AppSettings.instance.isHuaweiAndroid8())
				AppActions.showHelpOnce("Huawei: Android 8 Fehler", "Dieses Huawei Gerät hat möglicherweise ein fehlerhaftes Android 8 Huawei-SW-Update, welches den GPS Hintergrund-Prozess nicht unterstützt.\nDadurch kann es bei der Aufzeichung zu GPS Ausfällen kommen, unter 'Mehr Info' in den FAQs sind mögliche Lösungen zu finden \n", "Mehr Info", ServerUrls.getInstance().buildUrl(ServerUrls.faqWiki));

			refreshLabels();
		}
		catch (Exception ex) {
			// Any failure is logged as one line and not shown to the user.
			AppLog.logErrorLine(ex.toString());
		}
	}

	/**
	 * Releases the heart-rate device first, then stops StatManager for the session's last track.
	 * Failures are logged.
	 */
	public synchronized void stopRecording() {
		try {
			closeDevice(heartRateDevice);
			StatManager.getInstance().stop(fendelor.apps.common.AppContext.getApplication().getTrack().getLastTrack());     
			fendelor.apps.common.AppContext.getApplication().getTrack().setRecording(true);
		}
		catch(Exception ex) {
			AppLog.logErrorLine(ex.toString());
		}
	}

	@Override
	public void onEvent(Event event, Object arg) {
		// Each of the three track events only schedules a refresh. Other events are ignored.
		if(event == trackStart) {
			scheduleRefresh();
		} else if(event == trackPause) {
			scheduleRefresh();
		} else if(event == trackStop) {
			scheduleRefresh();
		}
	}

	@Override
	public void itemStateChanged(Item item) {
		// Stores the new state as "true" or "false" under "use filter" and applies it at once to
		// the last track, if there is one.
		if (item == filterCheckBox) {
			try {
				boolean filter = filterCheckBox.isChecked();
				TrackSession session = fendelor.apps.common.AppContext.getApplication().getTrack();
				AppRoot.getInstance().setString("use filter", filter? "true" : "false");
				if (session != null) {
					Track track = session.getLastTrack();
					if (track != null)
						track.setClosed(filter);
				}
			}
			catch(Exception e) {
				AppLog.logErrorTrace("#mFilterCheckBox.onCheckedChanged", e);
			}
		}

		// Checking the box never pairs directly: it opens the device dialog and unchecks the box
		// again. The box becomes checked only through refreshLabels once a device is connected.
		// Unchecking disconnects by passing nulls to connectDevice.
		if (item == heartRateCheckBox && !suppressEvents) {
			if (heartRateCheckBox.isChecked()) {
				showHeartRateInfo();
				suppressEvents = true;
				heartRateCheckBox.setChecked(false);
				suppressEvents = false;
			}
			else {
				connectDevice(null, null);
			}
		}
	}

	/**
	 * Hands saving of the current track to TrackManagementDialog.
	 */
	public void finishTrack() {
		TrackManagementDialog.saveCurrentTrack();
	}

	public void onTrackUpdated(Track track) {
		scheduleRefresh();
	}

	/**
	 * Stamps lastUpdateTime so that a startRecording within the next 3000 ms does not mark a
	 * segment break.
	 */
	public synchronized void resumeRecording() {
		try {
	      lastUpdateTime = System.currentTimeMillis();
	      fendelor.apps.common.AppContext.getApplication().getTrack().upload();
	      StatManager.getInstance().shutdown();
	   }
	   catch(Exception ex) {
		   AppLog.logErrorLine(ex.toString());
	   }
	}

	@Override
	public void onChanged(int recordingState) {
		AppController.runOnUi(new Runnable() {			
			public void run() {
				if (StatManager.getInstance().isRunning()) {
					timeItem.setText(StringTable.duration + " " + StatManager.getInstance().getStatistic(ElapsedTimeStatistic.instanceIndex).getFormatted());
				}
				else {
					timeItem.setText(StringTable.duration + " 00:00:00");
				}
			}
		});
	}

	@Override
	public void onDeviceSelected(HeartRateService device, Named info) {
		try {
			connectDevice(device, info);
			if (info != null)
				Services.getInstance().saveServiceState(device, info);
		}
		catch(Exception e) {
			e.printStackTrace();
		}		
	}

}
