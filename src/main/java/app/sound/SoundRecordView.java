/*
 * Records audio to a named file in the "sounds" folder, for at most 30 seconds. One button toggles
 * between starting and stopping, and startTime being zero marks the idle state. While recording, a
 * Timer ticks every 100 ms and updates a gauge and elapsed time on the UI thread, and stops on its
 * own at the limit. Each stop releases the recording, hands its path to the subclass through
 * onRecordingFinished, and cancels the timer.
 */
package app.sound;

import app.io.FileJob;
import app.core.AppLog;
import services.Services;
import app.service2.SoundDevice;
import app.service2.Session;
import app.ui.CommandItem;
import app.ui3.AppActions;
import app.ui3.AppController;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

public abstract class SoundRecordView extends Form implements CommandListener
{
	private Displayable returnScreen;
	private TextField fileNameField;
	private Session recording;

	private CommandItem recordButton;
	private static final Command recordCommand = new Command(StringTable.selection, 5, 1);
	private long startTime;
	private Gauge progressGauge;
	private StringItem statusField;

	private String currentFile; // path
	private TimerTask timerTask;
	private Timer timer = new Timer();

	public SoundRecordView(Displayable screen, String fileName)
	{
		super(StringTable.recordAction);

		returnScreen = screen;

		addCommand(AppController.cmdSelect);
		setCommandListener(this);

		fileNameField = new TextField(StringTable.fileName, fileName, 100, 1);
		append(fileNameField);

		statusField = new StringItem(null, StringTable.maxRecordTime);
		append(statusField);

		progressGauge = new Gauge(null, false, 100, 0);
		append(progressGauge);

		recordButton = new CommandItem(StringTable.start) { protected void onPressed() { toggleRecording(); } };
		append(recordButton);
	}
	
	/**
	 * If the device is missing or openRecording returns null, it returns with startTime still
	 * zero, so the next press tries again.
	 */
	private void startRecording()
	{
		SoundDevice deviceManager = Services.getInstance().createSoundDevice();
		if(deviceManager == null) return;

		// Path is the "sounds" folder joined with name + "." + the recording extension.
		currentFile = FileJob.joinPath(fendelor.apps.common.AppContext.getApplication().getDirectory("sounds"), fileNameField.getString() + "." + deviceManager.getRecordingExtension());
		recording = deviceManager.openRecording(currentFile);
		if (recording == null)
		{
			AppActions.showMessage(StringTable.information, StringTable.audioNotSupported);
			return;
		}
		recording.start();

		startTime = System.currentTimeMillis();
		// stopRecording cancels and clears the timer, and a cancelled java.util.Timer cannot
		// schedule again, so a new one is made here.
		if (timer == null) timer = new Timer();
		timer.schedule(timerTask = new TimerTask()
		{
			public void run()
			{
				AppController.runOnUi(new Runnable() { public void run()
				{
					// Skips ticks that were already queued for the UI when recording stopped.
					if (startTime > 0)
					{
						long t = System.currentTimeMillis() - startTime;
						// Example: after 12,000 ms, 100 * 12000 / 30 / 1000 gives 40 on the 0 to
						// 100 gauge.
						int percent = (int)(100 * t / 30 / 1000); // bei max. 30s = 30 * 1000
						progressGauge.setValue(percent);
						statusField.setText(StringTable.maxRecordTime + ", " + StringTable.sofar + " " + (t / 1000) + "s");

						if (t >= 30 * 1000)
						{
							try
							{
								stopRecording();
							}
							catch (Exception ex)
							{
								AppLog.logErrorLine("SoundRecordView - Stop max.Time " + ex);
							}
						}
					}
				}});
			}
		}, 100, 100);
		
		recordButton.setCaption(StringTable.stop);
	}

	/**
	 * Exceptions from start or stop are logged and not thrown to the UI.
	 */
	private void toggleRecording()
	{
		try
		{
			if (startTime == 0)
			{
				startRecording();
			}
			else
			{
				stopRecording();
			}
		}
		catch(Exception ex)
		{
			AppLog.logError(StringTable.recordAction, ex);
		}
	}

	/**
	 * Callable when idle. The callback runs only if a recording was open, and the timer and button
	 * are reset either way.
	 */
	private void stopRecording()
	{
		if (recording != null)
		{
			recording.stop();
			recording.release();
			recording = null;

			onRecordingFinished(currentFile);
		}
		if (timerTask != null) timerTask.cancel();
		timerTask = null;
		if (timer != null) timer.cancel();
		timer = null;

		recordButton.setCaption(StringTable.start);
		startTime = 0;
	}

	/**
	 * Receives the full path of the finished file. It can be called from the timer's UI runnable
	 * or from a command.
	 */
	protected abstract void onRecordingFinished(String file);

	public void commandAction(Command command, Displayable screen)
	{
		if (command == AppController.cmdSelect)
		{
			try
			{
				// Stops any active recording before going back, so it is saved and reported.
				stopRecording();
				AppController.getPlatform().setCurrent(returnScreen);
			}
			catch(Exception ex)
			{
				AppLog.logErrorLine("SoundRecordView - Back " + ex);
			}
		}
	}
}
