/*
 * Drives the license round trip with the server. Each request is this Task queued on the FETCH
 * executor, and a response may bring dialogs whose answers lead to the next request. onInit builds
 * the request from device data, the license id or code, payment data, user tokens, the transaction
 * id and the previous dialogs' properties. It then posts the request with retries and stores the
 * reply in response. onComplete parses response, keeps the first transaction id, and either shows
 * the new dialogs or, when none came back, hands the properties to the waiting dialog. onResult
 * decides whether another request follows.
 */
package license.dialog;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.ExecutorId;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.license3.LicenseRequestHandler;
import services.Services;
import app.payment.PaymentResult;
import app.service2.TokenHelper;
import app.ui3.AppController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.DeviceIdentity;
import fendelor.apps.common.DeviceInfo;

public class LicenseFlow extends Task implements ResultListener {

	/**
	 * Parser of the latest response that contained dialogs. Its properties, including entered
	 * values, go into every later request.
	 */
	private DialogParser firstDialog;
	/**
	 * Set on a back result so that the next response without dialogs is delivered to this parser's
	 * current dialog.
	 */
	private DialogParser pendingDialog;
	private String licenseId;
	private String licenseCode;
	private LicenseProvider provider = new LicenseProvider();
	private String response;
	private PaymentResult licenseData;
	public String customerRef = null;
	private String transactionId;

	public void onResult(int res, ConfigTable properties) {
		// An error key or the last dialog ends the flow. A null table, which cancel and
		// WaitForLicenseDialog's OK both pass, skips both checks.
		if (properties != null) {
			if (properties.get("error") != null) {
				AppLog.logNotice(StringTable.aborted);
				return;
			} else if (firstDialog.isLastDialog())
				return;
		}

		switch (res) {
		case ResultListener.RESULT_OK:
			pendingDialog = null;
			reset();
			TaskExecutor.runOn(this, ExecutorId.FETCH);
			break;
		// Back comes from WaitForLicenseDialog's timer and re-sends the request without leaving
		// the waiting dialog.
		case ResultListener.RESULT_BACK:
			pendingDialog = firstDialog;
			reset();
			TaskExecutor.runOn(this, ExecutorId.FETCH);
			break;
		case ResultListener.RESULT_CANCEL:
			break;
		}
	}

	public void onStart() {
		AppController.runOnUi(new Runnable() {
			public void run() {
				AppController.getPlatform().setTickerText("Suche Lizenzen...");
			}
		});
	}

	public void onInit() throws IOException, InterruptedException {
		LicenseRequestHandler r = new LicenseRequestHandler("lic.create.step", DeviceInfo.getInstance().writeTo(
				new ConfigTable()));
		if (customerRef != null)
			r.setMagic(customerRef);
		if (licenseId != null)
			r.setContentId(licenseId);
		if (licenseCode != null)
			r.setGroupIdShort(licenseCode);
		if (licenseData != null)
			r.writeTo(Services.getInstance().createAccount(), licenseData);
		r.setUserTokens(TokenHelper.getUserTokens(Services.getInstance().createAccount()));

		if (transactionId != null)
			r.setTransactionId(transactionId);

		// With overwrite false, values the request builder already set are kept.
		if (firstDialog != null)
			copyProperties(firstDialog.properties, r.getProperties(), false);

		StringBuffer sb = new StringBuffer();
		r.appendXml(TextUtils2.bytesToHex(DeviceIdentity.getInstance().getIdBytes()), sb);

		boolean retry = false;
		if (!fendelor.apps.common.AppContext.isNetAvailable())
			throw new IOException("Bitte prüfe deine Internetverbindung es konnte keine Lizenz geladen werden.");
		// One first attempt plus up to 5 retries, one second apart. On the sixth failure i is 5,
		// retry becomes false and the exception is thrown.
		int maxAttempts = 5;
		int i = 0;
		do {
			try {
				response = provider.sendData(sb.toString());
				retry = false;
			} catch (Exception e) {
				AppLog.logErrorTrace("License provider sendData failed, retry: " + response + " sb:" + sb, e);
				retry = (i < maxAttempts);
				if (retry)
					i++;
				else {
					throw e;
				}

				Thread.sleep(1 * 1000);
			}
		} while (retry);

	}

	public void onComplete() {
		try {
			AppController.getPlatform().setCurrent(null);

			if (error != null)
				throw error;

			DialogParser parser = parseResponse();

			// Only the first response's transaction id is kept, and onInit sends it with every
			// later request.
			if (transactionId == null) {
				transactionId = parser.getTransactionId();
			}
			if (parser.getDialogCount() <= 0) {
				if (pendingDialog != null)
					pendingDialog.passResult(parser.getProperties());
			} else {
				firstDialog = parser;
				if (pendingDialog != null) {
					pendingDialog.hideCurrentDialog();
					pendingDialog = null;
				}
				firstDialog.runDialog(this, firstDialog.properties);
			}
		} catch (Throwable t) {
			AppLog.logError(StringTable.err0164LicenseFetch + " TransID: " + transactionId, t);
		}
	}

	protected DialogParser parseResponse() {
		if (response != null)
			return newParser(new ByteArrayInputStream(response.getBytes()));
		else
			return null;
	}

	protected DialogParser newParser(InputStream stream) {
		return new DialogParser(stream);
	}

	public void setLicenseId(String groupId) {
		setLicenseIdAndData(groupId, null);
	}

	/**
	 * Clears any license code so that only the id is sent.
	 */
	public void setLicenseIdAndData(String groupId, PaymentResult licenseData) {
		reset();
		this.licenseId = groupId;
		licenseCode = null;
		this.licenseData = licenseData;
		TaskExecutor.runOn(this, ExecutorId.FETCH);
	}

	public void setLicenseCode(String groupCode) {
		reset();
		licenseId = null;
		this.licenseCode = groupCode;
		TaskExecutor.runOn(this, ExecutorId.FETCH);
	}

	/**
	 * Existing keys in the target table are kept unless overwrite is true. For example, copying
	 * {a:1, b:2} into {a:9} without overwrite gives {a:9, b:2}.
	 */
	public void copyProperties(ConfigTable from, ConfigTable to, boolean overwrite) {
		Enumeration e = from.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = from.get(key);
			if (to.get(key) != null) {
				if (overwrite) {
					to.remove(key);
					to.put(key, value);
				}
			} else
				to.put(key, value);
		}
	}
}
