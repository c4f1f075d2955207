/*
 * Concrete GPX handler that maps element names to the base class steps. wpt elements become
 * standalone waypoints, trk and rte start tracks, trkseg starts segments, and trkpt, rtept and
 * gpxx:rpt become track points. Attributes set lat and lon at element start. Child element text
 * fills name, desc, type, time, ele and cmt at element end, and is consumed when the enclosing
 * point ends. Attributes of a properties element inside metadata extensions are collected and
 * applied to the track model when a trk or rte ends.
 */
package app.gpx;

import app.core.ConfigTable;
import app.logging2.Log2;
import app.track3.TrackExportOptions;
import app.track3.TrackPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GpxParser extends GpxHandlerBase {
  public GpxParser(TrackExportOptions session) {
	  super(session);
	}

private boolean inMetadata;

private boolean inExtensions = false;

private ConfigTable extensionBag;

/**
 * Counts every point element handled, including ones skipped for missing coordinates.
 */
int trackPointCount = 0;

private void leaveMetadata() {
	  inMetadata = false;
}
/**
 * Each metadata element starts a fresh bag, discarding properties seen earlier.
 */
private void enterMetadata(Attributes attributes) {
    inMetadata = true;
    extensionBag = new ConfigTable();
}

/**
 * Acts only while inside metadata extensions; each attribute is stored under its local name.
 */
private void collectExtension(Attributes attributes) {
    if (inMetadata && inExtensions) {
      for (int i = 0; i < attributes.getLength(); i++) {
        String key = attributes.getLocalName(i);
        extensionBag.put(key, attributes.getValue(key));
      }
    }
  }

private void handleWaypoint() throws SAXException {
    trackPointCount++;
    TrackPoint wpt = readWaypoint();
    if (wpt == null) return;
    
    emitWaypoint(wpt);
  }

/**
 * Resets elevation and time so that values from the previous point do not carry over.
 */
private void readCoordinates(Attributes attributes) {
    lat = attributes.getValue("lat");
    lon = attributes.getValue("lon");
    ele = "0";
    time = null;
  }

private void finishWaypoint() throws SAXException {
    addWaypoint();
  }

/**
 * Also clears name, description, type and comment, so the waypoint label uses only its own
 * children.
 */
private void startWaypoint(Attributes attributes) {
    name = null;
    description = null;
    type = null;
    lat = attributes.getValue("lat");
    lon = attributes.getValue("lon");
    ele = "0";
    time = null;
    cmt = null;
  }

/*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
   * java.lang.String, java.lang.String)
   */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // Inside extensions only gpxtpx:hr is read. Other end tags are ignored until extensions itself
    // ends, which also resets text.
    if (inExtensions) {
      if (qName.equals("gpxtpx:hr") && text != null) {
        hr = text.trim();
      }
      if (qName.equals("extensions")) {
        inExtensions = false;
        text = "";
      }
      return;
    }
    // Checked apart from the chain below, since metadata needs no other handling.
    if (qName.equals("metadata")) {
      leaveMetadata();
    }
    if (qName.equals("gpx")) {
      onGpxRoot();
    }
    else if (qName.equals("wpt")) {
      finishWaypoint();
    } else if (qName.equals("trk")) {
      addTrackName();
    } else if (qName.equals("trkpt")) {
      handleWaypoint();
    } else if (qName.equals("rte")) {
      addTrackName();
    } else if (qName.equals("rtept")) {
      handleWaypoint();
    } else if (qName.equals("name") && text != null) {
      name = text.trim();
    } else if (qName.equals("desc") && text != null) {
      description = text.trim();
    } else if (qName.equals("type") && text != null) {
      type = text.trim();
    } else if (qName.equals("time") && text != null) {
      time = text.trim();
    } else if (qName.equals("ele") && text != null) {
      ele = text.trim();
    } else if (qName.equals("cmt") && text != null) {
      cmt = text.trim();
    } else if (qName.equals("gpxx:rpt")) {
      handleWaypoint();
    }
    // Clears text so the next element starts empty.
    text = null;
  }

/**
 * Applies the collected metadata properties to the current track model. state is set here because
 * the trk or rte start already ran startTrack.
 */
@Override
protected void addTrackName() {
    super.addTrackName();
    ConfigTable mb = extensionBag;
    if (mb != null) {
      state.track.model.setLayer(mb);
    }
  }

/**
 * Clears the text fields so values from earlier elements are not taken as this track's name.
 */
@Override
protected void startTrack() {
    super.startTrack();
    name = null;
    description = null;
    type = null;
  }

/*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
   * java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    if (qName.equals("metadata")) {
      enterMetadata(attributes);
    }
    // Not part of the chain below; it only matters inside metadata extensions.
    if (qName.equals("properties")) {
      collectExtension(attributes);
    }
    if (qName.equals("wpt")) {
      startWaypoint(attributes);
    } else if (qName.equals("trk")) {
      startTrack();
    } else if (qName.equals("trkseg")) {
      startSegment();
    } else if (qName.equals("trkpt")) {
      readCoordinates(attributes);
    } else if (qName.equals("rte")) {
      startTrack();
    } else if (qName.equals("rtept")) {
      readCoordinates(attributes);
    } else if (qName.equals("extensions")) {
      inExtensions = true;
    } else if (qName.equals("gpxx:rpt")) {
      readCoordinates(attributes);
      try {
        handleWaypoint();
      } catch (Exception e) {
        Log2.printError( e.getMessage(), e);
      }
    }
  }

}
