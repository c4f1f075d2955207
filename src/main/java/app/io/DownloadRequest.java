package app.io;

/**
 * A file to fetch from the server into the app's storage, handed to
 * {@link MapResourceCache#loadRequest}. By default a file that is already stored answers the
 * request and is never replaced.
 */
public class DownloadRequest {
	private final String archivePath;
	private final String href;
	private boolean useCache = true;
	private boolean overwrite;

	/**
	 * @param archivePath local path the file is stored at
	 * @param href server URL the file is fetched from
	 */
	public DownloadRequest(String archivePath, String href) {
		this.archivePath = archivePath;
		this.href = href;
	}

	public String getArchivePath() {
		return archivePath;
	}

	public String getHref() {
		return href;
	}

	/**
	 * @param useCache whether a stored copy answers the request without a download
	 */
	public DownloadRequest setUseCache(boolean useCache) {
		this.useCache = useCache;
		return this;
	}

	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * @param overwrite whether a stored copy may be replaced by the download
	 */
	public DownloadRequest setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
		return this;
	}

	public boolean isOverwrite() {
		return overwrite;
	}
}
