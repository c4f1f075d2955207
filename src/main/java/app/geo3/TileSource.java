/*
 * Describes one tile layer: display name, layer id, URL template, zoom, attribution and a
 * cacheable flag. equals and hashCode use only layer id, URL template and zoom. Calling setZoom or
 * setUrlTemplate therefore changes both, which matters while an instance sits in a hash-based
 * collection.
 */
package app.geo3;

public class TileSource {

	private final String layerId;
	private String urlTemplate;
	private int zoom;
	private final String name;
	private String attribution;
	private final boolean cacheable;

	public TileSource(String n, String id, String url, int z, boolean cacheable) {
		name = n;
		layerId = id;
		urlTemplate = url;
		zoom = z;
		this.cacheable = cacheable;
	}

	/**
	 * Returns true whenever either argument is null; otherwise returns the negation of equals.
	 */
	public static boolean differs(TileSource currentSource,	TileSource newSource) {
		if (currentSource == null && newSource == null) {
			return true;
		} else if (null == currentSource || null == newSource) {
			return true;
		}
		return !currentSource.equals(newSource);
	}

	/**
	 * String.replace substitutes every occurrence. For example, template a/{z}/{x}/{y}.png with x
	 * 3, y 5, z 4 yields a/4/3/5.png. A null template makes this throw NullPointerException.
	 */
	public String buildUrl(int x, int y, int z) {
		return urlTemplate.replace("{x}", "" + x).replace("{y}", "" + y).replace("{z}", "" + z);
	}

	public String getName() {
		return name;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TileSource that = (TileSource) o;

		if (zoom != that.zoom) return false;
		if (layerId != null ? !layerId.equals(that.layerId) : that.layerId != null)
			return false;
		return urlTemplate != null ? urlTemplate.equals(that.urlTemplate) : that.urlTemplate == null;
	}

	@Override
	public int hashCode() {
		int result = layerId != null ? layerId.hashCode() : 0;
		result = 31 * result + (urlTemplate != null ? urlTemplate.hashCode() : 0);
		result = 31 * result + zoom;
		return result;
	}

	public String getAttribution() {
		return attribution;
	}

	public String getLayerId() {
		return layerId;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

}
