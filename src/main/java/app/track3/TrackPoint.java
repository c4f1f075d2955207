/*
 * Represents one recorded position with its distance from the track start, screen position, time
 * in epoch seconds, cadence and an optional TagList of tags. Points are built from text of the
 * form (lat,lon[,alt[,time[,cadence]]]) followed by ';'-separated tags, from a compact binary
 * record, or by copying another coordinate. The tags' flags mark a point as a command such as a
 * new segment or new track, or as a boundary, and toText writes the point back out as text.
 */
package app.track3;

import app.core.MathUtil;
import app.core.TextUtils2;
import app.geo2.Coordinate;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import shared.onyx.langjava.StringTable;

public class TrackPoint extends Coordinate {
	
	/**
	 * Scratch buffer with five slots, reused by every call of the text constructor; each split
	 * overwrites its content.
	 */
	private static final String[] parts = new String[5];

	public int distance; // distance from start
	public int posX = -1;
	public int posY = -1;
	public double listIndex = -1;

	public long time = 0; // epoch seconds (not milliseconds)
	public TagList extra = null;
	public int cadence = 0;

	public TrackPoint(DataInputStream in) throws IOException {
		super(0, 0, -1);
		readFrom(in);
	}

	public TrackPoint(Coordinate c, String details, String comment) {
		this(c, details, comment, System.currentTimeMillis() / 1000);
		// Replaces the current time set by the delegate constructor with the source point's own
		// time.
		if (c instanceof TrackPoint) {
			time = ((TrackPoint) c).time;
		}
	}

	public TrackPoint() {
		super(0, 0, -1);
	}

	public TrackPoint(Coordinate c, String details, String comment, long unixTimeSeconds) {
		super(0, 0, -1);
		copyFrom(c);
		time = unixTimeSeconds;
		parseExtra(details);
		// The comment is kept only as the note of the tags, so it is dropped when details is null.
		if (extra != null) {
			extra.note = comment;
		}
	}

	public TrackPoint(String position, String comment) {
		super(true);
		if (position == null) {
			throw new IllegalArgumentException(StringTable.errorTrackPointNull);
		}

		// The returned value plus one is used as the number of fields split into parts.
		int maxLen = TextUtils2.fillSplitArray(position, ';', parts) + 1;

		if (parts.length < 1) {
			throw new IllegalArgumentException(TextUtils2.fillTemplate(StringTable.errorTrackPointNoPart, new String[] { position }));
		}
		// Like:
		// (lat,lon)|(lat,lon,alt)|(lat,lon,alt,secondsSinceEpoch)|(lat,lon,alt,secondsSinceEpoch,cadence)
		String sPos = TextUtils2.stripParentheses(parts[0]);
		// Fields after the first become the tags, and they are copied out now because the next
		// split reuses parts.
		if (maxLen > 1) {
			extra = TagList.fromRange(parts, maxLen, 1);
			if (extra != null) {
				extra.note = comment;
			}
		}
		maxLen = TextUtils2.fillSplitArray(sPos, ',', parts) + 1;

		// Takes two to five numbers: lat, lon, then altitude (default -1), epoch seconds and
		// cadence. For example, (47.1,11.2,600) sets altitude 600 and leaves time at 0.
		if (maxLen >= 2 && maxLen <= 5) {
			setLatitude(MathUtil.parseDouble(parts[0]));
			setLongitude(MathUtil.parseDouble(parts[1]));
			setAltitude(-1);
			if (maxLen > 2)
				setAltitude(MathUtil.parseFloat(parts[2]));
			if (maxLen > 3)
				time = Long.parseLong(parts[3]);
			if (maxLen > 4)
				cadence = Integer.parseInt(parts[4]);
		} else {
			throw new IllegalArgumentException(TextUtils2.fillTemplate(StringTable.errorTrackPointDimensions, new String[] { parts[0] }));
		}
	}

	/**
	 * Unlike parseExtra, keeps the whole details string as one unsplit item and leaves the default
	 * position.
	 */
	public static TrackPoint parse(String details) {
		TrackPoint tp = new TrackPoint();
		tp.extra = TagList.fromString(details);
		return tp;
	}

	/**
	 * Record layout: int latitude, int longitude, then a short and an int time if the longitude's
	 * top bit is set, then a UTF tag string if the latitude's top bit is set. The flag bits are
	 * cleared and the rest is divided by 5,000,000, so 250000000 reads as 50.0. The short becomes
	 * the altitude, or -1 when absent.
	 */
	private void readFrom(DataInputStream in) throws IOException {
		int cadence = -1;
		int latInt = in.readInt();
		int lonInt = in.readInt();
		if ((lonInt & 0x80000000) != 0) {
			cadence = in.readShort();
			time = in.readInt();
			lonInt &= 0x7fffffff;
		}
		if ((latInt & 0x80000000) != 0) {
			extra = TagList.readExtra(in);
			latInt &= 0x7fffffff;
		}
		double lat, lon;
		lat = latInt / 5000000d;
		lon = lonInt / 5000000d;
		setLatitude(lat);
		setLongitude(lon);
		setAltitude(cadence);
	}

	/**
	 * Squared distance between the screen positions posX/posY, not a geographic distance.
	 */
	public int distanceTo(TrackPoint wpt2) {
		return MathUtil.distanceSquared(posX, posY, wpt2.posX, wpt2.posY);
	}

	public Date getDate() {
		return new Date(time * 1000L);
	}

	public int getCadence() {
		return cadence;
	}

	public TagList getExtra() {
		return extra;
	}

	public String getDoc() {
		String field = getField(0);
		// A first field doc=name yields name.
		if (field != null && field.startsWith("doc=")) {
			return field.substring(4);
		}
		return null;
	}

	public String getField(int fieldnr) {
		if (extra == null) {
			return null;
		}
		return extra.getItem(fieldnr);
	}

	/**
	 * Document points use field 1 or a hint text; other points use the tags' label text, and a
	 * point without tags returns null.
	 */
	public String getLabel() {
		String type = getField(0);
		if (type != null && type.startsWith("doc=")) {
			String label = getField(1);
			if (label != null) {
				return label;
			}
			return StringTable.detailsHint;
		}
		if (extra != null) {
			return extra.getLabelText();
		}
		return type;
	}

	public long getTimeMillis() {
		return time * 1000L;
	}

	public boolean isMarked() {
		return hasFlag(TagList.MASK_MARKER);
	}

	public boolean hasExtra() {
		return extra != null;
	}

	public boolean hasFlag(int flag) {
		return extra != null && (flag & extra.flags) != 0;
	}

	public boolean isPlainPoint() {
		return extra != null && (extra.flags & TagList.MASK_MARKER) == 0;
	}

	public boolean hasRealLabel() {
		return (extra != null && (extra.flags & TagList.MASK_BOUNDARY) == 0);
	}

	public boolean isSegmentStart() {
		// The marker flag means the first item starts with #CMD, so getField(0) is not null here.
		return hasFlag(TagList.MASK_MARKER) && getField(0).startsWith("#CMDNewSegment");
	}

	public boolean isTrackStart() {
		return hasFlag(TagList.MASK_MARKER) && getField(0).startsWith("#CMDNewTrack");
	}

	/**
	 * Makes the first point of a track that was merged into this one start a segment, so the gap
	 * between the source tracks is not drawn or counted; the source track's name stays as label.
	 */
	public void applyTrackStart() {
		String name = getField(1);
		extra = name != null ? new TagList(new String[] { "#CMDNewSegment", name }) : new TagList("#CMDNewSegment");
	}

	public void linkTo(TrackPoint from) {
		copyFrom(from);
		time = from.time;
	}

	public void setExtra(TagList extra) {
		this.extra = extra;
	}

	public void parseExtra(String extra) {
		if (extra != null) {
			this.extra = TagList.fromParts(TextUtils2.split(extra, ';', -1), 0);
		}
	}

	public void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Takes milliseconds and truncates to seconds, so 1500 stores 1.
	 */
	public void setTime(long timeMillis) {
		this.time = timeMillis / 1000L;
	}

	public String toText(int mode) {
		StringBuffer sb = new StringBuffer();
		// Mode 1 and any unknown mode write lat, lon, altitude, time and, when positive, cadence;
		// mode 2 writes lat and lon only, and mode 3 adds altitude.
		switch (mode) {
		default:
		case 1:
			sb.append("(" + getLatitude() + "," + getLongitude() + "," + getAltitude() + "," + time
					+ (cadence > 0 ? "," + cadence : "") + ")");
			break;
		case 2:
			sb.append("(" + getLatitude() + "," + getLongitude() + ")");
			break;
		case 3:
			sb.append("(" + getLatitude() + "," + getLongitude() + "," + getAltitude() + ")");
			break;
		}
		// Tags follow after ';' in escaped form.
		if (extra != null) {
			sb.append(";");
			sb.append(extra.toString());
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		return super.toString() + " x= " + posX + " y= " + posY + (extra == null ? "" : " m=" + extra);
	}
}
