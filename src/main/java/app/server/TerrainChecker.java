/*
 * Decides whether a tile is served by checking it against a DEM coverage mask, but only for
 * requests whose name holds existChecker=DEM. The mask file lives in the map directory under the
 * given layer. While it is missing and not yet loaded, each such request starts a forced download
 * of it. Once the file exists, it is loaded once and kept in archive. All other requests are
 * accepted, as are DEM requests that arrive before the mask is loaded and names that do not parse
 * to tile coordinates.
 */
package app.server;

import app.storage.PathUtils;
import java.io.File;
import java.io.IOException;

import app.io.DownloadRequest;
import app.io.FileJob;
import app.io.MapResourceCache;
import app.geo2.TileMask;

public class TerrainChecker {
	private TileMask archive;
	private final String archivePath;
	private final MapDirectory mapDir;
	private final String archiveName;

	public TerrainChecker(MapDirectory mapDir, String layer, String archiveName) {
		this.mapDir = mapDir;
		this.archiveName = archiveName;
		this.archivePath = mapDir.toLocalPath(layer + "/" + archiveName);
	}

	public boolean exists(String name) {
		return FileJob.isExisting(mapDir.toLocalPath(name));
	}

	public boolean isTileValid(String name, String hrefLocal) throws IOException {
		if (name.contains("existChecker=DEM")) {
			if (archive == null) {
				File f = new File(PathUtils.normalizePath(archivePath));
				if (f.exists()) {
					archive = new TileMask(f);
				} else {
					// Strip the query and the last three path segments
					int p = hrefLocal.indexOf('?');
					if (p != -1) {
						hrefLocal = hrefLocal.substring(0, p);
					}
					p = hrefLocal.lastIndexOf('/');
					if (p != -1) {
						hrefLocal = hrefLocal.substring(0, p);
					}
					p = hrefLocal.lastIndexOf('/');
					if (p != -1) {
						hrefLocal = hrefLocal.substring(0, p);
					}
					p = hrefLocal.lastIndexOf('/');
					if (p != -1) {
						hrefLocal = hrefLocal.substring(0, p);
					}
					hrefLocal = hrefLocal.replace("oms/", "") + "/" + archiveName;

					DownloadRequest req = new DownloadRequest(archivePath, hrefLocal);
					req.setUseCache(false).setOverwrite(true);
					MapResourceCache.getInstance().loadRequest(req);
				}
			}

			if (archive != null) {
				TileCoord tc = TileCoord.parse(name);
				if (tc != null) {
					// isCovered takes z first, unlike TileCoord's x, y, z order.
					return (archive.isCovered(tc.getTileZ(), tc.getTileX(), tc.getTileY()));
				}
			}
		}
		return true;
	}
}
