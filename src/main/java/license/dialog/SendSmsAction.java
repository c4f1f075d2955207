/*
 * Dialog action that sends an SMS through SmsGateway, with the text and the phone number both
 * template-expanded. message, the base class's failure hint, is set to a fixed string.
 */
package license.dialog;

import app.dial.SmsGateway;

import shared.onyx.lang.StringTable;

public class SendSmsAction extends DialogAction {

	private final String message2;
	private final String phoneNumber;

	public SendSmsAction(String title, String message, String phoneNumber) {
		this.title = title;
		this.message2 = message;
		this.phoneNumber = phoneNumber;
		this.message = StringTable.err0166NmsSettingsHint;
	}

	public void execute() {
		SmsGateway gw =SmsGateway.getInstance();
		gw.sendSmsTo(expandTemplate(message2), expandTemplate(phoneNumber), false);
	}
}
