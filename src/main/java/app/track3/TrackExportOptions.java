package app.track3;

/** Track export options. */
public class TrackExportOptions {
	private boolean reversed;
	private TrackFormat format;
	private boolean closed;
	
	private boolean enabled;
	
	/** Max limit in m/s for filtering */
	private int limit = 50;
	
	/** Creates options with string format and both flags off. */
	public TrackExportOptions () {
		this (false, TrackFormat.FORMAT_STRING, false);
	}
	
	public TrackExportOptions (boolean reversed, TrackFormat format, boolean closed) {
		this.reversed = reversed;
		this.format = format;
		this.closed = closed;
	}
	
	public TrackFormat getFormat () {
		return format;
	}

	/** Returns the speed limit in m/s; default is 50. */
	public int getLimit () {
		return limit;
	}
	
	public boolean isReversed () {
		return reversed;
	}
	
	public boolean isClosed () {
		return closed;
	}
	
	public boolean isEnabled () {
		return enabled;
	}
	
	public TrackExportOptions setReversed (boolean reversed) {
		this.reversed = reversed;
		return this;
	}
	
	public TrackExportOptions setClosed (boolean closed) {
		this.closed = closed;
		return this;
	}
	
	public TrackExportOptions setEnabled (boolean enabled) {
		this.enabled = enabled;
		return this;
	}
	
	public TrackExportOptions setLimit (int limit) {
		this.limit = limit;
		return this;
	}
}
