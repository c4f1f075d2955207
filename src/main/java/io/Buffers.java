package io;

import java.io.PrintStream;

import app.core.AppLog;

/**
 * Writes out what the log streams still hold in memory, before the log files are closed.
 */
public final class Buffers {

	private Buffers() {
	}

	/**
	 * Flushes the log file stream and the console streams; a closed log stream is skipped.
	 */
	public static void flush() {
		PrintStream log = AppLog.out;
		if (log != null) {
			log.flush();
		}
		System.out.flush();
		System.err.flush();
	}
}
