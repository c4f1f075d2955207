package gps;

import app.bluetooth2.Connector;
import app.bluetooth2.StreamConnection;
import app.core.AppLog;
import app.io.LineReader;
import fendelor.apps.common.AppContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads NMEA lines from a serial port connection and optionally sends start
 * and stop commands to the receiver.
 */

public class SerialReader implements GpsReader {

		/**
		 * The path of this connection.
		 */
		String portName;
		/**
		 * The underlying connection.
		 */
		StreamConnection connection;
		/**
		 * The input stream of the connection.
		 */
		InputStream input = null;
		/**
		 * The output stream of the connection.
		 */
		OutputStream output = null;
		/**
		 * Number of consecutive empty reads.
		 */
		int timeoutCount;
		/**
		 * Used for reading a NMEA line.
		 */
		LineReader reader = null;
		/**
		 * Send start and stop command to the gps receiver
		 */
		boolean autoStart = false;

		/**
		 * Opens the serial port and, if requested, sends the start command.
		 */
		public SerialReader(String portName, boolean autoStart) {
				// Opens the port at once; the start command is sent only if opening succeeded and
				// autoStart is set.
				this.portName = portName;
				this.autoStart = autoStart;
				if (open()) {
						if (autoStart) {sendStart();}
				}
		}

		/**
		 * Opens the connection and its input and output streams.<br>
		 *
		 * @return Success or failure to do so.
		 */
		private boolean open() {
				// Each stage that fails closes what the earlier stages opened and clears the
				// fields, so a failed open leaves nothing behind.
				try {
						connection = (StreamConnection) Connector.open(portName);
				}
				catch (Exception e) {
						connection = null;
						AppLog.logErrorLine("Unable to open port \"" + portName + "\" " + e);
						return false;
				}
				try {
						input = connection.openInputStream();
						// The line reader is created over the input with a size of 160.
						reader = new LineReader(new java.io.InputStreamReader(input), 160);
				}
				catch (Exception e) {
						input = null;
						try {
								connection.close();
						}
						catch (Exception e2) {
								// ignore
						}
						finally {
								connection = null;
						}
						AppLog.logErrorLine("Unable to open input stream");
						return false;
				}
				try {
						output = connection.openOutputStream();
				}
				catch (Exception e) {
						output = null;
						try {
								input.close();
						}
						catch (Exception e2) {
								// ignore
						}
						finally {
								input = null;
						}
						try {
								connection.close();
						}
						catch (Exception e2) {
								// ignore
						}
						finally {
								connection = null;
						}
						AppLog.logErrorLine("Unable to open output stream");
						return false;
				}
				return true;
		}

		/**
		 * This sends the protocol specific start sequence to the device.
		 *
		 * @return Success or failure of the sending.
		 */
		private boolean sendStart() {
				try {
						output.write("$STA\r\n".getBytes());
						output.flush();
				}
				catch (Exception e) {
						AppLog.logErrorLine("Unable to send start command");
						return false;
				}
				return true;
		}

		/**
		 * This sends the protocol specific stop sequence to the device.
		 *
		 * @return Success or failure of the sending.
		 */
		private boolean sendStop() {
				try {
						output.write("$STO\r\n".getBytes());
						output.flush();
				}
				catch (Exception e) {
						AppLog.logErrorLine("Unable to send stop command");
						return false;
				}
				return true;
		}

		/**
		 * Check whether we get our data from a live source, such as a serial port.
		 *
		 * @return True if we read from a live source, false if we read from a local file.
		 */
		@Override
		public boolean isLive() {
				return true;
		}

		@Override
		public void setSource(String source) {
				close();
				portName = source;
				if (open()) {
						// Unlike the constructor, this sends the start command whatever autoStart
						// is.
						sendStart();
				}
		}

		@Override
		public InputStream getInputStream() {
				return input;
		}

		@Override
		public void close() {
				// The stop command is sent only with autoStart set, before the streams are closed.
				try {
						if (connection != null) {
								if (autoStart) {sendStop();}
						}
				}
				catch (Exception e) {
						// ignore
				}
				// Make sure to attempt closing even if the previous part might have thrown an error
				try {
						if (input != null) {
								input.close();
						}
				}
				catch (Exception e) {
						// ignore
				}
				try {
						if (output != null) {
								output.close();
						}
				}
				catch (Exception e) {
						// ignore
				}
				try {
						if (connection != null) {
								connection.close();
						}
				}
				catch (Exception e) {
						// ignore
				}
				output = null;
				input = null;
				connection = null;
				AppContext.noop();
		}

		@Override
		public String readLine() throws IOException {
				// Twenty null reads in a row raise an IOException, which makes the receiver
				// reconnect; any line resets the count.
				if (reader == null) {
						throw new IOException("Port \"" + portName + "\" is not open");
				}
				String line = reader.readLine();
				if (line == null) {
						++timeoutCount;
						// Uses ==, so after the 20th empty read the count is not reset and later
						// empty reads do not throw again.
						if (timeoutCount == 20) {
								throw new IOException("Comm IO reached!");
						}
				}
				else {
						timeoutCount = 0;
				}
				return line;
		}

		@Override
		public String toString() {
				return portName;
		}
}
