package app.io;

/**
 * Reported to listener.
 */
public interface ProgressListener {
	/**
	 * Notify progress to implementation.
	 * @param progress percentage ie. 50 = 50%, 100 = done, -1 = cancelled
	 * @param dl download statistics - may be <code>null</code>
	 */
	public boolean onProgress(int progress, DownloadStats dl);
}
