/*
 * Track file formats, each holding a numeric code from 1 to 3.
 */
package app.track3;

/** Track file format */
public enum TrackFormat {
	FORMAT_BINARY (1),
	FORMAT_STRING (2),
	FORMAT_GPX (3),
;	
	private int code;
	private TrackFormat (int code) {
		this.code = code;
	}
}
