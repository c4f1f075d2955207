package gps;

import app.core.AppLog;
import app.core.TextUtils2;
import app.geo.HeadingTracker;
import app.geo.LocationProvider;
import app.geo2.GpsFix;
import app.track3.TrackSettings;
import java.io.IOException;
import shared.onyx.lang.StringTable;

/**
 * Runs a worker thread that reads data through the protocol handler and reconnects up to four
 * times after errors, while a pump thread forwards data to listeners.
 */
abstract class GpsReceiverBase extends LocationProvider implements Runnable {

		/**
		 * The thread that processes the GPS Readings.<br>
		 */
		PumpThread pump;
		/**
		 * The reader for the data from the GPS<br>
		 */
		GpsReader reader = null;
		/**
		 * The protocol handler that turns the read data into GPS data.<br>
		 */
		ProtocolHandler protocolHandler = null;
		/**
		 * Set when the reading thread should stop.
		 */
		boolean stopped = false;
		/**
		 * The last GPS data we got.
		 */
		TrackSettings lastData = null;
		/**
		 * The thread that reads from the GPS.<br>
		 */
		Thread workerThread = null;
		/**
		 * Currently try how often we are trying to reconnect<br>
		 */
		int reconnectTrials = 0;
		/**
		 * The type passed to openReader()
		 */
		int openMode = 0;
		/**
		 * The state of the GPS FIX
		 */
		int state = 3;

		/**
		 * Clean up after we closed due to an error
		 */
		private void closeReader()
		{
				if (reader != null) {
						try {
								reader.close();
						}
						catch (Exception e) {
								AppLog.logErrorTrace("Closing Reader failed!", e);
						}
						reader = null;
				}
		}

		/**
		 * Internal helper to createReader().
		 *
		 * @param type The type of the reader.
		 */
		private GpsReader createReaderInternal(int type) {
				GpsReader reader = createReader(type);
				if (reader != null) {
						try {
								if (protocolHandler != null) {
										protocolHandler.setReader(reader);
								}
						}
						catch (Exception e) {
								AppLog.logErrorTrace("createReaderInternal", e);
								reader.close();
								throw e;
						}
				}
				return reader;
		}

		private void setProtocolHandler(ProtocolHandler protocolHandler) {
				this.protocolHandler = protocolHandler;
		}

		private void setReader(GpsReader reader) {
				this.reader = reader;
		}

		@Override
		protected void onStop() {
				// Stopping twice does nothing; the pump is stopped first, then the worker is
				// joined after stopped is set so that its loop ends.
				if (stopped) {
						return;
				}
				try {

						// stop the pump thread
						if (pump != null) {
								pump.stopPump();
						}

						stopped = true;
						if (isThreadAlive()) {
								workerThread.join();

						}
				}
				catch (Exception e) {
						AppLog.logErrorTrace("Close Reader failed!", e);
				}
				protocolHandler = null;
				workerThread = null;
				// State 3 is reported to listeners with a null fix to signal that the GPS is off.
				state = 3;
				try {
						fireLocationEvent(null);
				}
				catch (Exception e) {
						AppLog.logErrorTrace("Close Reader failed!", e);
				}
		}



		/**
		 * Check if the main thread is still active.
		 */
		protected boolean isThreadAlive() {
				if (workerThread!=null) {
						return workerThread.isAlive();
				} else
						return false;
		}

		/**
		 * stopped is cleared before the checks so that a later start is not blocked by an earlier
		 * stop.
		 */
		protected void startReader(GpsReader reader) {
				stopped = false;
				if (reader == null) {
						AppLog.logErrorLine("start reader==0");
						return;
				}

				if (protocolHandler == null) {
						AppLog.logErrorLine("mProtocolHandler==0");
						return;
				}

				// Two worker threads for one receiver are not allowed; a second start throws.
				if (isThreadAlive()) {
						AppLog.logErrorLine("start - Thread was already started!");
						throw new RuntimeException(StringTable.err0028ThreadStarted);
				}

				// start new thread
				setReader(reader);
				workerThread = new Thread(this, "GpsReceiverBase");
				workerThread.start();
		}





		/**
		 * This opens the connection and starts the thread. The passed number is a hint on what
		 * should be done.<br>
		 * If we get a new reader, we are successful, otherwise we are not and we notify the listener.
		 */
		public void openReader(int type) {

				try {
						openMode = type;
						// Synchronized so that the alive check and the reader setup are not
						// interleaved with a reconnect in run.
						synchronized (this) {
								if (isThreadAlive()) {
										AppLog.logNotice(StringTable.err0026AlreadyConnected);
										return;
								}
								setProtocolHandler(createProtocolHandler());

								GpsReader reader = createReaderInternal(type);
								if (reader != null) {
										// Listeners first learn that a fix is being searched for,
										// then the worker starts reading.
										state = 2;
										fireLocationEvent(null);
										startReader(reader);
								}
								else {
										state = 3;
										fireLocationEvent(null);
								}
						}
				}
				catch (Exception e) {
						state = 3;
						fireLocationEvent(null);
						AppLog.logErrorTrace("Open Reader failed!", e);
						// The exception is passed on after listeners have been told the GPS is
						// off.
						throw e;
				}
		}

		@Override
		protected void onStart(int state) {
				if (!isThreadAlive()) {
						openReader(state);
				}
		}

		@Override
		protected int getRawState() {
				return state;
		}

		protected abstract ProtocolHandler createProtocolHandler();

		protected abstract GpsReader createReader(int type);

		/** Return the last GPS fix we received.
		 * @see app.geo.LocationProvider#getLastLocation()
		 */
		@Override
		public GpsFix getLastLocation() {
				// The lock is the class object, not the instance, so all receivers share it.
				synchronized (getClass()) {
						return lastData;
				}
		}

		/**
		 * The Thread run: open reader, loop to read and process block<br>
		 * If an error occurs: try to reconnect.
		 */
		@Override
		public void run() {
				// The pump forwards data every 800 ms, at most one pending item at a time.
				pump = new PumpThread(800);
				pump.start();
				boolean reopenNeeded = false;
				int numReconnectIOExceptions = 0;
				while (!stopped) {
						try {
								if (reader != null) {

										// Read and process the GPS Data block
										TrackSettings data = protocolHandler.nextData();
										state = 1;
										reconnectTrials = 0;
										numReconnectIOExceptions = 0;
										// Only auto-centered or paused data is handed to the pump;
										// other data is only kept as lastData.
										if (data.isAutoCentered() || data.isPaused()) {
												pump.setData(data);
										}
										lastData = data;
										LocationProvider.toggleBlink();
										reopenNeeded = false;
										continue;
								} else {
										AppLog.logErrorLine("We do not have a reader! reconnect: " + reopenNeeded);
								}
						} catch (IOException e) {
								state = 3;
								fireLocationEvent(null);
								AppLog.logErrorTrace("IO failed!", e);
								// Because the counter starts at 0, every IO error requires a
								// reopen.
								if (++numReconnectIOExceptions > 0) {
										reopenNeeded = true;
								}
						}
						catch (Exception e) {
								// Any other error. For example program errors
								state = 3;
								fireLocationEvent(null);
								AppLog.logErrorTrace("readGpsInformation failed!", e);
								reopenNeeded = true;
						}
						if (reopenNeeded || reader == null) {
								closeReader();
								// Up to four reconnects, each after a one second pause; a
								// successful read resets the counter to 0.
								if (reconnectTrials < 4) {
										try {
												Thread.sleep(1000);
										}
										catch (Exception e) {
										}
										synchronized (this) {
												++reconnectTrials;
												AppLog.logInfo("Before reconnect, trial: " + reconnectTrials, 30);
												try {
														// Reconnects always use type 1, which reuses the
														// stored reader when there is one.
														reader = createReaderInternal(1);
												}
												catch (Exception e)
												{
														AppLog.logErrorTrace(TextUtils2.fillTemplate(StringTable.err0029GpsConnectAttempt, new String[]{"" + reconnectTrials}) + "\n\n" + "Exception:\n", e);
												}
												AppLog.logInfo("After reconnect, trial: " + reconnectTrials, 30);
										}
								} else {
										stopped = true;
										AppLog.logNotice(TextUtils2.fillTemplate(StringTable.err0029GpsConnectAttempt, new String[]{"" + reconnectTrials}));
										break;
								}
						}
				}
				// On leaving, listeners learn the GPS is off and the reader and handler are
				// released.
				pump.stopPump();
				state = 3;
				fireLocationEvent(null);
				stopped = true;
				closeReader();
				protocolHandler = null;
				AppLog.logInfo("GpsReceiverBase - Left Thread!", 30);
		}


		/**
		 * Thread that forwards the latest data at a fixed interval.
		 */
		class PumpThread extends Thread {
				/**
				 * Set when new data waits to be forwarded.
				 */
				private volatile boolean pending = false;
				private int intervalMs;
				/**
				 * The data that are processed:
				 */
				volatile TrackSettings data = null;
				/**
				 * Stopped flag.
				 */
				volatile boolean stopRequested = false;

				public PumpThread(int ms) {
						intervalMs = ms;
				}

				/**
				 * Sets the data to be processed.
				 */
				public void setData(TrackSettings data) {
						// Data arriving while earlier data is still pending is dropped, not
						// queued.
						if (pending) {
								return;
						}
						this.data = data;
						pending = true;
				}

				/**
				 * stop the thread
				 */
				void stopPump() {
						// Joins the pump so that no event is fired after stopPump returns.
						if (isAlive()) {
								stopRequested = true;
								try {
										join();
								}
								catch (Exception e) {
								}
						}
				}

				/**
				 * Forwards pending data to the location listeners after each interval.
				 */
				@Override
				public void run() {
						while (stopRequested == false) {
								// wait for ms
								try {
										Thread.sleep(intervalMs);
								}
								catch (Exception e) {
								}
								if (pending) {
										try {
												//Centering
												if (data.isAutoCentered()) {
														HeadingTracker.onLocation(data);
												}
												processLocation(data);
												fireLocationEvent(data);
										}
										catch (Exception e) {
												// ignore
										}
										// pending is cleared even if forwarding failed, so the
										// next data can be accepted.
										pending = false;
								}
						}
				}
		}
}
