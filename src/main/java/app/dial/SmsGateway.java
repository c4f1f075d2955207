package app.dial;

import app.core.AppLog;
import messaging.BinaryMessage;
import messaging.MessageListener;
import messaging.SmsConnection;
import messaging.TextMessage;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;
import fendelor.apps.common.AppHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Sends NMS entries as text SMS, binary SMS or HTTP POST requests.
 */
public abstract class SmsGateway implements MessageListener {


	private static SmsGateway instance;
	private final String portNumber;
	private SmsConnection connection;
	/**
	 * The real port comes from portNumber, which the constructor sets to the same value.
	 */
	public String defaultPort = "7500";
	Vector pending = null;
	AppHost context;

	public SmsGateway(AppHost context) throws IOException {
		this.context = context;
		portNumber = "7500";
		// The newest gateway replaces the static instance, and the constructor opens the SMS
		// listener at once.
		instance = this;
		openConnection();
	}

	public static void closeConnection() {
		try {
			if (instance != null && instance.connection != null) {
				// The listener is removed before closing, so no callback reaches a connection that
				// is closing.
				instance.connection.setListener(null);
				instance.connection.close();
				instance.connection = null;
			}
		} catch (Exception e) {
			AppLog.writeLog("nms " + e);
		}
	}

	public static SmsGateway getInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public void openConnection() throws IOException {
		try {
			if (connection == null) {
				connection = (SmsConnection) Connector.open("sms://:" + portNumber);
				if (connection != null)
					connection.setListener(this); // register for incoming messages
			}
		} catch (Exception e) {
			AppLog.logErrorLine("Listen error! " + e);
			throw e;
		}
	}

	public int sendSms(String message, String phoneNumber) {
		return sendSmsTo(message, phoneNumber, true);
	}

	public int sendSmsTo(String message, String phoneNumber, boolean appendPort) {
		// An address that already starts with sms is used as given, and no port is added.
		if (!phoneNumber.startsWith("sms")) {
			// append the application port
			if (appendPort == true) {
				phoneNumber = "sms://" + phoneNumber + ":" + portNumber;
			} else {
				phoneNumber = "sms://" + phoneNumber;
			}
		}

		int max = 160;
		// Only messages of up to 160 characters are sent; longer ones are dropped without any
		// error.
		if (max >= message.length()) {
			// create text message
			TextMessage txmsg = (TextMessage) connection.newMessage("text", phoneNumber);
			txmsg.setPayloadText(message);
			// send message
			connection.send(txmsg);
		}

		// The remaining character count is returned, and it is negative when the message was not
		// sent.
		return 160 - message.length();
	}

	public int sendMessage(NmsRecord entry) throws IOException {

		String address = entry.getAddress();
		if (address != null) {
			if (entry.isReport()) {
				// send http post request
				HttpConnection httpConnection = null;
				InputStream is = null;
				try {
					// open the connection
					String url = address.trim();
					int sep = url.indexOf("://");
					if (sep > 0)
						url = url.substring(0, sep).toLowerCase() + url.substring(sep);
					if (!url.startsWith("http"))
						url = "http://" + url;
					httpConnection = (HttpConnection) Connector.open(url);

					// set the request method and headers
					httpConnection.setRequestMethod("POST");
					httpConnection.setRequestProperty("NMS", "Ape@map");

					String[] properties = entry.toStringArray();
					// The properties come in name and value pairs, so the array length must be
					// even.
					for (int i = 0; i < properties.length; i += 2)
						httpConnection.setRequestProperty(properties[i], properties[i + 1]);

					// get the input stream
					is = httpConnection.openInputStream();

					// verify response code
					int response = httpConnection.getResponseCode();
					if (response != 200)
						throw new IOException("HTTP response code: " + response);

				} catch (ClassCastException e) {
					// A URL whose connection is not HTTP shows up as a ClassCastException.
					throw new IllegalArgumentException("Not an HTTP URL");
				} finally {
					// close all
					if (is != null)
						is.close();
					if (httpConnection != null)
						httpConnection.close();
				}

				return 0;
			} else {
				// send sms based on custom defined receiver port
				if (entry.isCustom())
					return sendSmsTo(entry.serialize(false, true), address, false);

				// send over default port
				return sendSms(entry.serialize(false, true), address);
			}
		}

		return 0;
	}

	public int sendBinary(byte[] data, String phoneNumber) {
		int max = 160;
		if (!phoneNumber.startsWith("sms"))
			// append the application port
			phoneNumber = "sms://" + phoneNumber + ":" + portNumber;

		// create a Binary Message
		BinaryMessage binmsg = (BinaryMessage) connection.newMessage("binary", phoneNumber);

		// The message is built in any case, but it is only sent when the payload is up to 160
		// bytes.
		if (max >= data.length) {
			// set payload
			binmsg.setPayloadData(data);

			// send message
			connection.send(binmsg);
		}

		return 160 - data.length;
	}
}
