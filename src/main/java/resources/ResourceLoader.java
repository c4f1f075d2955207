package resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Opens the resources bundled with the program. As in J2ME (Class.getResourceAsStream), they are
 * looked up from the root of the class path: "nutz.txt", "/nutz.txt" and "res:/nutz.txt" name the
 * same resource. A missing resource gives null.
 */
public final class ResourceLoader {

	/**
	 * Contents of the resources read with caching, by resource name.
	 */
	private static final Hashtable<String, byte[]> cache = new Hashtable<String, byte[]>();

	private ResourceLoader() {
	}

	/**
	 * @return the base length of the screen layout in pixels, 16 dp at the screen's density; three
	 *         units are the size of an icon box (48 dp)
	 */
	public static int getUnitSize() {
		return Math.round(16 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * @param name resource name, relative to the class path root; a leading "/" is allowed
	 * @return the resource's stream, or null when there is no such resource
	 */
	public static InputStream open(String name) {
		String path = stripSlashes(name);
		// a folder (the root "" included) is no resource, though a class path folder lists itself
		return path.isEmpty() || path.endsWith("/") ? null : ResourceLoader.class.getResourceAsStream("/" + path);
	}

	/**
	 * @param path resource name or "res:" URL, such as "res:/vec_1_2_3.vtm"
	 * @return the resource's stream, or null when there is no such resource
	 */
	public static InputStream openResource(String path) {
		return open(resourceName(path));
	}

	/**
	 * @param url resource name or "res:" URL
	 * @param cached true keeps the resource's bytes after the first read, so later opens of the
	 *               same resource are served from memory
	 * @return the resource's stream, or null when there is no such resource
	 */
	public static InputStream openResource(String url, boolean cached) throws IOException {
		if (!cached) {
			return openResource(url);
		}
		String name = resourceName(url);
		byte[] data = cache.get(name);
		if (data == null) {
			InputStream in = open(name);
			if (in == null) {
				return null;
			}
			try {
				data = readAll(in);
			} finally {
				in.close();
			}
			cache.put(name, data);
		}
		return new ByteArrayInputStream(data);
	}

	/**
	 * Drops the "res:" scheme and leading slashes: "res://a/b.png" gives "a/b.png".
	 */
	private static String resourceName(String path) {
		if (path.startsWith("res:")) {
			path = path.substring(4);
		}
		return stripSlashes(path);
	}

	private static String stripSlashes(String name) {
		int start = 0;
		while (start < name.length() && name.charAt(start) == '/') {
			start++;
		}
		return name.substring(start);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
