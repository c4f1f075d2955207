package app.io;

/**
 * Progress of a download, passed to {@link ProgressListener#onProgress}.
 */
public class DownloadStats {
	/**
	 * Progress in tenths of a percent: 473 is 47.3%.
	 */
	public int progressTenths;

	/**
	 * Transfer speed in kilobytes per second.
	 */
	public int speedKb;

	/**
	 * Set on the stats of a finished download.
	 */
	public boolean enabled;

	/**
	 * @return the stats of a finished download: 100% and enabled
	 */
	public static DownloadStats create() {
		DownloadStats stats = new DownloadStats();
		stats.progressTenths = 1000;
		stats.enabled = true;
		return stats;
	}

	/**
	 * @return the progress with one decimal, such as "47.3%"
	 */
	public String getPercentText() {
		return progressTenths / 10 + "." + Math.abs(progressTenths % 10) + "%";
	}

	/**
	 * @return the speed, such as "120 kB/s"
	 */
	public String getSpeedText() {
		return speedKb + " kB/s";
	}
}
