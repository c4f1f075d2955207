package app.track;

import app.core.DateSource;
import app.core.DateUtil;
import app.io.FileList.Entry;
import app.model.Terrain;
import app.track3.Track;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Wrapper class to keep the number of tracks in memory reasonable.
 * This class retains a subset of the info of the {@link Track} class
 * to avoid to cache the entire track in memory.
 * 
 * But when the track is really needed,
 * the entire track can be loaded again from file using {@link #getPath()}
 */
public class TrackInformation implements DateSource {

	/** Track file */
	private String path;
	/** Length in meters  */
	private float length;
	private float duration;
	private float altGain, altLoss;
	private long timestamp;      // Timestamp of the first GPS point
	private int sourceType;      // Terrain id
	private long lastModified;   // File's last modified date
	private int activityType;    // Aggregate metadata: number of tracks
	
	/** Does not load metadata */
	TrackInformation() {
	}

	/**
	 * lastModified is 0 without a file entry, and sourceType is -1 when the track has no activity
	 * type. altLoss is not read from the track here.
	 */
	public TrackInformation(Entry fileEntry, Track track) {
		this.path = track.getPath();
		this.lastModified = fileEntry != null ? fileEntry.modified : 0;
		this.length = track.stats.getTotalDistance();
		this.duration = track.stats.getDuration();
		this.altGain = track.stats.getAscent();
		this.sourceType = track.getActivityType() != null ? track.getActivityType().getId() : -1;
		// For tracks of 10 s or less the timestamp stays 0. TrackLoader drops such tracks.
		if (isLongEnough()) {
			track.getPoint(0);
			// Stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000, so the sub-second
			// part is lost.
			this.timestamp = track.getPoint(0).getDate().getTime() / 1000; // [secs]
		}
	}

	@Override
	public Date getDate() {
		return new Date(timestamp * 1000L);
	}
	
	public boolean matches(Terrain terrain) {
		// A null filter or a negative terrain id matches every track. A track with sourceType -1
		// matches only those.
		return terrain == null || terrain.getId() < 0 || terrain.getId()  ==this.sourceType;
	}

	public float getAltGain() {
		return altGain;
	}
	
	public int getActivityType() {
		return activityType;
	}

	public float getDuration() {
		return duration;
	}

	/**
	 * @return - Track file
	 */
	public String getPath() {
		return path;
	}

	public long getLastModified() {
		return lastModified;
	}

	public float getLength() {
		return length;
	}

	public boolean isLongEnough() {
		return duration > 10;        // [s]
	}

	/**
	 * Only the sums change. Path, sourceType, lastModified and activityType keep the target's
	 * values.
	 */
	public void add(TrackInformation trackInfo) {
		this.length += trackInfo.length;
		this.duration += trackInfo.duration;
		this.altGain += trackInfo.altGain;
		this.altLoss += trackInfo.altLoss;
		// Leave timestamp unchanged
	}

	/**
	 * Must read the same fields in the same order as writeFields. activityType is not persisted.
	 * Changing the layout needs a new FILE_VERSION in TrackInformationStorage.
	 */
	public void readFields(DataInputStream is) throws IOException {
		this.path = is.readUTF();
		this.lastModified = is.readLong();
		this.sourceType = is.readInt();
		this.timestamp = is.readLong();
		this.length = is.readFloat();
		this.duration = is.readFloat();
		this.altGain = is.readFloat();
		this.altLoss = is.readFloat();
	}

	public TrackInformation setActivityType(int activityType) {
		this.activityType = activityType;
		return this;
	}

	public void writeFields(DataOutputStream os) throws IOException {
		os.writeUTF(path);
		os.writeLong(lastModified);
		os.writeInt(sourceType);
		os.writeLong(timestamp);     // Sec
		os.writeFloat(length);       // [m]
		os.writeFloat(duration);
		os.writeFloat(altGain);
		os.writeFloat(altLoss);
	}

	@Override
	public String toString() {
		return DateUtil.formatDateDotted(getDate()) + ": len=" + length + "[m], duration=" + duration + "[s], altGain=" + altGain + "[m] " + path;
	}

	
}
