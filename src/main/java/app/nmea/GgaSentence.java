/*
 * Holds one GGA fix sentence. NmeaReader passes it fields 1 onward through parseField, which
 * writes position, hemisphere sign, quality, satellite count, HDOP and altitude into the state
 * inherited from NmeaSentence. copy makes a separate snapshot, and setActive raises the active
 * flag that isPaused reports.
 */
package app.nmea;

import app.track3.TrackSettings;

public class GgaSentence
extends NmeaSentence
{
	@Override
	public long getTime() {
		return -1;
	}

	@Override
	public float getVerticalAccuracy() {
		// unknown
		return 0;
	}

	@Override
	public TrackSettings copy()
	{
		GgaSentence copy = new GgaSentence();
		// merge fills the new object's own Coordinate from this one; the two flags that merge
		// leaves alone are then copied by hand.
		copy.merge(this);
		copy.active = active;
		copy.valid = valid;
		return copy;
	}

	@Override
	public String getTypeName() {
		return "GPGGA";
	}

	@Override
	public void setActive(boolean value) {
		this.active = value;
	}

	/**
	 * Returns false for empty fields and for the ignored time and trailing fields, and true for
	 * the rest. Malformed numbers or hemisphere letters throw IllegalArgumentException, which
	 * NmeaReader catches so that it drops the whole sentence.
	 */
	@Override
	public boolean parseField(int index, String content)
	{
		if(content == null || content.length() == 0)
			return false;

		switch(index)
		{
		case 0:
			if(!content.equals("GPGGA"))
			{
				throw new IllegalArgumentException(
					"Invalid value 0 (typename): " + content);
			}
			break;

		case 1: // time
			return false;

		case 2: // latitude
			location.setLatitude(parseCoordinate(content, 2));
			break;

		case 3: // north/south
			// Field 3 follows field 2, so 'S' negates the latitude just parsed; the float cast
			// drops double precision.
			location.setLatitude(applyHemisphere((float)location.getLatitude(), content.charAt(0)));
			break;

		case 4: // longitude
			location.setLongitude(parseCoordinate(content, 3));
			break;

		case 5: // east/west
			location.setLongitude(applyHemisphere((float)location.getLongitude(), content.charAt(0)));
			break;

		case 6: // quality
			// Maps the raw GGA fix code onto the scale RmcSentence also uses: 0 none, 1 estimated,
			// 2 GPS, 3 differential, -1 unknown.
			switch(Integer.parseInt(content))
			{
			case 0 : quality = 0; break; // invalid
			case 1 : quality = 2; break; // GPS fix
			case 2 : quality = 3; break; // DGPS fix
			case 6 : quality = 1; break; // estimated fix
			default: quality = -1; break;
			}
			break;

		case 7: // satellites
			satellites = Integer.parseInt(content);
			break;

		case 8: // horizontal dilution of precision
			hdop = Float.parseFloat(content);
			break;

		case 9: // altitude
			location.setAltitude(Float.parseFloat(content));
			break;

		case 10: // altitude units : M
			if(content.charAt(0) != 'M')
				throw new IllegalArgumentException(
					"Unexpected value: " + content);
			break;

		case 11:
			return false;

		case 12:
			return false;

		} // switch

		return true;
	}
}
