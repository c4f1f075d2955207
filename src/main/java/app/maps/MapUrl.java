/*
 * Parses a map download URL once, at construction, into its scheme, the text before the question
 * mark, and ampersand-separated parameters such as fileSize, filecount, https and preventOpenMap.
 * From the text before the question mark it derives the download URLs of a map split over numbered
 * files, the matching local part paths under a root folder, and the .amurl cache name. toHttps
 * replaces the leading scheme with http or https for fetching. Equality and hashing use the full
 * URL text only, while the callback and the open-map flag are mutable extras.
 */
package app.maps;

import app.core.Applicable;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.TextUtils2;
import app.io.FileJob;

public class MapUrl {
	private String url;
	private String baseUrl;
	private String query;
	private StringMap params;
	private int fileSize;
	private boolean https;
	private int fileCount;
	private Applicable callback;
	/**
	 * when set, prevents opening the map
	 */
	private boolean preventOpenMap;
	
	public static MapUrl ofLegacyName(String name){
		// Builds a URL whose single parameter is name, and parses it like any other URL.
		return new MapUrl("garlenix://legacyDownload?name=" + name);
	}

	public MapUrl(String url) {
		this.url = url;
		baseUrl = TextUtils2.substringTo(url, ":", false);
		query = TextUtils2.substringTo(url, "?", false);
		String str = TextUtils2.substringAfterLast(url, "?", false);
		if(str != null) {
			// Parameters after the last question mark have their & separators rewritten to ;
			// before StringMap parses them, so "a=1&b=2" becomes "a=1;b=2"; with no parameters the
			// map is empty.
			params = new StringMap(str.replace("&", ";"));
		} else {
			params = new StringMap();
		}
		this.preventOpenMap = params.getBoolean("preventOpenMap");
		this.fileSize = params.getInt("fileSize");
		this.fileCount = params.getInt("filecount");
		// A filecount below 1 is raised to 1, so buildUrls with a non-positive maxParts still
		// yields at least one path.
		if(fileCount < 1) {
			fileCount = 1;
		}
		this.https = params.getBoolean("https");
	}
	
	/**
	 * Local path of part partIndex under base. Parts 0 and 1 use the plain file name, and later
	 * parts insert _N before the extension, so m.zip gives m.zip, then m_2.zip, then m_3.zip.
	 */
	private String partUrl(String base, int partIndex){
		String part = FileJob.fileName(this.query);
		String ext = FileJob.extension(part);
		String name = FileJob.stripExtension(part);
		String partPath;
		if(partIndex < 2){
			partPath = FileJob.joinPath(base, part);
		} else {
			String partName = name + "_" + partIndex + ext;
			partPath = FileJob.joinPath(base, partName);
		}
		return partPath;
	}
	
	private String toHttps(String originalUrl) {
		String b = getBaseUrl();
		if(originalUrl.startsWith(b)) {
			return (https || b.equals("https") ? "https" : "http") +originalUrl.substring(b.length());
		}
		return originalUrl;
	}

	/**
	 * Derives the ".amurl" name for a file name, ignoring a trailing ".temp".
	 */
	public static String toCacheName(String fn){
		// For example, m.zip.temp first loses .temp and then .zip, giving m.amurl.
		if(fn.endsWith(".temp")){
			fn = FileJob.stripExtension(fn);
		}
		String temp = FileJob.stripExtension(fn);
		return temp + ".amurl";
	}
	
	public MapUrl setPreventOpenMap(boolean preventOpenMap) {
		this.preventOpenMap = preventOpenMap;
		return this;
	}
	
	/**
	 * Returns the extension of the address, such as ".zip", which isZip relies on.
	 */
	public String getFileName() {
		return FileJob.extension(getQuery());
	}
	
	public int getFileCount() {
		return fileCount;
	}
	
	public String getPath(){
		return FileJob.fileName(this.query);
	}
	
	public int getFileSize() {
		return fileSize;
	}
	
	/**
	 * Local part paths for part numbers 1 to maxParts, matching getUrls, where the first file has
	 * no suffix; a non-positive maxParts uses the file count.
	 */
	public String[] buildUrls(int maxParts, String root){
		if(maxParts <= 0){
			maxParts = this.getFileCount();
		}
		ObjectList<String> output = new ObjectList<String>();
		for (int partIndex = 0; partIndex < maxParts; partIndex++){
			String partUrl = partUrl(root, partIndex + 1);
			output.add(partUrl);
		}
		String[] urls = new String[output.size()];
		return (String[]) output.toArray(urls);
	}
	
	public String[] buildDefaultUrls(String root) {
		return buildUrls(getFileCount(), root);
	}
	
	/**
	 * Consistent with equals, which also compares only the full URL.
	 */
	public int hashCode(){
		return this.url.hashCode();
	}
	
	public String getFirstUrl() {
		return toHttps(this.query);
	}
	
	public String getPartUrl(int no) {
		String ext = FileJob.extension(this.query);
		String stripExt = FileJob.stripExtension(this.query);
		return toHttps(stripExt + "_" + no + ext);
	}

	public String[] getAllUrls() {
		return getUrls(getFileCount());
	}
	
	/**
	 * returns the first file path and also paths of next files in case multiple files
	 * are used.
	 * @param maxParts total number of the returned paths
	 * @return the list of path to the files needed
	 */
	public String[] getUrls(int maxParts){
		if(maxParts <= 0){
			maxParts = this.getFileCount();
		}
		ObjectList<String> output = new ObjectList<String>();
		{
			String first = getFirstUrl();
			output.add(first);
		}
		// Numbered parts start at 2 because the first file never carries a number, so maxParts 3
		// yields the first URL, then _2, then _3.
		for (int i = 0; i < maxParts - 1; i++){
			int no = i + 2;
			String next = getPartUrl(no);
			output.add(next);
		}
		
		String[] urls = new String[output.size()];
		return (String[]) output.toArray(urls);
	}
	
	/**
	 * Same .amurl naming as toCacheName but without the .temp handling, joined under root.
	 */
	public String buildAmurlPath(String root){
		String name = FileJob.fileName(this.query);
		String part = FileJob.stripExtension(name);
		String amurlName = part + ".amurl";
		return FileJob.joinPath(root, amurlName);
	}

	public StringMap getParams() {
		return this.params;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getQuery() {
		return query;
	}

	/**
	 * All after the ":".
	 * Removes leading "//" and then a leading "/" if present.
	 */
	public String getHostPath() {
		String temp = TextUtils2.substringAfter(url, ":", false);
		if(temp.startsWith("//")) {
			temp = temp.substring(2);
		}
		if(temp.startsWith("/")) {
			temp = temp.substring(1);
		}
		return temp;
	}

	public Applicable getCallback() {
		return callback;
	}

	public boolean isPreventOpenMap() {
		return preventOpenMap;
	}

	public String toString() {
		return this.url;
	}
	
	/**
	 * whether the file extension is ".zip"
	 */
	public boolean isZip() {
		String fn = getFileName();
		if(".zip".equals(fn)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing when no callback has been set.
	 */
	public void runCallback() {
		if(this.callback != null) {
			this.callback.apply();
		}
	}

	public void setCallback(Applicable callback) {
		this.callback = callback;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Also false for null, since instanceof rejects it.
		if(!(obj instanceof MapUrl)) {
			return false;
		}
		MapUrl o = (MapUrl) obj;
		return this.url.equals(o.url);
	}
}
