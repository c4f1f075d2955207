/*
 * Listens for a whistle while the app is paused, switched on and off by a boolean preference. The
 * constructor registers for events and preference callbacks, reads the current value and attaches
 * a menu command that flips it. A pause starts a background thread that feeds audio frames to
 * WhistleAnalyzer until a whistle is found or stop clears recording.
 */
package app.media;

import app.core.AppLog;
import app.core.MenuEntry;
import app.core.MenuItem2;
import app.core.Plugin;
import app.core.StringCallback;
import app.core.TextStyle;
import app.core.Tristate;
import app.service2.AudioInput;
import app.service2.ToggleService;
import app.bootstrap.AppBootstrap;
import app.ui3.AppActions;
import settings.AppSettings;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Event;
import services.Services;

public class WhistleDetector implements ToggleService, StringCallback,AppEventListener {

	/**
	 * Static, so both flags are shared by every instance. recording is volatile so the capture
	 * thread sees stop() calls made from other threads.
	 */
	private static boolean whistleEnabled = false;
	private static volatile boolean recording = false;

	private AppHost host = null;
	private String settingKey = null;
	private WhistleAnalyzer analyzer = null;

	public WhistleDetector(AppHost host) {
		this.host = host;
		this.settingKey = "whistle";
		recording = false;
		analyzer = new WhistleAnalyzer();
		host.getEventRegistry().register(this);
		
		MenuEntry me = new MenuEntry(TextStyle.PRESET_DISPLAY,2,162,StringTable.whistleActivation,StringTable.whistleActivationDesc,null,this);
		
		AppBootstrap.getHandler().getPreferences().addWithCallback(settingKey,"false",me);

		// Applies the value already stored under the key at construction.
		onValue(settingKey);

		/** disable whistle at start */
		AbstractMenuCommand am = new AbstractMenuCommand(MenuItem2.WHISTLE, CommandCategory.NORMAL) {
			
			@Override
			public Object execute(CommandContext sc, Plugin menu) {
				final boolean e = AppBootstrap.getHandler().getPreferences().getBoolean(settingKey, false);			
				AppBootstrap.getHandler().getPreferences().setString(settingKey, String.valueOf(!e));				
				return null;
			}
			
			@Override
			public Tristate getOptions() {
				try {
					return Tristate.of(whistleEnabled);
				} catch (Exception e) {
					e.printStackTrace();
					return Tristate.of(false);
				}
			}	
					
			@Override
			public void setCategory(CommandCategory c) {
				super.setCategory(c);
				// Each time the command is put in the NORMAL category, the preference is reset to
				// false, so listening stays off until the user turns it on.
				if (c == CommandCategory.NORMAL) {
					/** disable autostart on startup */
					try {
						AppBootstrap.getHandler().getPreferences().setString(settingKey, String.valueOf(false));
					} catch (Exception e) {
						AppLog.logErrorTrace("disable whistle command failed!", e);
					}
				}
			}
		};
		try {
			AppHost h = host;
			if (h != null && h.getMapView() != null) {
				h.getMapView().attach(am);
			}
			// Applies the same reset at construction when the command is already NORMAL.
			if (am.getConfig() == CommandCategory.NORMAL) {
				AppBootstrap.getHandler().getPreferences().setString(settingKey, String.valueOf(false));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private AudioInput currentSource() {
		return Services.getInstance().createAudioInput();
	}

	@Override
	public void onValue(String key) {
		if (key.equals(settingKey)) {
			whistleEnabled = AppBootstrap.getHandler().getPreferences().getBoolean(key, false);
			if (!whistleEnabled) {
				stop();
			}
			if (whistleEnabled) {
				AppSettings.instance.post(new Runnable() {
					
					@Override
					public void run() {
						AppActions.showMessage(null, StringTable.whistleDetectionOn);					
					}
				});
			}		
		}
	}

	@Override
	public void onEvent(Event e , Object config) {
		// While disabled, every event is ignored, so neither start nor pause touches recording.
		if(!isEnabled())
			return;
		if(e == appStarted) {
			stop();
		}
		if(e == appPaused) {
			// Listens only when the pause was not caused by the user leaving. Each start creates a
			// fresh AudioInput.
			if(!host.wasUserLeaving()) {
				startRecording(currentSource());
			}
			else stop();
		}

	}


	public void startRecording(final AudioInput sensor) {
		// The flag stops another thread from starting while it is set. It is set here, before the
		// thread runs.
		if (!recording) {
			recording = true;
			final Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (analyzer != null && sensor != null) {
							// Uses the input's sample rate, channel count and bits per sample.
							// This also resets the analyzer's level history to 15 entries.
							analyzer.configure(sensor.getSampleRate(), sensor.getChannelCount(), sensor.getBitsPerSample());
						}

						while (recording && analyzer != null) {
							if (sensor == null) {
								break;
							}
							// Each pass starts the input, waits 10 ms and takes its payload as one
							// frame.
							sensor.start();
							try {
								Thread.sleep(10L);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							byte[] am2 = sensor.getPayload();
							if (analyzer.isWhistle(am2) == true) {
								sensor.stop();
								// The host is notified once and the loop ends.
								host.onWhistleDetected();
								break;
							}
						}
						sensor.stop();
						return;

					} catch (Exception ex) {
						AppLog.logErrorTrace("#recordingThread",ex);
						// Cleared on failure so that a later startRecording can launch a new
						// thread.
						recording = false;
						if (sensor != null) {
							sensor.stop();
						}
					}
				}
			});
			thread.start();
		}
	}

	@Override
	public boolean isEnabled() {
		return whistleEnabled;
	}

	@Override
	public void stop() {
		// Only clears the flag. The thread notices at its next loop check and stops the input
		// itself.
		recording = false;
	}

	
}
