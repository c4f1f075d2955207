/*
 * Shared progress form with a status line, a 0-to-100 gauge and a cancel button, for long work
 * running off the UI thread. Each widget change is posted through AppController.runOnUi. The
 * cancel request is a flag that the worker polls with isCancelRequested. showMessage clears that
 * flag and shows the form, so it begins each run.
 */
package app.ui3;

import app.ui.CommandItem;
import app.ui.Visualisation;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

public class ProgressDisplay {
	private static ProgressDisplay instance;
	private StringItem statusItem = null;
	private Gauge progressGauge = null;
	private VisualisedForm screen = null;
	/**
	 * Set by the cancel prompt on the UI thread and read by the worker, hence volatile.
	 */
	private volatile boolean cancelRequested;
	private String pendingMessage;


	private ProgressDisplay() {
		// The widgets are created inside the posted runnable, so they stay null until it has run.
		AppController.runOnUi(new Runnable() {
			public void run() {
				screen = new VisualisedForm("", Visualisation.NONE);
				screen.setTicker(null);
				statusItem = new StringItem("", "");
				screen.append(statusItem);
				// Non-interactive gauge with maximum 100 starting at 0, so setProgress takes
				// values on that scale.
				progressGauge = new Gauge(null, false, 100, 0);
				screen.append(progressGauge);
				screen.append(new CommandItem(StringTable.cancel) {
					protected void onPressed() {
						// Confirming sets the cancel-request flag for the worker to poll; declining
						// restores the ticker message.
						AppActions.showPrompt(StringTable.question, StringTable.cancelReally, new CommandListener() {
							public void commandAction(final Command label, final Displayable src) {
								if (label == AppActions.cmdConfirm)
									cancelRequested = true;
								else
									screen.setTicker(new Ticker(pendingMessage));
							}
						});
					}
				});
			}
		});
	}

	public static ProgressDisplay getInstance() {
		if (instance == null)
			instance = new ProgressDisplay();
		return instance;
	}

	/**
	 * The next getInstance call builds a new form.
	 */
	public static void clearInstance() {
		instance = null;
	}

	public void close() {
		AppController.runOnUi(new Runnable() {
			public void run() {
				screen.setTicker(null);
				screen.close();
			}
		});
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	public void setProgress(final int progress) {
		AppController.runOnUi(new Runnable() {
			public void run() {
				progressGauge.setValue(progress);
			}
		});
	}

	public void setStatusText(final String statusText) {
		AppController.runOnUi(new Runnable() {
			public void run() {
				statusItem.setText(statusText);
			}
		});
	}

	public void showMessage(final String msg) {
		cancelRequested = false;
		// Kept so that declining the cancel prompt can restore this ticker text.
		pendingMessage = msg;
		AppController.runOnUi(new Runnable() {
			public void run() {
				screen.setTitleText(msg);
				screen.setTicker(new Ticker(msg));
				screen.showEffect(null);
			}
		});
	}
}
