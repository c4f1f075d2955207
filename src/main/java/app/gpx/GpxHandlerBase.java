/*
 * SAX base handler that turns GPX point data into TrackPoints appended to a target Track.
 * Subclasses copy attribute and element text into the protected string fields. They then call
 * readWaypoint and emitWaypoint for track points, or addWaypoint for standalone waypoints, and
 * buildWaypoint parses those strings. Per-track counters and the last point live in a ParseState
 * created by startTrack, so startTrack must run before startSegment, readWaypoint or emitWaypoint.
 * parse installs the target track and runs the parser with this handler.
 */
package app.gpx;

import app.core.DateUtil;
import app.core.MathUtil;
import app.core.TextUtils2;
import app.geo2.Coordinate;
import app.track3.TagList;
import app.track3.Track;
import app.track3.TrackExportOptions;
import app.track3.TrackPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

abstract class GpxHandlerBase extends DefaultHandler {

	/**
	 * Character data gathered since the last reset; subclasses clear it after each element end.
	 */
	protected String text;
	protected String name;
	protected Track track;
	/**
	 * Set by startSegment and startTrack. The next emitted point takes the marker and clears the
	 * flag.
	 */
	boolean pendingSegment;
	boolean pendingTrack;
	ParseState state; 
	protected String description;
	protected String type;
	protected String lat;
	protected String lon;
	protected String ele;
	protected String hr; // heart rate
	protected String time;
	protected String cmt;
	/**
	 * Names of finished tracks and routes. Once one is present, every later startTrack marks its
	 * first point as a new track.
	 */
	ArrayList<String> trackNames = new ArrayList<String>();
	private TrackExportOptions session;

	/**
	 * Counters and last point for the track being parsed; replaced on every startTrack.
	 */
	static class ParseState {
	TrackPoint lastPoint;
	int segmentCount = 0;
	int pointCount = 0;
	
	long startTime = System.currentTimeMillis();
	
	Track track;
	
	public ParseState(TrackExportOptions session){
		track = new Track(session,"Trackname");
	}
};
	
	protected GpxHandlerBase (TrackExportOptions session) {
		this.session = session;
	    }

	/**
	 * Parses the buffered strings into a TrackPoint, or returns null if lat or lon is missing.
	 * Elevation goes through parseDoubleOrDefault with 0, and a missing one stays 0. A bad
	 * coordinate or heart rate becomes a SAXException.
	 */
	private TrackPoint buildWaypoint() throws SAXException {
	    double lat;
	    double lon;
	    double ele = 0;
	    if (this.lat == null || this.lon == null) return null;
	    
	    int cadence;
	    try {
	      lon = MathUtil.parseDouble(this.lon);
	      lat = MathUtil.parseDouble(this.lat);
	      if (this.ele != null) {
	        ele = MathUtil.parseDoubleOrDefault(this.ele, 0);
	      }
	      // The heart-rate text is stored as the point's cadence; missing means 0.
	      cadence = this.hr != null ? Integer.parseInt(this.hr) : 0;
	    } catch (NumberFormatException ex) {
	      throw new SAXException(errorText("Unable to parse longitude latitude altitude: "
	          + this.lon + "," + this.lat + "," + this.ele));
	    }
	    
	    long timestamp;
	    // A missing time gives timestamp 0. A null parse result is turned into
	    // IllegalArgumentException so that both failures share the SAXException below.
	    if (null == time) timestamp = 0;
	    else
	    try {
	      final Date t = DateUtil.parseIsoDate(time);
	      if (t == null) {
	        throw new IllegalArgumentException("createDateFromXml()==null");
	      }
	      timestamp = t.getTime();
	    } catch (IllegalArgumentException ex) {
	      throw new SAXException(formatError("Unable to parse time: " + time, ex));
	    }
	    return createWaypoint(lat, lon, ele, timestamp, cadence);
	    
	  }

	  private TrackPoint createWaypoint(double lat, double lon, double ele, long timestamp, int cadence) {
	    // Altitude is narrowed to float.
	    Coordinate location = new Coordinate(lat, lon, (float) ele);
	    final TrackPoint w = new TrackPoint(location, null, null);
	    w.cadence = cadence;
	    w.setTime(timestamp);
	    return w;
	  }

    private void printError(Exception ex) {
	    ex.printStackTrace();
	  }

	  /**
	   * Unlike readWaypoint, a missing coordinate here is an error. The label joins name and
	   * description with " - ", and the point goes to the waypoints list, not the track points.
	   */
	  protected void addWaypoint() throws SAXException {
	    Coordinate wpt = buildWaypoint();
	    if (wpt == null) throw new SAXException(errorText("Missing latitude or longitude"));
	    if (!wpt.isValid()) throw new SAXException(errorText("Invalid location detected: " + wpt));
	    String label = TextUtils2.joinNonEmpty(name, description, " - ");
	    final TrackPoint wp = new TrackPoint(wpt,label,track.getPath());
	    track.model.waypoints.append(wp);
	  }

	  protected String errorText(String string) {
	    return formatError(string, null);
	  }

	  /**
	   * Returns the message unchanged and ignores ex; it is protected so a subclass can add
	   * context.
	   */
	  protected String formatError(String string, Exception ex) {
	    return string;
	  }

	  /*
	   * (non-Javadoc)
	   * 
	   * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	   */
	  public void characters(char[] ch, int start, int length) {
	    // SAX may deliver one text node in several calls, so the pieces are concatenated.
	    String s = new String(ch, start, length);
	    if (text == null) {
	      text = s;
	    } else {
	      text = text + s;
	    }
	  }

	  /**
	   * Returns null without error when coordinates are missing, letting callers skip the point;
	   * valid points become state.lastPoint.
	   */
	  protected TrackPoint readWaypoint() throws SAXException {
	    final TrackPoint wpt = buildWaypoint();
	    if (wpt == null) return null;
	    if (!wpt.isValid()) throw new SAXException(errorText("Invalid location detected: " + wpt));
	    state.lastPoint = wpt;
	    return wpt;
	  }

	  protected void emitWaypoint(TrackPoint wp) {
	    ParseState s = state;
		s.pointCount++;
		// The segment marker needs segmentCount above 1, so a track's first trkseg gets none. It
		// also takes precedence: if both flags are set, pendingTrack stays set for the next point.
		// The track marker carries the current name.
		if (pendingSegment && s.segmentCount > 1) {
	      wp.extra =  TagList.fromString("#CMDNewSegment");
	      pendingSegment = false;
	    } 
	    else if (pendingTrack) {
  	      wp.extra =  new TagList(new String[] { "#CMDNewTrack", name } );
  	      pendingTrack = false;
  	    }
	    
	    // Grows the model's bounding corners and statistics before appending the point.
	    track.model.northWest.expandNorthWest(wp);
	    track.model.southEast.expandSouthEast(wp);
	    track.stats.add(wp);
	    track.model.points.append(wp);
	  }

	/**
	 * Namespace processing is off, so subclasses see prefixed qualified names such as gpxtpx:hr.
	 * External entities are switched off where the parser supports it. Any failure, checked or
	 * not, leaves through sneakyThrow unwrapped.
	 */
	public void parse(Track track, InputStream ins) {
	    this.track = track;
	    try {
		    // Now create the actual parser and do the parse:
		    SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		    parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
		    parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", false);
		    try {
		      parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
		      parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (SAXException ex) {
		      // the parser cannot switch off external entities
		    }
		    try {
		      parser.parse(ins, this);
		    } catch (SAXException ex) {
		      throw ex;
		    } catch (IOException ex) {
		      // IO errors are printed before being rethrown.
		      printError(ex);
		      throw ex;
		    }
	    	
	    }
	    catch (Throwable ex) {
			throw GpxHandlerBase.<RuntimeException>sneakyThrow(ex);
		}
	  }
	  
	  protected void onGpxRoot() {
		    // nothing
		  }

	  /**
	   * Null names are not recorded.
	   */
	  protected void addTrackName() {
	    if (name != null) trackNames.add(name);
	  }

	  protected void startSegment() {
		ParseState s = state;
		s.segmentCount++;
	    pendingSegment = true;
	    // A new segment starts with no previous point.
	    s.lastPoint = null;
	  }

	  protected void startTrack() {
	    state = new ParseState(session);
	    // The first track finds the list empty, so only later tracks are marked.
	    if (trackNames.size() > 0) {
	      pendingTrack = true;
	    }
	    // Replaces the placeholder Track built by the ParseState constructor, so every track lands
	    // in the Track given to parse.
	    state.track = track;
	  }

	  // rethrows a checked exception without declaring it
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
	    // The cast is unchecked and erased, so the original exception is thrown as is.
	    throw (T) ex;
	  }
}
