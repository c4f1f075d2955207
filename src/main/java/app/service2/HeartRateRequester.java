package app.service2;

import app.geo2.Coordinate;
import app.track3.Track;

public interface HeartRateRequester {

	Track request (Coordinate[] bounds, String trackId, Level level) throws Exception;
	
}
