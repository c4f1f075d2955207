package app.storage;

public class PathUtils {
	private static String stripFileScheme(String path) {
		if (path.startsWith("file:/")) {
			if (path.startsWith("file:///")) {
				path = path.substring(8);
			} else if (path.startsWith("file://")) {
				path = path.substring(7);
			} else  {
				path = path.substring(6);
			}
		}
		return path;
	}
	
	public static String normalizePath(String path) {
		path = stripFileScheme(path);
		if (path.length() > 1) {
			// A path of one character is left as it is. Drive letters like "C:" and relative paths
			// starting with "." are left as they are; other paths get a leading "/".
			if (path.charAt(1) != ':' && path.charAt(0) != '.' && path.charAt(0) != '/') {
				path = "/" + path;
			}
		}		
		return path;
	}	
}
