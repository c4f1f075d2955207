package app.io;

import app.core.AppLog;
import app.core.ConfigTable;
import app.storage.FileHandle;

import fendelor.apps.common.AppContext;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * Cache of the map resources the map server offers below its "net" root: its properties, the
 * atlas and map manifests and the map tiles. A resource is stored in the app's "net" directory
 * under the same relative path it has below {@link ServerUrls#getNetUrl()}, so the local path of
 * a resource also names its server URL. Resources that are not stored yet are fetched from the
 * server with the {@link HttpClient}.
 * <p>
 * The server's properties ({@value #PROPERTIES_FILE} in the cache root) list the maps it offers
 * as map_name&lt;i&gt; ("name;folder") with map_version&lt;i&gt; (the elevation maps with the
 * prefix "height_"), the default map groups (maps_group) and the edge of the tiles its maps are
 * cut in (tilesize). The maps of one tile size lie in &lt;root&gt;/&lt;w&gt;x&lt;h&gt;/maps/&lt;folder&gt;/.
 * {@value #FILE_LIST} in the cache root lists the manifests below the root, one per line after a
 * first header line.
 * <p>
 * PackLoader uses the cache as its {@link CacheStore} for entries that are not stored locally.
 */
public class MapResourceCache implements CacheStore {
	private static final String PROPERTIES_FILE = "properties.mf";
	private static final String FILE_LIST = "@files";
	private static final String[] MAP_PREFIXES = { "", "height_" };

	private static MapResourceCache instance;

	/**
	 * The server's properties as last loaded; null until they are loaded.
	 */
	private ConfigTable properties;

	public static synchronized MapResourceCache getInstance() {
		if (instance == null) {
			instance = new MapResourceCache();
		}
		return instance;
	}

	/**
	 * @return the cache root, the app's "net" directory, without a trailing slash
	 */
	public String getUserAgent() {
		String root = AppContext.getApplication().getDirectory("net");
		return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
	}

	/**
	 * @param directory true for the directory that holds the properties (and the file list),
	 *            false for the properties file itself
	 */
	public String getPropertiesPath(boolean directory) {
		String root = getUserAgent();
		return directory ? root : root + "/" + PROPERTIES_FILE;
	}

	/**
	 * @return the folder of the tile size the server's maps are cut in, such as "512x512" for
	 *         tilesize=512; null when the properties cannot be had or name no tile size
	 */
	public static String getTileSizeKey() {
		return tileSizeKey(getInstance().loadProperties(false));
	}

	private static String tileSizeKey(ConfigTable props) {
		if (props == null) {
			return null;
		}
		int size = props.getInt("tilesize");
		return size > 0 ? size + "x" + size : null;
	}

	/**
	 * Map folders of a version other than the base one carry the version as a "#n" suffix, as the
	 * map aliases do (OfflineMap names them "name#n"); their files are stored under the name
	 * without it.
	 * 
	 * @return the path with the "#n" suffix of each segment removed, or null when it has none
	 */
	public static String removeVersionSuffix(String path) {
		if (path == null) {
			return null;
		}
		int len = path.length();
		StringBuffer result = new StringBuffer(len);
		boolean found = false;
		int i = 0;
		while (i < len) {
			char c = path.charAt(i);
			if (c == '#') {
				int end = i + 1;
				while (end < len && Character.isDigit(path.charAt(end))) {
					end++;
				}
				// Only digits up to the end of the segment make a version suffix.
				if (end > i + 1 && (end == len || path.charAt(end) == '/')) {
					found = true;
					i = end;
					continue;
				}
			}
			result.append(c);
			i++;
		}
		return found ? result.toString() : null;
	}

	/**
	 * Fetches a resource from the server and stores it at its local path.
	 * 
	 * @param path local path the resource is stored at
	 * @param url server URL of the resource; null for the URL the path has below the cache root
	 * @param version version of the map the resource belongs to; 0 or less checks no version
	 * @param status receives the HTTP status of a failed fetch, which then returns null; without
	 *            it the failure is thrown
	 * @return the resource, or null when it has no server URL or could not be fetched
	 * @throws VersionMismatchException (unchecked here) when the server's properties list the map
	 *             folder of the path with another version
	 */
	@Override
	public byte[] load(String path, String url, int version, StatusHolder status) {
		String remote = url != null ? url : toRemoteUrl(path);
		if (remote == null) {
			return null;
		}
		if (version > 0) {
			int actual = serverVersionOf(path);
			if (actual > 0 && actual != version) {
				throw sneakyThrow(new VersionMismatchException(path, version, actual));
			}
		}
		byte[] data;
		try {
			data = HttpClient.getInstance().fetch(remote, null, null, null);
		} catch (Exception e) {
			if (status != null && e instanceof HttpStatusException) {
				status.statusCode = ((HttpStatusException) e).statusCode;
				return null;
			}
			throw sneakyThrow(e);
		}
		if (data != null) {
			// map levels keep their folder as a plain path (LoadableObject.setMapPath); files are
			// written through file URLs
			String local = FileHandle.withFileScheme(path);
			FileJob.createDirectories(FileJob.parentPath(local));
			FileJob.writeBytes(local, data);
		}
		return data;
	}

	/**
	 * @return whether the resource lies below the cache root, so the server can supply it
	 */
	@Override
	public boolean contains(String path) {
		return relativePath(path) != null;
	}

	/**
	 * @return whether resources can be fetched from the server now
	 */
	@Override
	public boolean isAvailable() {
		return AppContext.isNetAvailable();
	}

	/**
	 * @param path local path of a resource that is not stored
	 * @param url its server URL, or null
	 * @return whether the resource may be fetched from the server now: it has a server URL and the
	 *         net is available
	 */
	@Override
	public boolean canFetch(String path, String url) {
		return (url != null || contains(path)) && isAvailable();
	}

	/**
	 * @return the stored resource, fetched from the server first when it is not stored; null when
	 *         it is neither stored nor below the cache root. The version of the stored copy is not
	 *         checked.
	 */
	public byte[] loadNoVersionCheck(String path) {
		if (FileJob.isExisting(path)) {
			return FileJob.readBytes(path);
		}
		return load(path, null, 0, null);
	}

	/**
	 * Loads a manifest (atlas.mf, map.mf) of a map folder. The stored copy is used while its
	 * MapVersion is the version the server's properties list for the folder; otherwise, and when
	 * none is stored, the manifest is fetched again.
	 * 
	 * @return the manifest, or null when it is neither stored nor below the cache root
	 */
	public byte[] loadManifest(String path) {
		int serverVersion = serverVersionOf(path);
		if (FileJob.isExisting(path)) {
			byte[] data = FileJob.readBytes(path);
			if (serverVersion <= 0 || data != null && manifestVersion(data) == serverVersion) {
				return data;
			}
		}
		return load(path, null, 0, null);
	}

	/**
	 * Fetches a file into the app's storage as the request asks.
	 * 
	 * @return whether the file is stored afterwards
	 */
	public boolean loadRequest(DownloadRequest req) {
		String target = req.getArchivePath();
		boolean exists = FileJob.isExisting(target);
		if (exists && (req.isUseCache() || !req.isOverwrite())) {
			return true;
		}
		if (!isAvailable()) {
			return exists;
		}
		try {
			FileJob.createDirectories(FileJob.parentPath(target));
			FileDownloader downloader = new FileDownloader(req.getHref(), target, false);
			downloader.start();
			return downloader.isComplete();
		} catch (Exception e) {
			AppLog.logErrorTrace("Download of '" + req.getHref() + "' failed", e);
			return FileJob.isExisting(target);
		}
	}

	/**
	 * @param refresh fetch the properties from the server again (the stored copy is used when
	 *            that fails)
	 * @return the server's properties; null when they are neither loaded nor to be had
	 */
	public synchronized ConfigTable loadProperties(boolean refresh) {
		if (refresh || properties == null) {
			String path = getPropertiesPath(false);
			byte[] data = null;
			if (refresh && isAvailable()) {
				try {
					data = load(path, null, 0, null);
				} catch (Exception e) {
					AppLog.logErrorTrace("Refreshing the map properties failed", e);
				}
			}
			if (data == null && (isAvailable() || FileJob.isExisting(path))) {
				data = loadNoVersionCheck(path);
			}
			if (data != null) {
				properties = parse(data);
			}
		}
		return properties;
	}

	/**
	 * The properties as the cache holds them, without asking the server, so start-up never waits
	 * for the net.
	 * 
	 * @return the loaded or stored properties; an empty table before they were first fetched
	 */
	public synchronized ConfigTable loadDefaultProperties() {
		String path = getPropertiesPath(false);
		if (properties == null && FileJob.isExisting(path)) {
			byte[] data = FileJob.readBytes(path);
			if (data != null) {
				properties = parse(data);
			}
		}
		return properties != null ? properties : new ConfigTable();
	}

	/**
	 * Fetches the server's properties and file list again, then brings every manifest the list
	 * names up to date (see {@link #loadManifest}). Without the net, or where a fetch fails, the stored
	 * copies stay.
	 */
	public void refreshProperties() {
		loadProperties(true);
		if (!isAvailable()) {
			return;
		}
		String root = getPropertiesPath(true);
		String listPath = root + "/" + FILE_LIST;
		try {
			load(listPath, null, 0, null);
		} catch (Exception e) {
			AppLog.logErrorTrace("Refreshing the map file list failed", e);
		}
		if (!FileJob.isExisting(listPath)) {
			return;
		}
		Vector<String> files = FileJob.readLastLines(listPath, -1);
		// The first line is not a file name.
		for (int i = 1; i < files.size(); i++) {
			String path = root + files.elementAt(i);
			try {
				loadManifest(path);
			} catch (Exception e) {
				AppLog.logErrorTrace("Loading '" + path + "' failed", e);
			}
		}
	}

	/**
	 * @return whether the server's properties are at hand: loaded, or stored in the cache
	 */
	public synchronized boolean isCacheValid() {
		return properties != null || FileJob.isExisting(getPropertiesPath(false));
	}

	/**
	 * @param refresh fetch the properties from the server again first
	 * @return the default map groups of the server, as "group,map,map;group,map;"
	 */
	public String getMapGroups(boolean refresh) throws Exception {
		ConfigTable props = loadProperties(refresh);
		if (props == null) {
			throw new Exception("Map properties could not be loaded!");
		}
		return props.getString("maps_group");
	}

	private static ConfigTable parse(byte[] data) {
		return new ConfigTable().load(new ByteArrayInputStream(data));
	}

	/**
	 * A missing MapVersion counts as the base version 1, as OfflineMap reads it.
	 */
	private static int manifestVersion(byte[] data) {
		int version = parse(data).getInt("MapVersion");
		return version == 0 ? 1 : version;
	}

	/**
	 * @return the version the loaded properties list for the map folder of the path, or 0 when the
	 *         path lies in no listed folder
	 */
	private synchronized int serverVersionOf(String path) {
		ConfigTable props = properties;
		String relative = relativePath(path);
		String key = tileSizeKey(props);
		if (relative == null || key == null) {
			return 0;
		}
		String mapsDir = key + "/maps/";
		if (!relative.startsWith(mapsDir)) {
			return 0;
		}
		String rest = relative.substring(mapsDir.length());
		int slash = rest.indexOf('/');
		if (slash <= 0) {
			return 0;
		}
		String folder = rest.substring(0, slash);
		for (int p = 0; p < MAP_PREFIXES.length; p++) {
			// Entries are numbered from 0; the first missing name ends the list.
			for (int i = 0; i < 100; i++) {
				String spec = (String) props.get(MAP_PREFIXES[p] + "map_name" + i);
				if (spec == null) {
					break;
				}
				int split = spec.indexOf(';');
				if (split != -1 && folder.equals(spec.substring(split + 1))) {
					return props.getInt(MAP_PREFIXES[p] + "map_version" + i);
				}
			}
		}
		return 0;
	}

	/**
	 * @return the server URL of a resource below the cache root, or null for any other path
	 */
	private String toRemoteUrl(String path) {
		String relative = relativePath(path);
		return relative != null ? FileJob.joinPath(ServerUrls.getNetUrl(), relative) : null;
	}

	/**
	 * @return the path relative to the cache root, or null when the path lies outside it; a file
	 *         scheme and leading slashes are ignored on both sides
	 */
	private String relativePath(String path) {
		if (path == null) {
			return null;
		}
		String root = plainPath(getUserAgent()) + "/";
		String plain = plainPath(path);
		return plain.startsWith(root) ? plain.substring(root.length()) : null;
	}

	private static String plainPath(String path) {
		String plain = FileJob.stripFileScheme(path);
		while (plain.startsWith("/")) {
			plain = plain.substring(1);
		}
		return plain;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
