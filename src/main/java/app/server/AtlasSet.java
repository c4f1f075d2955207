/*
 * Serves tile streams out of atlas packages. Each package is found through an atlas.mf manifest in
 * one of the given directories, and the manifest's BoundingPolygon entry gives the area it covers.
 * The constructor loads every manifest that has that entry into the atlas list. readTile first
 * rewrites the request URL. When the URL ends in numeric z/x/y segments, it searches the atlases
 * whose bounds contain that tile. The atlas that last served a tile is kept in current and tried
 * first, so a run of requests from one area skips the bounds search.
 */
package app.server;

import app.core.ConfigTable;
import app.core.ObjectList;
import app.geo2.TileBoundingBox;
import app.io.EntryInputStream;
import app.io.FileJob;
import app.pack.PackLocator;
import app.pack.PkFileReader;

/**
 * Reads tiles from atlas packages whose bounding polygon covers the requested tile.
 */

public class AtlasSet {
	/**
	 * Atlases are kept in directory order. The search stops at the first match, so an earlier
	 * directory wins where areas overlap.
	 */
	private final ObjectList<AtlasEntry> atlases = new ObjectList<AtlasEntry>();
	private AtlasEntry current;

	public AtlasSet(String[] atlasDirs) {
		for (int ai = 0; ai < atlasDirs.length; ai++) {
			String localDir = atlasDirs[ai];
			if (FileJob.isExisting(localDir)) {
				PackLocator pl = new PackLocator(localDir + "/atlas.mf");
				EntryInputStream is = PkFileReader.openFile(pl, false, null);
				try {
					if (!is.isExhausted()) {
						ConfigTable cfg = new ConfigTable();
						cfg.load(is);
						String polygonStr = (String) cfg.get("BoundingPolygon");
						// A manifest without BoundingPolygon is skipped, so its directory is never
						// searched.
						if (polygonStr != null) {
							atlases.add(new AtlasEntry(pl, new TileBoundingBox(polygonStr)));
						}
					}
				} finally {
					is.close();
				}
			}
		}
	}

	private EntryInputStream readFromAtlas(String url, AtlasEntry en) {
		if (en == null) {
			return null;
		}
		// The URL is split on either slash. Any ".." segment makes the lookup return null before a
		// path is built.
		for (String seg : url.split("[/\\\\]")) {
			if (seg.equals("..")) {
				return null;
			}
		}

		PackLocator pl = new PackLocator(FileJob.joinPath(en.source.getPath(), url));
		EntryInputStream is = PkFileReader.openFile(pl, false, null);
		// An exhausted stream counts as no entry: it is closed and null is returned, so callers
		// move on to the next atlas.
		if (!is.isExhausted()) {

		} else {
			is.close();
			is = null;
		}
		return is;
	}

	private EntryInputStream readFromMatching(String url, TileCoord coord) {
		// cache usage
		if (current != null) {
			EntryInputStream is = readFromAtlas(url, current);
			if (is != null) {
				return is;
			}
			// A miss clears the cached atlas so the bounds search below runs; the next hit sets it
			// again.
			current = null;
		}

		// Check all atlases
		// until an entry is found
		for (AtlasEntry en : atlases) {
			if (en.bounds.contains(coord.getTileX(), coord.getTileY(), coord.getTileZ())) {
				EntryInputStream is = readFromAtlas(url, en);
				if (is != null) {
					current = en;
					return is;
				}
			}
		}
		return null;
	}

	public EntryInputStream readTile(String url) {
		url = UrlRewriter.DEFAULT.rewrite(url);
		TileCoord tc = TileCoord.parse(url);
		if (tc == null) {
			// URLs without tile coordinates go to the cached atlas, or to the first atlas when
			// none is cached.
			AtlasEntry atlas = current != null ? current : atlases.first();
			return readFromAtlas(url, atlas);
		} else {
			return readFromMatching(url, tc);
		}
	}

	private static class AtlasEntry {
		public PackLocator source;
		public TileBoundingBox bounds;

		public AtlasEntry(PackLocator source, TileBoundingBox bounds) {
			this.source = source;
			this.bounds = bounds;
		}
	}
}
