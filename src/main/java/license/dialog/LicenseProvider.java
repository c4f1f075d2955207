/*
 * Posts the request text as UTF-8 to the license server URL and returns the reply body. A status
 * other than 200 raises an IOException, which LicenseFlow's retry loop catches.
 */
package license.dialog;

import app.core.AppLog;
import app.io.FileJob;
import app.io.ServerUrls;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LicenseProvider {
	public String sendData(String data) throws IOException {
		String licServerUrl = ServerUrls.getInstance().buildUrl(ServerUrls.getLicense);
		OutputStream out = null;
		HttpConnection con = null;

		try {
			AppLog.logInfo("Data To Send: " + data, 0);
			
			con = (HttpConnection) Connector.open(licServerUrl, 3, true);
			con.setRequestMethod("POST");
			out = con.openOutputStream();

			byte[] dataBytes = data.getBytes("UTF-8");
			
			out.write(dataBytes);
			int resCode = con.getResponseCode();

			if (resCode != 200)
				throw new IOException("HTTP response code: " + resCode);

			ByteArrayOutputStream receiveBytes = new ByteArrayOutputStream();
			FileJob.copyStream(con.openInputStream(), receiveBytes);
			byte[] dataRec = receiveBytes.toByteArray();
			AppLog.logInfo("ReceiveBytes-Count: " + dataRec.length, 0);

			// The body is decoded with the platform default charset.
			return  new String(dataRec);

		} finally {
			// Each close has its own catch, so a failure while closing the stream still lets the
			// connection close.
			try {
				out.close();
			} catch (Exception ex) {
			}

			try {
				con.close();
			} catch (Exception ex) {
			}
		}
	}
}
