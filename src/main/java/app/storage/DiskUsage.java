package app.storage;

import java.io.File;
import java.nio.file.Files;

/**
 * Space taken by a file or a whole directory tree.
 */
public class DiskUsage {

	/**
	 * @return the length of the file, or for a directory the summed lengths of all files below it;
	 *         0 for a path that does not exist
	 */
	public static long sizeOf(String path) {
		return sizeOf(new File(path), true);
	}

	private static long sizeOf(File file, boolean followLink) {
		if (!file.isDirectory()) {
			return file.length();
		}
		// A linked directory below the given path is not followed, so a link loop cannot recurse
		// without end.
		if (!followLink && Files.isSymbolicLink(file.toPath())) {
			return 0;
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child, false);
			}
		}
		return total;
	}
}
