/*
 * Maps request paths of one named map to local files and sends style URLs through the local proxy.
 * The constructor makes sure the map's folder exists under both maps and net/maps in the app
 * directory, and throws otherwise. toLocalPath turns a request path into a file path and moves
 * font files into style folders. getMimeType picks a type by extension, and listPackFiles lists
 * the map's .pk2 files. rewriteUrlsIn routes the URLs inside a style text through the localhost
 * proxy.
 */
package app.server;

import app.bootstrap.AppBootstrap;
import app.bluetooth2.Connector;
import app.core.Converter;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.io.FileJob;
import app.storage.FileHandle;

import java.util.Enumeration;

public class MapDirectory {
	private final String mapsDir;
	private final String netMapsDir;
	private final String name;

	/**
	 * Throws when a folder can't be created, so a constructed instance has found both folders
	 * present.
	 */
	public MapDirectory(String name) throws Exception {
		this.name = name;
		// Init cache dirs
		String rootDir = AppBootstrap.getHandler().getAppDir();

		String map_root = rootDir + "maps";
		String net_root = rootDir + "net/maps";

		String dir = map_root + "/" + name + "/";
		if (!FileJob.isExisting(dir)) {
			FileJob.createDirectories(dir);
			if (!FileJob.isExisting(dir)) {
				throw new Exception("no map Dir");
			}
		}

		dir = net_root + "/" + name + "/";
		if (!FileJob.isExisting(dir)) {
			FileJob.createDirectories(dir);
			if (!FileJob.isExisting(dir)) {
				throw new Exception("no netmap Dir");
			}
		}
		this.mapsDir = map_root;
		this.netMapsDir = net_root;
	}

	private static String rewriteResourceUrl(String url, boolean tileRequest) {
		if (!needsRewrite(url)) {
			return url;
		}
		ResourceUrl res = ResourceUrl.toProxy(url);
		if (tileRequest) {
			// Tile requests get raw=true added to the proxied URL.
			res.getParams().setValue("raw", "true");
		}
		return res.toUrlString();
	}

	/**
	 * Only URLs ending in .json or "sprite", or holding a {fontstack} or {z} placeholder, go
	 * through the proxy.
	 */
	private static boolean needsRewrite(String text) {
		if (text.endsWith(".json")) {
			return true;
		}

		if (text.contains("{fontstack}")) {
			// fonts/paths
			return true;
		}

		if (text.endsWith("sprite")) {
			return true;
		}

		if (text.contains("{z}")) {
			return true;
		}
		return false;
	}

	public String getMimeType(String path) {
		path = TextUtils2.stripQuery(path);
		int o = path.lastIndexOf(".");
		if (o != -1) {
			// The extension keeps its dot, so "/a/b.png?x=1" gives ".png". A path with no dot
			// gives null, which run replaces with application/octet-stream.
			String ext = path.substring(o);
			return MapServer.mimeTypes.get(ext);
		}
		return null;
	}

	public String toLocalPath(String path) {
		path = TextUtils2.stripQuery(path);
		if (hasParentSegment(path)) {
			throw new IllegalArgumentException("Invalid path '" + path + "'");
		}
		// A path containing "maps/" keeps everything from the slash after "maps", so
		// "/net/maps/foo/1.json" gives "/foo/1.json". Other paths go under the map's own folder,
		// so "/style.json" becomes "/" + name + "/style.json".
		int o = path.indexOf("maps/");
		if (o != -1) {
			o += 4;
			path = path.substring(o);
		} else {
			path = ("/" + name) + path; // absolute
		}

		return resolveFontPath(mapsDir + path);
	}

	private static boolean hasParentSegment(String path) {
		// Backslashes are turned into slashes so ".." is caught with either separator.
		String[] parts = TextUtils2.split(path.replace('\\', '/'), '/', 999);
		for (String part : parts) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	public String resolveFontPath(String href) {
		// A font file is moved into a Bold, Italic, Semibold or Regular folder under
		// FileJob.parentPath applied twice. The checks run in that order, so a path holding both
		// Bold and Italic goes to Bold, and a path with none of them is unchanged.
		if (href.contains("fonts")) {
			String path = FileJob.parentPath(FileJob.parentPath(href));
			String fileName = FileJob.fileName(href);
			if (href.contains("Bold")) {
				href = path + "/Bold/" + fileName;
			} else if (href.contains("Italic")) {
				href = path + "/Italic/" + fileName;
			} else if (href.contains("Semibold")) {
				href = path + "/Semibold/" + fileName;
			} else if (href.contains("Regular")) {
				href = path + "/Regular/" + fileName;
			}
		}
		return href;
	}

	public String getName() {
		return name;
	}

	public String[] listPackFiles() {
		String mapFilesPath = mapsDir + "/" + name + "/";
		FileHandle dir = (FileHandle) Connector.open(mapFilesPath, 1);
		ObjectList<String> result = new ObjectList<String>();

		if ((dir != null) && dir.isDirectory()) {
			Enumeration<String> e = dir.listElements();

			while (e.hasMoreElements()) {
				String entry = e.nextElement();

				if (entry.endsWith(".pk2")) {
					// Reads the character two places before ".pk2", so "map_1.pk2" is skipped and
					// "map01.pk2" is kept. Names of five characters or fewer get 0 and are kept.
					char c = entry.length() > 5 ? entry.charAt(entry.length() - 6) : 0;
					if (c != '_') {
						result.add(mapFilesPath + entry);
					}
				}
			}
		}
		String[] paths = new String[result.size()];
		return result.toArray(paths);
	}

	// Replace all urls in the json /style/ file
	public String rewriteUrlsIn(String string, final boolean tileRequest) {
		return TextUtils2.replaceUrls(string, new Converter<String, String>() {
			@Override
			public String convert(String url) {
				return MapDirectory.rewriteResourceUrl(url, tileRequest);
			}
		});
	}

}
