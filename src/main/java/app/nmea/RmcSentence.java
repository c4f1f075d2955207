/*
 * Holds one RMC sentence. parseField reads time, status, position, speed in m/s, course and mode
 * into NmeaSentence state, and setActive raises the valid flag that isAutoCentered reports.
 */
package app.nmea;

import app.track3.TrackSettings;

public class RmcSentence
extends NmeaSentence
{
	/**
	 * time, valid2 and mode are set only by parseField, and neither copy nor merge carries them.
	 */
	int[] time = null;
	boolean valid2 = false;
	char mode = ' ';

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
		RmcSentence copy = new RmcSentence();
		copy.merge(this);
		copy.active = active;
		copy.valid = valid;
		return copy;
	}
	
	@Override
	public String getTypeName() {
		return "GPRMC";
	}

	@Override
	public void setActive(boolean value) {
		this.valid = value;
	}
	
	@Override
	public boolean parseField(int index, String content)
	{
		if(content == null || content.length() == 0)
			return false;

		switch(index)
		{
		case 0:
			if(!content.equals("GPRMC"))
			{
				throw new RuntimeException(
					"Invalid value 0 (typename): " + content);
			}
			break;

		case 1:
			this.time = parseTime(content);
			break;

		case 2:
			this.valid2 = (content.charAt(0) == 'V');
			break;

		case 3:
			this.location.setLatitude(parseCoordinate(content, 2));
			break;

		case 4:
			location.setLatitude(applyHemisphere((float)location.getLatitude(), content.charAt(0)));
			break;

		case 5:
			location.setLongitude(parseCoordinate(content, 3));
			break;

		case 6:
			location.setLongitude(applyHemisphere((float)location.getLongitude(), content.charAt(0)));
			break;

		// 1 knot is about 0.5144 m/s, so 12.0 knots gives about 6.17 m/s.
		case 7:
			// knots to meters per second
			this.speed = Float.parseFloat(content) * 0.5144f;
			break;

		case 8:
			//degrees azimuth Azimuth in degrees for the GPS track
			this.course = Float.parseFloat(content);
			return true;

		case 9: // date
			return false;

		case 10: // magnetic variation
			return false;

		case 11: // direction of magnetic variation
			return false;

		case 12: // mode
			// The last field still holds the "*hh" checksum suffix, so only its first character is
			// read. The mode letter maps to the quality scale GgaSentence uses.
			char next = content.charAt(0);

			if(next == 'A' || next == 'D')
				this.quality = 2;
			else if(next == 'N')
				this.quality = 0;
			else if(next == 'E')
				this.quality = 1;
			else
				this.quality = -1;
			break;
		}

		return true;
	}
}
