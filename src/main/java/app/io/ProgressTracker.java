package app.io;

/** Emits coarse progress updates through a {@link ProgressListener}.
 * <p>The tracker suppresses noise by only reporting once a configurable
 * percentage step has been reached.
 */
public class ProgressTracker {
	/** Optional listener receiving progress notifications. */
	private ProgressListener listener;
	
	/** Minimum percentage delta before another update is emitted. */
	private int threshold;
	
	/** Last percentage value that was actually reported. */
	private int lastPercent;
	
	/** Selected tracker behavior mode. */
	public int mode;

	/** Creates a progress tracker in mode 1. */
	public ProgressTracker() {
		this(1);
	}
	
	/** Creates a progress tracker for the requested mode and default reporting detail. */
	public ProgressTracker(int mode) {
		// Progress updates getting more detailed
		if (mode == 2) 
			threshold = 0;
		else 
			threshold = 5;				
			
		this.mode = mode;
	}
	
	/** Creates a tracker and immediately attaches {@code listener}. */
	public ProgressTracker(ProgressListener listener, int mode) {
		this(mode);
		setListener(listener);
	}

	/** Emits the initial 0% progress notification. */
	public void start() {
		lastPercent = 0;		
		// The listener is copied to a local so a concurrent setListener cannot turn it null
		// between the check and the call.
		ProgressListener tmp = listener;
		
		if (tmp != null)
			tmp.onProgress(0, null);
	}
	
	/** Signals cancellation to the listener using a negative progress value. */
	public void cancel() {
		ProgressListener tmp = listener;
		
		if (tmp != null)
			tmp.onProgress(-1, null);
	}
	
	/** Emits a percentage update when the listener should be told about new progress.
	 * <p>In mode 2 every update immediately requests cancellation.
	 */
	public void update(long current, long max, DownloadStats dl) {
		ProgressListener tmp = listener;
		
		if (tmp != null) {
			// Mode 2 never reports a percentage; each update sends -1 instead.
			if (mode == 2) {
				cancel();		
			}
			else if(max > 0) {
				// Integer percentage, truncated: 333 of 1000 gives 33. The max check avoids
				// division by zero for unknown sizes.
				int percent = (int)(current * 100 / max);
				
				// With threshold 5 and lastPercent 10, an update at 14% is dropped and one at 15%
				// is sent. Threshold 0 reports every call, including repeats of the same value.
				if ((percent - lastPercent) >= threshold) {
					tmp.onProgress(percent, dl);
					lastPercent = percent;
				}
			}
		}				
	}

	/** Emits the final 100% progress notification. */
	public void finish() {
		// Resetting to 0 lets a reused tracker report small percentages again after the next
		// start.
		lastPercent = 0;
		ProgressListener tmp = listener;
		
		if (tmp != null)
			tmp.onProgress(100, null);
	}

	/** Configures how large a percentage delta must be before another update is emitted. */
	public void setThreshold(int value) {
		threshold = value;
	}

	/**
	 * Sets the active listener that receives <code>ProgressListener.onProgress</code> calls
	 * @param pl equals listener
	 */
	public void setListener(ProgressListener pl) {
		listener = pl;
	}
}
