package app.io;

import app.core.ConfigTable;

import java.util.Vector;

/**
 * One map that the server's properties (see {@link MapResourceCache#loadDefaultProperties()})
 * name for download at start-up: online_map&lt;i&gt; holds its URL, and online_map_update&lt;i&gt;
 * ("true") marks a map that is only brought up to date, not fetched on the first start.
 */
public class OnlineMapEntry {
	private final String url;
	private final boolean updateOnly;

	private OnlineMapEntry(String url, boolean updateOnly) {
		this.url = url;
		this.updateOnly = updateOnly;
	}

	/**
	 * Entries are numbered from 0; the first missing URL ends the list.
	 */
	public static Vector<OnlineMapEntry> parseAll(ConfigTable props) {
		Vector<OnlineMapEntry> entries = new Vector<OnlineMapEntry>();
		for (int i = 0; ; i++) {
			String url = props.getString("online_map" + i);
			if (url == null || url.length() == 0) {
				break;
			}
			entries.addElement(new OnlineMapEntry(url, props.getBoolean("online_map_update" + i)));
		}
		return entries;
	}

	public String getUrl() {
		return url;
	}

	public boolean isUpdateOnly() {
		return updateOnly;
	}
}
