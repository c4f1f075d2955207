/*
 * Writes a Track as GPX 1.1 text in UTF-8 with CRLF line ends. export derives a .gpx path and runs
 * a FileJob whose stream callback calls writeGpx. writeGpx writes the header and metadata, then
 * one trk in which model points are split into trkseg blocks at each segment start. Finally it
 * writes standalone wpt elements for labeled points and for the track's getTrack list.
 */
package app.gpx;

import app.core.DateUtil;
import app.core.ObjectList;
import app.io.FileJob;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track3.TrackRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import shared.onyx.langjava.StringTable;

public class GpxWriter {

    /**
     * When trk is true, points are written as trkpt elements wrapped in trkseg; otherwise they are
     * bare wpt elements. An empty list with trk still writes an empty trkseg pair.
     */
    private void writeTrackPoints(OutputStreamWriter os, final ObjectList<TrackPoint> wps, boolean trk, boolean gotSpeed) throws IOException {
      String el = trk ? "trkpt" : "wpt";
      if (trk) writeLine(os,"   <trkseg>");
      for (int i = 0, len = wps.size() ; i< len; i++ ) {
            TrackPoint wp = wps.elementAt(i);
            writeLine(os,"      <" + el + " lon=\"" + wp.getLongitude() + "\" lat=\"" + wp.getLatitude() + "\">");
            // Elevation is written only when the track reports speed.
            if (gotSpeed) {
                writeLine(os,"      <ele>" + wp.getAltitude() + "</ele>");
            }
            // A time of zero means none. Otherwise the date and time are joined with T and marked
            // Z.
            if (wp.time > 0) {
            	String date = DateUtil.formatDate(wp.getDate(), "-")+"T";
            	String time = DateUtil.formatTime(wp.getDate(),":")+"Z";
              writeLine(os,"      <time>" + date + time + "</time>");
            }
            // Only points with extras and a non-empty label get a name.
            if (wp.hasExtra() && wp.getLabel().length() > 0) {
              writeLine(os,"      <name>" + escapeXml(wp.getLabel()) + "</name>");
            }
            // Cadence is written as gpxtpx:hr, the same element the parser reads back into
            // cadence.
            int c = wp.getCadence();
            if (c > 0) {
              writeLine(os,"          <extensions>");
              writeLine(os,"              <gpxtpx:TrackPointExtension>");
              writeLine(os,"                  <gpxtpx:hr>" + c + "</gpxtpx:hr>");
              writeLine(os,"              </gpxtpx:TrackPointExtension>");
              writeLine(os,"          </extensions>");
            }
            writeLine(os,"      </" + el + ">");
        }
      if (trk) writeLine(os,"   </trkseg>");
  }

    private static void writeLine( OutputStreamWriter os, String line) throws IOException {
        os.write(line, 0, line.length());
        os.write("\r\n", 0, 2);
    }

    /**
     * String.valueOf maps null to the text "null". Only &, < and > are escaped, so the output
     * suits element text, not attributes.
     */
    private static String escapeXml(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized on this writer. A track in an error state is refused with a RuntimeException.
     * The writer is flushed but not closed, leaving the stream to the caller.
     */
    synchronized private void writeGpx(Track track, OutputStream baos) {
      if (track.hasError()) {
        throw new RuntimeException(StringTable.errorSavePreviewTrack);
      }
      try {
          OutputStreamWriter os = new OutputStreamWriter(baos,"UTF-8");
          TrackRecorder model = track.model;
          int len = model.points.size();
          writeLine(os,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          writeLine(os,"<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"ape@map\" version=\"1.1\" "+
                  "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                  "xmlns:dklgpx=\"http://na.na.na/GPX/1/1\"" +
                  " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
          writeLine(os,"<metadata>");
          writeLine(os,"   <name>ape@map my Phone my Guide</name>");
          // Layer properties are written as attributes of a properties element, the form the
          // parser collects from metadata extensions.
          if (track.model.getLayer().size() > 0) {
              writeLine(os,"    <extensions>");
              writeLine(os,"        <properties " + track.model.getLayer().toAttributes() + "/>");
              writeLine(os,"    </extensions>");              
          }
          writeLine(os,"</metadata>");
          writeLine(os,"<trk>");
          writeLine(os,"   <name>" + escapeXml(track.getDisplayName()) + "</name>");
          ObjectList<TrackPoint> trackPoints = new ObjectList<TrackPoint>();
          ObjectList<TrackPoint> standPoints = new ObjectList<TrackPoint>();
          // Standalone waypoints start with the points from getTrack, if any.
          if (track.getTrack() != null) {
             standPoints.addAll(track.getTrack());
          }
          boolean speed = track.hasSpeed();
          for (int i = 0; i < len; i++) {
              TrackPoint wip = model.points.elementAt(i);
              // A segment start flushes the group collected so far and opens a new group with a
              // new TrackPoint built from this point. Example: points A, B (segment start), C give
              // trkseg A and trkseg B, C. If A itself starts a segment, an empty trkseg comes
              // first.
              if (wip.isSegmentStart()) {
                writeTrackPoints(os, trackPoints, true, speed);
                trackPoints.clear();
                trackPoints.append(new TrackPoint(wip,null, null));                
              } else if (wip.hasExtra() && wip.getLabel().length() > 0) {
                standPoints.append(wip);
              } else {
                trackPoints.append(wip);
              }
          }
          // Flushes the last group, then closes trk before writing the wpt elements.
          writeTrackPoints(os, trackPoints, true, speed);
          writeLine(os,"</trk>");
          writeTrackPoints(os, standPoints, false, speed);
          writeLine(os,"</gpx>");
          os.flush();
      } catch( final Throwable e ) {
          throw GpxWriter.<RuntimeException>sneakyThrow( e );
      }
  }

    /**
     * Paths containing .pk are refused with a checked exception. When getTotalCount is 0 or less,
     * nothing is written. Otherwise the output path is FileJob.stripExtension of the track path
     * with .gpx appended.
     */
    public void export(final Track track) throws Exception {
      final String p = track.getPath();
      if (p.indexOf(".pk") != -1) throw new Exception( "Touren sind nicht speicherbar!" );
      if (track.getTotalCount() > 0) {
        String o = FileJob.stripExtension(p) + ".gpx";
        new FileJob(o,3) {
          @Override
          protected void processStreams( InputStream in, OutputStream os, Object b ) {
              writeGpx(track,os);
          }
        }.execute();
      }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

  }
