package app.storage;

import java.io.File;

/**
 * Free space of the storage that holds a path.
 */
public class FileSystem {

	/**
	 * @param dir directory path or file URL; when it does not exist yet, the nearest existing
	 *            parent is asked, since that is where it would be created
	 * @return bytes this program can still write there, 0 when no part of the path exists
	 */
	public static long getAvailableSpace(String dir) {
		File file = new File(PathUtils.normalizePath(dir));
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file == null ? 0 : file.getUsableSpace();
	}
}
