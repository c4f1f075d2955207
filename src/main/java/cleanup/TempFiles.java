package cleanup;

import app.core.AppLog;
import app.core.ObjectList;
import app.io.FileJob;

import fendelor.apps.common.AppContext;

/**
 * The application's "temp" directory, where downloads and unpacked archives are put while they
 * are processed.
 */
public final class TempFiles {

	private TempFiles() {
	}

	/**
	 * Deletes every entry left in the temp directory; the directory itself stays. A failure to list
	 * the directory is logged and nothing is deleted.
	 */
	public static void clear() {
		String dir = AppContext.getApplication().getDirectory("temp");
		ObjectList<String> entries = new ObjectList<String>();
		try {
			FileJob.collectFiles(dir, entries, "*");
		} catch (Exception e) {
			AppLog.logErrorTrace("Listing temp files failed " + dir, e);
			return;
		}
		for (String entry : entries) {
			FileJob.delete(entry);
		}
	}
}
