/*
 * Form shown while a payment is processed, waiting for the license server to return a license.
 * show3 records the start time, then either installs a license already in the properties or arms a
 * one-shot timer. After intervalSeconds, that timer reports back on the UI thread, so LicenseFlow
 * re-sends the request and delivers the reply's properties to onResult. onResult installs a
 * hex-encoded license and reports OK. It cancels on an error key or a failed install, and
 * otherwise arms the timer again.
 */
package license.dialog;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core2.Callback;
import app.core2.CallbackRunner;
import app.license.LicenseManager;
import app.license.LicenseMessage;
import app.ui3.AppController;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Ticker;

public class WaitForLicenseDialog extends DialogForm implements Callback {

	private long startTime;
	/**
	 * Replaced by the timeout attribute when one is given. It is shown to the user and compared
	 * with the elapsed seconds in accept.
	 */
	private int timeoutSeconds = 60;
	private String errorMessage;
	private int intervalSeconds = 5;
	private LicenseMessage licenseInfo;
	private int executionMode = 1;
	/**
	 * hide cancels this timer, and a cancelled java.util.Timer rejects further schedule calls with
	 * IllegalStateException.
	 */
	private Timer timer = new Timer();

	public WaitForLicenseDialog(String id, String title, String timeout) {
		super(id, title);
		if (timeout != null && timeout.length() > 0)
			timeoutSeconds = Integer.parseInt(timeout);

		setTicker(new Ticker ("Warte auf Lizenz..."));
		append("Es kann bis zu " + timeoutSeconds + "s dauern, bis das Bezahlsytem Ihre Bestellung verarbeitet hat.");
	}

	// execution mode 1 runs on the GUI thread, 2 as a background task
	private void scheduleCallback(int targetExecutionMode, int operationCode, int delay) throws Exception {
		if (targetExecutionMode == 1) {
			if (delay > 0)
				throw new Exception("Delay not supported for executionMode==GuiThread!");
			AppController.runOnUi(new CallbackRunner(this, new Integer(operationCode)));
		} else if (targetExecutionMode == 2) {
			TaskExecutor.runDefault(new CallbackRunner(this, new Integer(operationCode)));
		}
	}

	private void startPolling() {
		TimerTask task = new TimerTask() {
			public void run() {
				AppController.runOnUi(new Runnable() {
					public void run() {
						notifyListener(ResultListener.RESULT_BACK, properties);
					}
				});

			}
		};

		// intervalSeconds is in seconds, so the default of 5 gives a 5000 ms delay.
		timer.schedule(task, intervalSeconds * 1000);
	}

	/**
	 * Appends the installed license's text after the inherited text, adding a newline only when
	 * inherited text exists.
	 */
	public String getInitialText() {
		String text = super.getInitialText();
		if (licenseInfo != null && licenseInfo.text != null) {
			if (text != null && text.length() > 0)
				text += '\n';
			text += licenseInfo.text;
		}
		return text;
	}

	public void onResult(ConfigTable properties) {
		if (properties.get("error") != null) {
			hide();
			notifyListener(ResultListener.RESULT_CANCEL, null);
		} else {
			if (properties.get("license") != null) {
				try {
					licenseInfo = new LicenseMessage();
					// A null result from addLicense counts as a failure and takes the same cancel
					// path as any other exception.
					if (LicenseManager.getInstance().addLicense(TextUtils2.hexToBytes((String) properties.get("license")),
							licenseInfo) == null)
						throw new Exception("Ungültige Lizenz.");

					hide();
					notifyListener(ResultListener.RESULT_OK, null);
				}

				catch (Exception e) {
					AppLog.logError("Fehler beim Einspielen der Lizenz!", e);
					hide();
					notifyListener(ResultListener.RESULT_CANCEL, null);
				}
			} else
				startPolling();
		}
	}

	// called for wait for license check
	public void accept(Object t) {
		try {
			int operationCode = ((Integer) t).intValue();
			switch (operationCode) {
			case 1:
				// Whole seconds elapsed since show3. For example, 65000 ms gives 65, which reaches
				// the default of 60 and stops rescheduling.
				int timePolling = (int)((System.currentTimeMillis() - startTime) / 1000);
				if (timePolling < timeoutSeconds) // Timeout verstrichen?
					scheduleCallback(2, 1, intervalSeconds * 1000);
				break;
			case 3:
				AppLog.logNotice(errorMessage);
			}
		} catch (Exception e) {
			// Errors are stored, not thrown; operation code 3 logs the stored message.
			errorMessage = e.getMessage();
		}
	}

	public void show3(ResultListener listener, ConfigTable config) {
		startTime = System.currentTimeMillis();
		super.show3(listener, config);
		
		// A license already in the passed properties is installed at once, skipping the wait.
		if (config.get("license") != null)
			onResult(config);
		else startPolling();
	}

	public void hide() {
		super.hide();
		try { timer.cancel();   } catch (Exception ex) {}
	}
	
	public void showError() {
		//ignore Error
	}
}
