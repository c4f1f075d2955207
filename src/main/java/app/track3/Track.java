/*
 * Keeps a track's points and waypoints in a TrackRecorder model, together with its statistics, its
 * north-west and south-east bounds and its pixel positions for the current map source. A track can
 * be read from a binary stream, from GPX, or from a line-based text format that parseText walks
 * through with a small state machine. New samples arrive through addPointInternal, which trims the
 * oldest points to maxPoints, places segment breaks and can trigger a background autosave.
 * writeTrack writes the CRLF text format either in full or incrementally from savedCount and
 * savedWaypointCount, and the load paths set those two counters. Several point accessors run
 * between lock() and releaseLock(), which only take loadingLock while buffered is set.
 */
package app.track3;

import app.core.ConfigTable;
import app.core.DateUtil;
import app.core.ExecutorId;
import app.core.LoadingLock;
import app.core.MessageException;
import app.core.ObjectList;
import app.core.RangeView;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.elevation.ElevationModel;
import app.geo2.Coordinate;
import app.geo3.MapSource;
import app.gpx.GpxParser;
import app.gpx.GpxWriter;
import app.io.FileJob;
import app.io.LineReader;
import app.logging2.Log2;
import app.model.Terrain;
import app.path.IndexTracker;
import app.path.PathUtil;
import app.path.SearchResult;
import app.poi.Poi;
import app.poi.PoiSelection;
import app.poi2.PoiCatalog;
import app.service2.HeartRateListener;
import app.service2.Named;
import ftp.FtpCommandHandler;
import track.index.TrackIndex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.xml.sax.SAXException;

import shared.onyx.langjava.StringTable;

/**
 * A recorded or loaded track with its points, waypoints and statistics.
 *
 * Text track files start with a segment line, the start and the end point and
 * attribute lines, followed by a "--start--" marker and the point lines.
 */
public class Track implements HeartRateListener, TrackSource {

  /**
   * Cleared at the start of parseText and set after each point kept on the merge path; while it is
   * set, writeTrack throws instead of writing.
   */
  public boolean error;
  /**
   * Set for merged tracks and for tracks that contain handmade lines.
   */
  public boolean merged;

  /**
   * When true, getActivePoints and getSegmentsAt use the full points instead of the simplified
   * list, snapTo skips the segment search, and collectPointsFiltered hides the pois it adds.
   */
  public boolean unfiltered;
  /**
   * The track name is fully-qualified (path+name).
   */
  private String name;

  /**
   * The points, waypoints and stats model.
   */
  public TrackRecorder model;
  /**
   * Replaced by a fresh TrackStats in updateStats while the history holds at most one entry;
   * syncFrom takes it from a clone.
   */
  public TrackStats stats;
  /**
   * Answers the nearest-position queries made by locate.
   */
  public TrackPositionCache cache;

  protected TrackPoint firstPoint;
  /**
   * A point, which isn't included yet in the points list.
   */
  public TrackPoint pendingPoint;
  /**
   * Cleared by markSegmentBreak(true) when a new segment is flagged.
   */
  public Coordinate pendingSample;

  protected TrackPoint anchor;

  /**
   * Counts down if a new segment is to be started.
   */
  private int segmentCountdown;
  /**
   * Set by markSegmentBreak(true); the next point added through addPointInternal is tagged
   * "#CMDNewSegment" and forces a full autosave flush.
   */
  private boolean newSegmentPending;

  /**
   * Index of the point found by track snapping.
   */
  private int snapIndex;

  /**
   * Used for incremental save.
   */
  private int savedCount,  savedWaypointCount;

  /**
   * Points added since the last autosave; maybeAutoSave resets it to 0 after each save it starts.
   */
  private int unsavedPoints;
  /**
   * Time of the last autosave in milliseconds; 0 until the first maybeAutoSave call starts the
   * clock.
   */
  private long lastSaveTime;

  /**
   * Number of parsed point lines.
   */
  protected int parsedCount;

  /**
   * The maximum count of points to hold. 0 means unlimited.
   */
  private int maxPoints;

  /**
   * Enables maybeAutoSave and incremental writes in writeTrack; while it is set, saveToFile and
   * saveWithCallback skip the stats update and the rename.
   */
  private boolean autoSave;

  private boolean closed;

  private boolean snapped;

  /**
   * True once the path points at a ".mirror" copy; resolvePath reads it to decide which way to
   * switch.
   */
  public boolean mirror;

  /**
   * When set, the rename with stats after a save is skipped.
   */
  boolean unsynced;

  /**
   * One-shot request: the next parseText or updateStats that finds more than one point runs
   * model.postProcess and clears the flag.
   */
  private boolean sortPending;
  
  private ElevationModel metadata;

  /**
   * Measures the pause time.
   */
  private long pausedAt;

  private boolean stopped;

  /**
   * Marks changed tracks; reset when points are loaded.
   */
  public boolean changed;
  /**
   * Creation time in milliseconds; stop() divides it by 1000 to compare it with point times.
   */
  public long createdAt = System.currentTimeMillis();

  /**
   * Decides whether lock() and releaseLock() really use loadingLock; it also makes setMapSource
   * only refresh pixel positions and keeps collected pois hidden.
   */
  public boolean buffered;

  /**
   * Set for tracks from packed (.pk) files.
   */
  public boolean packed;
  public Marker marker;
  public Coordinate origin;
  public TrackPoint tail;
  /**
   * Its size decides the "editable" mode in parseText and updateStats (at most one entry);
   * updateStats(true) clears it.
   */
  public ObjectList history = new ObjectList();

  public int selected = -1;
  /**
   * The colour the track is drawn in; each track opened gets the next one of TrackColors.
   */
  public int color;
  /**
   * Run by {@link #close()} once the track file has been written.
   */
  private final ObjectList<Runnable> closeActions = new ObjectList<Runnable>();

  /**
   * Taken and released with this track as argument, and only while buffered is true.
   */
  public final LoadingLock loadingLock = new LoadingLock();
  /**
   * Grant of the map this track is bound to; null for a track with its own licence.
   */
  public fendelor.apps.common.GrantState lock;

  /**
   * Only builds the empty model, stats and cache and records the path; nothing is read here, which
   * open() and load() do afterwards. A path containing ".pk" anywhere marks the track as packed.
   */
  public Track(TrackExportOptions options, String argPath) {
    this.options = options;
    this.buffered = options.isReversed();
    this.model = new TrackRecorder(this);
    this.model.attributes = new ConfigTable();
    this.stats = new TrackStats(this);
    this.cache = new TrackPositionCache(this);
    this.path = argPath;
    this.batchSize = options.getLimit();
    if (argPath != null && argPath.indexOf(".pk") != -1) {
      this.packed = true;
    }
  }

  /**
   * Chooses the reader by the options' format: the text parser (with options.isClosed() as the
   * merge flag), the GPX parser with byte cleaning on, or the binary reader for any other format.
   */
  public Track(TrackExportOptions options, InputStream stream) throws MessageException, IOException {
    this(options, (String) null);
    if (options.getFormat() == TrackFormat.FORMAT_STRING) {
      this.parseText(stream, options.isClosed(), null, false);
    } else if (options.getFormat() == TrackFormat.FORMAT_GPX) {
      this.readGpx(stream, true);
    } else {
      this.readBinary(stream);
    }
  }

  /**
   * Streamed input.
   *
   * @throws IOException
   * @throws MessageException
   */
  private synchronized void readBinary(InputStream in) throws MessageException, IOException {
    // Resets the model's cached index before the points are replaced.
    model.lastIndex = -1;
    DataInputStream dataInput = in instanceof DataInputStream ? ((DataInputStream) in) : new DataInputStream(in);
    // The binary layout is one mode byte, checked by TrackUtils.checkMode, then a 4-byte point
    // count, then that many points, each read by the TrackPoint stream constructor.
    model.mode = dataInput.readByte();
    TrackUtils.checkMode(model.mode);
    int points = dataInput.readInt();
    for (int i = 0; i < points; i++) {
      try {
        model.points.append(new TrackPoint(dataInput));
      } catch (Exception e) {
        // A broken point is logged and the exception is rethrown unchanged through sneakyThrow, so
        // the load stops at the first bad point.
        Log2.printError(StringTable.errorInvalidTrackPointBinary, e);
        throw sneakyThrow(e);
      }
    }
    // Marks everything just read as already saved, so an incremental write only appends what is
    // added later; getPointCount also counts a pending point.
    savedCount = getPointCount();
    savedWaypointCount = model.waypoints.size();
  }

  /**
   * With ascii set, the whole stream is buffered and every byte that is negative as a Java byte
   * (0x80 to 0xFF) or is '&' becomes a blank. Parsing then starts at the first byte that was kept:
   * for the bytes {-17, -69, 60}, the first two become blanks, offset is 2 and the parser sees
   * "<". loadFromPath passes its ignoreDates flag here, which load sets on the retry after a
   * SAXException.
   */
  private synchronized void readGpx(final InputStream input, boolean ascii) {
    try {
      resetState(true);
      final GpxParser parser = new GpxParser(options);
      if (ascii) {
        ByteArrayOutputStream bi = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int k = -1;
        while ((k = input.read(buffer)) > 0) {
          bi.write(buffer, 0, k);
        }
        byte[] bytes = bi.toByteArray();
        int offset = -1;
        // replace non-ascii bytes and '&' by blanks
        for (int i = 0; i < bytes.length; i++) {
          if (bytes[i] < 0 || bytes[i] > 127 || bytes[i] == '&') {
            bytes[i] = ' ';
          } else {
            if (offset < 0) {
              offset = i;
            }
          }
        }
        parser.parse(this, new ByteArrayInputStream(bytes, offset, bytes.length - offset));
      } else {
        parser.parse(this, input);
      }
      // Remembers how many points the parse produced; loadFromPath's partial GPX path compares it
      // with the current count to decide whether to read again.
      model.loadedCount = model.points.size();
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Prefers an existing ".mirror" entry found for the path and then sets mirror; otherwise it
   * keeps the given path. The GPX decision uses the extension of argPath, not of the resolved
   * path. A complete GPX load always reads. A partial one reads only when nothing was loaded yet
   * or points were lost since (loadedCount above the current size), and then recomputes the stats.
   * Text files go to parseText with complete as the merge flag.
   */
  private void loadFromPath(final String argPath, final boolean complete,
          final FtpCommandHandler converter, final boolean ignoreDates, final boolean refreshFlags) {
    boolean isGpx = argPath.toLowerCase().endsWith(".gpx");
    final String argQuery = FileJob.findEntry(TrackUtils.toMirrorPath(argPath, false));
    if (!FileJob.isExisting(argQuery) || !argQuery.contains(".mirror")) {
      this.path = argPath;
    } else {
      this.path = argQuery;
      this.mirror = true;
    }
    this.name = this.path;
    new FileJob(this.path) {

      @Override
      protected void processStreams(InputStream is, OutputStream os, Object ctx) {
        if (isGpx) {
          if (complete) {
            readGpx(is, ignoreDates);
          } else {
            if (model.loadedCount > model.points.size() || model.loadedCount == 0) {
              readGpx(is, ignoreDates);
            }
            updateStats(false);
          }
        } else {
          parseText(is, complete, null, refreshFlags);
        }
      }
    }.execute();
    // Rebuilt after every load because resetState sets the index to null, and getSegmentsAt needs
    // it for nearby-point searches.
    model.index = new TrackIndex(model.points);
  }

  /**
   * options.isClosed() is passed as the complete flag, which for text files selects parseText's
   * merge path.
   */
  public static Track open(TrackExportOptions options, String argPath) {
    Track t = new Track(options, argPath);
    t.load(argPath, options.isClosed(), null, false);
    return t;
  }

  /**
   * Loads twice with refreshFlags set: first a complete load, then a partial one.
   */
  public static Track openWithMirror(TrackExportOptions options, String argPath) {
    Track t = new Track(options, argPath);
    t.load(argPath, true, null, true);
    t.load(argPath, false, null, true);
    return t;
  }

  /**
   * Takes the map source and the same attributes object from the first track; merged becomes true
   * if any source track is merged. Each source track's first point is tagged "#CMDNewTrack" with
   * that track's display name, so the joins stay visible. All points are then added in order while
   * the bounds grow.
   */
  private void mergeInto(Track[] tracks) {
    ObjectList pts = new ObjectList();
    Track last = tracks[0];
    this.mapSource = last.mapSource;
    this.model.attributes = last.model.attributes;
    for (Track t : tracks) {
      if (!merged) {
        merged = t.merged;
      }
      t.model.points.first().extra = new TagList(new String[]{"#CMDNewTrack", t.displayName});
      pts.addAll(t.model.points);
    }
    for (TrackPoint pt : (ObjectList<TrackPoint>) pts) {
      model.northWest.expandNorthWest(pt);
      model.southEast.expandSouthEast(pt);
      model.addPoint(pt, false);
    }
  }

  /**
   * Returns null for an empty array. The name joins the display names with "_", so tracks shown as
   * "a" and "b" give the first track's directory prefix plus "a_b.trk".
   */
  public static Track merge(Track[] tracks) {
    Track trk = null;
    if (tracks.length > 0) {
      String name = "";
      for (Track t : tracks) {
        if (name.length() > 0) {
          name += "_";
        }
        name += t.getDisplayName();
      }
      trk = new Track(tracks[0].options, tracks[0].getDirectoryPrefix() + name + ".trk");
      trk.mergeInto(tracks);
    }
    return trk;
  }

  /**
   * Writes a line terminated by CRLF.
   *
   * @throws IOException
   */
  private static void writeLine(OutputStreamWriter out, String s) throws IOException {
    // Writes directly with the given length; the CRLF ending is what the text readers split lines
    // on.
    out.write(s, 0, s.length());
    out.write("\r\n", 0, 2);
  }

  /**
   * Counts each call as one unsaved point. A background save (from index 1) starts when fullFlush
   * is set, or when more than 600 seconds have passed and more than 20 points are unsaved. For
   * example, 601 s with 21 unsaved points saves, but 601 s with 20 does not. Nothing is saved
   * without a non-blank path, and failures are only logged.
   */
  private void maybeAutoSave(boolean fullFlush) {
    unsavedPoints++;
    if (lastSaveTime == 0) {
      lastSaveTime = System.currentTimeMillis();
    }
    try {
      // The cast applies to the millisecond difference before the division, giving whole seconds.
      boolean writeTimeReached = (int) (System.currentTimeMillis() - lastSaveTime) / 1000 > 600 && unsavedPoints > 20;
      if (fullFlush || writeTimeReached) {
        if (path != null && path.trim().length() > 0) {
          saveInBackground(1);
          unsavedPoints = 0;
          lastSaveTime = System.currentTimeMillis();
        }
      }
    } catch (Exception e) {
      Log2.error(StringTable.errorAutosaveFailed + e);
    }
  }

  /**
   * The first marker point is replaced by the recording-start poi when NavTrackPoint provides one.
   * When the filter does not accept this track as main, the extra n++ walks every second point:
   * with five markers, indexes 0, 2 and 4 are added.
   */
  private void fillPoints(PoiSelection optical, PointFilter filter) {
    if (filter != null && filter.isAllowed(this)) {
      Object[] pts = model.markerPoints.backingArray();
      int count = model.markerPoints.size();
      Poi start = NavTrackPoint.fromRecording(this);
      boolean main = filter.accepts(this);
      for (int n = 0; n < count; n++) {
        Poi poi = NavTrackPoint.getOrCreate(this, (TrackPoint) pts[n]);
        if (poi != null) {
          poi.setVisible(true);
          optical.add(n == 0 && start != null ? start : poi);
        }
        // without main points only every second point is used
        if (!main) {
          n++;
        }
      }
    }
  }

  /**
   * Writes ISO-8859-1 text. It writes the header (type label, the two bound lines, the attributes,
   * "--start--") on a full write: when mode is 3, when autoSave is off, or when nothing was saved
   * yet. Otherwise it continues after savedCount and savedWaypointCount. Without mode 3 the point
   * loop stops at size minus startIndex: for 100 points and startIndex 1, indexes up to 98 are
   * written and savedCount becomes 99.
   */
  private synchronized void writeTrack(OutputStream out, int precision, int startIndex, boolean textMode, int mode) {
    try {
      if (error) {
        throw new RuntimeException(StringTable.errorSavePreviewTrack);
      }
      OutputStreamWriter r = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
      int startFrom = 0;
      boolean dirty = 3 == mode;
      int startIndexWp = 0;
      int size = (dirty ? model.points.size() : model.points.size() - startIndex);
      if (dirty || !autoSave || savedCount <= 0) {
        if (textMode) {
          writeLine(r, TrackUtils.typeLabel(2));
        } else {
          writeLine(r, TrackUtils.typeLabel(2));
        }
        writeLine(r, model.northWest.toText(2) + "            ");
        writeLine(r, model.southEast.toText(2) + "            ");
        model.attributes.writeTo(r);
        writeLine(r, "--start--");
      } else {
        // incremental save: continue after the already saved points
        startFrom = savedCount;
        startIndexWp = savedWaypointCount;
      }
      TrackPoint pt = null;
      for (int i = startFrom; i < size; i++) {
        writeLine(r, model.points.elementAt(i).toText(precision));
      }
      int wpSize = model.waypoints.size();
      Object[] pts = model.waypoints.backingArray();
      for (int i = startIndexWp; i < wpSize; i++) {
        // savedWaypointCount still advances past the skipped waypoints, so a later incremental
        // write does not revisit them.
        pt = (TrackPoint) pts[i];
        // Only waypoints with a real label are written; all other waypoints are dropped from the text file.
        if (!pt.hasRealLabel()) {
          continue;
        }
        writeLine(r, pt.toText(precision));
      }
      // Both counters are updated only after every line has been written; an exception leaves the
      // previous values.
      savedCount = size;
      savedWaypointCount = wpSize;
      // The writer buffers internally, so nothing may reach the stream until this flush.
      r.flush();
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Starts only when more than two points (waypoints included) lie beyond startIndex, and it runs
   * on the background executor. The FileJob's mode goes on to writeTrack, where 3 forces a full
   * rewrite.
   */
  private void saveInBackground(int startIndex) {
    int total = getTotalCount();
    int size = total - startIndex;
    if (size > 2) {
      TaskExecutor.runOn(new FileJob(path, 3) {

        @Override
        protected void processStreams(InputStream is, OutputStream os, Object extra) {
          writeTrack(os, precision, startIndex, false, mode);
        }
      }, ExecutorId.BACKGROUND);
    }
  }

  /**
   * Copies the latest heart-rate value (Marker.index, set by onHeartRate) into the point's
   * cadence; without a marker the point is left unchanged.
   */
  private void applyCurrentStyle(TrackPoint np) {
    if (np != null && marker != null) {
      np.cadence = marker.index;
    }
  }

  /**
   * Callers pass trimmed lines, so a line of blanks counts as empty here.
   */
  private boolean isCommentLine(String line) {
    return line.length() == 0 || line.charAt(0) == ';';
  }

  /**
   * A sample that already is a TrackPoint is reused, and its tag note is set to this path; any
   * other sample is wrapped in a new point. Exceptions inside the locked block are swallowed, so a
   * failure only means the point may be missing. The lock is always released before any autosave.
   */
  private TrackPoint addPointInternal(Coordinate sample, String name, boolean auto, boolean saveNeeded) {
    TrackPoint newPoint;
    if (sample instanceof TrackPoint) {
      newPoint = (TrackPoint) sample;
      TagList tags = newPoint.extra;
      if (tags != null) {
        tags.note = path;
      }
    } else {
      newPoint = new TrackPoint(sample, name, path);
    }
    boolean fullFlush = false;
    try {
      lock();
      // Trim - into a FIFO, thus offline can't show more than "maxPoints".
      while (maxPoints > 0 && getPointCount() >= maxPoints) {
        model.points.removeAt(0);
      }
      if (model.points.size() > 0) {
        // A flagged break tags the point at once and flushes the autosave fully; auto is turned
        // off, so spike filtering cannot drop the break point.
        if (newSegmentPending) {
          newSegmentPending = false;
          segmentCountdown = 0;
          newPoint.extra = TagList.fromString("#CMDNewSegment");
          auto = false;
          fullFlush = true;
        } else if (segmentCountdown > 0) {
          Coordinate last = model.points.last();
          if (segmentCountdown <= 10 && last.distanceTo(newPoint) < 200.0) {
            segmentCountdown--;
            fullFlush = false;
          } else {
            segmentCountdown = 0;
            newPoint.extra = TagList.fromString("#CMDNewSegment");
            fullFlush = true;
          }
          auto = false;
        }
        model.fixCompleteLap(3);
      }
      // always store the selected type into the cadence field
      applyCurrentStyle(newPoint);
      model.addPoint(newPoint, true);
      if (auto) {
        TrackUtils.filterSpikes(model);
      }
      // modify track dimensions if a new area required, by a point the filters kept
      if (model.points.last() == newPoint || model.waypoints.last() == newPoint) {
        boolean startChanged = model.northWest.expandNorthWest(newPoint);
        boolean endChanged = model.southEast.expandSouthEast(newPoint);
        if (this.mapSource != null) {
          if (startChanged) {
            refreshPoint(model.northWest);
          }
          if (endChanged) {
            refreshPoint(model.southEast);
          }
        }
      }
    } catch (Exception e) {
      // ignored
    } finally {
      releaseLock();
    }
    if (saveNeeded && autoSave) {
      maybeAutoSave(fullFlush);
    }
    return newPoint;
  }

  private boolean isPointLine(String line) {
    // Reads the first character, so the line must not be empty; parseText filters empty lines
    // before calling.
    return line.charAt(0) == '(';
  }

  private boolean isStartMarker(String line) {
    return line.startsWith("--start--");
  }

  private boolean isHandmade(String line) {
    return line.contains("handmade");
  }

  /**
   * Converts a poi into a track point carrying its name, type and info.
   */
  private static TrackPoint toTrackPoint(Poi poi) {
    // The tags hold four entries: an empty one, the poi's name, its category number and its
    // properties as text.
    TrackPoint newPoint = new TrackPoint(poi.getLocation().getCoordinate(), "", "");
    String note = poi.getProperties().toString();
    String[] args = new String[]{"", poi.getName(), String.valueOf(poi.getCategory()), note};
    TagList tags = new TagList(args, 4, 0);
    newPoint.setExtra(tags);
    return newPoint;
  }

  /**
   * Segment lines start with '['.
   */
  private boolean isSegmentLine(String line) {
    return line.charAt(0) == '[';
  }

  public void setSortPending(boolean sortPending) {
    this.sortPending = sortPending;
  }

  public boolean hasSinglePoint() {
    int n1 = model.points.size(), n2 = model.waypoints.size();
    // True for one point with no waypoint, one point with one waypoint, or one waypoint with no
    // point.
    return n1 == 1 && n2 == 0 || n1 == 1 && n2 == 1 || n1 == 0 && n2 == 1;
  }

  public Terrain getActivityType() {
    // Returns null when no "activityType" attribute has been stored.
    return model.attributes.containsKey("activityType") ? Terrain.fromId(model.attributes.getInt("activityType")) : null;
  }

  public boolean hasMaxPoints() {
    return maxPoints > 0;
  }

  public TrackPoint getSouthEast() {
    return model.southEast;
  }

  /**
   * Loads the track from the path. After a SAX error the file is read again
   * with the non-ascii bytes removed.
   */
  public void load(String argPath, boolean complete, FtpCommandHandler converter, boolean refreshFlags) {
    try {
      loadFromPath(argPath, complete, converter, false, refreshFlags);
    } catch (Exception e) {
      if (!(e instanceof SAXException)) {
        throw e;
      }
      loadFromPath(argPath, complete, converter, true, refreshFlags);
    }
  }

  public TrackPoint getPendingPoint() {
    return pendingPoint;
  }

  /**
   * Reloads the track from its path. With skipMerge the track is marked as
   * buffered while loading.
   */
  public boolean reload(boolean skipMerge) {
    // Returns true whenever a path exists, even when the load failed and was only logged; false
    // means there was nothing to reload.
    String old = path;
    if (old != null) {
      try {
        boolean flag = buffered;
        // buffered decides whether lock() and releaseLock() use loadingLock. It is restored after
        // load, also when load throws.
        if (skipMerge) {
          buffered = true;
        }
        try {
          load(old, false, null, false);
        } finally {
          if (skipMerge) {
            buffered = flag;
          }
        }
      } catch (Exception ex) {
        Log2.printError("load Track Err:", ex);
      }
      return true;
    }
    return false;
  }

  public TrackPoint findFirstMatch(String title, final MapSource filter) {
    // Looks only at the first waypoint. It is returned when the filter is null or contains it, and
    // its tags' repeat count equals the landmark category id; otherwise the result is null.
    TrackPoint wp = getWaypoint(0);
    if (wp != null) {
      if (filter == null || filter.contains2(wp)) {
        if (wp.getExtra() != null && wp.getExtra().getRepeatCount() == PoiCatalog.getInstance().landmark.getId()) {
          return wp;
        }
      }
    }
    return null;
  }

  public TrackPoint getAnchor() {
    return anchor;
  }

  /**
   * Returns the part before the last '/', without the slash: "maps/run.trk" gives "maps". A track
   * without a path throws instead.
   */
  public String getDirectory() {
    String url = getPath();
    if (url == null) {
      throw new RuntimeException("Track.getDirectory() must not be called for tracks without a name url!");
    }
    int lastSlash = url.lastIndexOf('/');
    String result = url.substring(0, lastSlash);
    return result;
  }

  public TrackPoint getFirstPoint() {
    return model.points.first();
  }

  public void updateStats(boolean allData) {
    if (model.points.size() > 0) {
      TrackPoint t1 = model.points.first(), t2 = model.points.last();
      // Sets merged when the first and last points lie within one session, and never clears it.
      merged |= !merged ? isWithinSession(t1, t2) : false;
    }
    if (allData) {
      history.clear();
    }
    // The backing array is read before model.reset, and each non-null slot is added back, so the
    // points are recounted into the model and stats.
    Object[] pts = model.points.backingArray();
    // With more than one history entry the old stats are kept and only the distance is reset; the
    // profile point and the postProcess step also need editable mode.
    boolean editable = history.size() <= 1;
    // the recount below adds the climbs again only while editable
    if (editable) {
      stats = new TrackStats(this);
    } else {
      stats.cumulativeDistance = 0;
    }
    model.reset(false);
    for (int i = 0; i < pts.length; i++) {
      TrackPoint p = (TrackPoint) pts[i];
      if (p != null) {
        model.addPoint(p, false);
      }
    }
    if (model.points.size() > 1 && editable) {
      if (sortPending) {
        sortPending = false;
        model.postProcess();
      }
      Coordinate pt = model.points.last();
      model.profile.append(new ProfilePoint(stats.cumulativeDistance, pt.getAltitude()));
    }
    if (editable) {
      isClosed();
    }
    TrackUtils.smoothPoints(this, editable);
  }

  public TrackPoint getLastPoint() {
    return model.points.last();
  }

  /**
   * Walks the file with a state machine: 1 waits for the segment line, 2 reads the north-west
   * bound, 3 reads the south-east bound and starts a fresh attribute table, 4 collects attribute
   * lines until "--start--", and 5 reads the points. isMergeTrack selects the thinning merge path.
   * refreshFlags sorts plain points into the waypoints. At the end the saved counters are set to
   * what was loaded.
   */
  public synchronized void parseText(InputStream stream, boolean isMergeTrack, final FtpCommandHandler converter, boolean refreshFlags) {
    try {
      LineReader reader = new LineReader(stream);
      String s = null;
      // p starts as an empty point, so the first real point compares against it; with editable
      // mode it also serves as the initial lowest and highest point.
      TrackPoint p = new TrackPoint(), tp = null;
      boolean editable = history.size() <= 1;
      if (isMergeTrack) {
        parsedCount = 0;
      }
      resetState(true);
      stats.cumulativeDistance = 0;
      error = false;
      if (editable) {
        stats.lowestPoint = p;
        stats.highestPoint = p;
      }
      int previous = 0, state = 1;
      String segment = null;
      while ((s = reader.readLine()) != null) {
        s = s.trim();
        if (isCommentLine(s)) {
          continue;
        }
        switch (state) {
          case 1:
            // the segment line comes first
            if (isSegmentLine(s)) {
              segment = TrackUtils.typeLabel(TrackUtils.parseTypeLabel(s));
            } else {
              continue;
            }
            state = 2;
            break;
          case 2:
            // And the start point is second.
            if (isPointLine(s)) {
              TrackPoint boundary = new TrackPoint(s, path);
              // A north-west bound with longitude exactly 179.0 is not taken, and the model keeps
              // its current corner; the same goes for a south-east bound at -179.0.
              if (boundary.isValid() && boundary.getLongitude() != 179.0) {
                model.northWest = boundary;
              }
              state = 3;
            }
            break;
          case 3:
            // End point follows.
            if (isPointLine(s)) {
              TrackPoint boundary = new TrackPoint(s, path);
              if (boundary.isValid() && boundary.getLongitude() != -179.0) {
                model.southEast = boundary;
              }
              model.attributes = new ConfigTable();
              state = 4;
            }
            break;
          case 4:
            // attribute lines until the start marker
            if (isStartMarker(s)) {
              merged |= !merged ? isHandmade(segment) : false;
              state = 5;
            } else {
              model.attributes.putFromLine(s);
            }
            break;
          case 5:
            // A line starting with the segment label is dropped together with the next three
            // lines.
            if (segment != null && s.startsWith(segment)) {
              reader.readLine();
              reader.readLine();
              reader.readLine();
              continue;
            }
            if (isPointLine(s)) {
              try {
                tp = new TrackPoint(s, path);
                if (tp.getExtra() != null && tp.isTrackStart()) {
                  tp.applyTrackStart();
                }
                model.loadedCount++;
                // With a map source set, each point goes through model.addPoint and skips both the
                // waypoint sorting and the merge thinning.
                if (this.mapSource != null) {
                  p = model.addPoint(tp, false);
                  continue;
                }
                if (!isMergeTrack) {
                  if (refreshFlags) {
                    if (tp.isPlainPoint()) {
                      model.waypoints.append(tp);
                    } else {
                      model.points.append(tp);
                    }
                    p = tp;
                  } else {
                    p = model.addPoint(tp, false);
                  }
                  changed = false;
                  continue;
                }
                double sqDist = p.squaredDistance(tp);
                // On the merge path a point within a squared distance of 0.0001 of the last kept
                // point is dropped while previous is between 1 and 99, and each drop raises
                // previous. A kept point reads and discards previous further lines. For example,
                // the first point is kept and previous becomes 1, so one line is skipped; after
                // two drops previous is 3, and the next kept point skips three lines unless it
                // lies more than 0.0003 away, which sets previous back to 1.
                if (!(sqDist > 0.0001) && previous != 0 && previous < 100) {
                  // nearly the same position: skip it and the following lines
                  previous++;
                } else {
                  model.points.append(tp);
                  model.northWest.expandNorthWest(tp);
                  model.southEast.expandSouthEast(tp);
                  if (sqDist > 0.0003 || previous == 0) {
                    previous = 1;
                  }
                  p = tp;
                  for (int i = 0; i < previous && reader.readLine() != null; i++) {
                    parsedCount++;
                  }
                }
                parsedCount++;
                error = true;
                changed = false;
              } catch (Exception ex) {
                // On the merge path a bad point aborts the whole parse; otherwise it is logged and
                // parsing goes on.
                if (isMergeTrack) {
                  throw ex;
                }
                Log2.printError(StringTable.errorInvalidTrackPointString + " > " + s, ex);
              }
            }
            break;
        }
      }
      if (model.points.size() > 1) {
        if (sortPending) {
          sortPending = false;
          model.postProcess();
        }
        TrackPoint first = model.points.first(), last = model.points.last();
        if (model.points.size() > 0) {
          // Sets merged when the first and last points lie within one session; an already set flag
          // stays set.
          merged |= merged ? merged : isWithinSession(first, last);
        }
        if (!isMergeTrack) {
          model.profile.append(new ProfilePoint(stats.cumulativeDistance, last.getAltitude()));
        }
      } else {
        // With at most one kept point, the merge path still appends the last parsed point when it
        // differs from the kept one, so the track does not end empty.
        if (isMergeTrack && tp != null && !tp.equals(p)) {
          model.points.append(tp);
          model.northWest.expandNorthWest(tp);
          model.southEast.expandSouthEast(tp);
        }
      }
      if (editable) {
        TrackUtils.smoothTrack(this);
      }
      // A negative ascent is clamped to 0, and then point smoothing is skipped.
      if (stats.ascent < 0) {
        stats.ascent = 0;
      } else {
        TrackUtils.smoothPoints(this, editable);
      }
      // When the last parsed point is not the last one kept, its pixel position is refreshed and
      // it gets the total distance. If it has no real label, it is appended unless it already is
      // the last point.
      if (tp != null && tp != p) {
        refreshPoint(tp);
        if (!tp.hasRealLabel() && (model.points.isEmpty() || model.points.last() != tp)) {
          model.points.append(tp);
        }
        tp.distance = (int) stats.cumulativeDistance;
      }
      if (mapSource != null) {
        refreshPoint(getNorthWest());
        refreshPoint(getSouthEast());
      }
      savedCount = getPointCount();
      savedWaypointCount = model.waypoints.size();
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  public String getName() {
    return name;
  }

  public MapSource getMapSource() {
    return mapSource;
  }

  public float getMaxAltitude() {
    // Returns 0 when stats or the highest point are missing; getMinAltitude below does the same
    // for the lowest point.
    return stats != null && stats.highestPoint != null ? stats.highestPoint.getAltitude() : 0;
  }

  public float getMinAltitude() {
    return stats != null && stats.lowestPoint != null ? stats.lowestPoint.getAltitude() : 0;
  }

  public ElevationModel getMetadata() {
    return metadata;
  }

  /**
   * Switches between the original file and its mirror copy. From the original, a missing mirror is
   * created: the points are post-processed and smoothed, the path changes to the mirror directory
   * plus the extension, and the track is saved with precision 4; an existing mirror is adopted.
   * From a mirror, the mirror file is deleted and the path goes back to the original when that one
   * still exists.
   */
  public void resolvePath() {
    if (!mirror) {
      String ext = FileJob.extension(path);
      String dirUrl = TrackUtils.toMirrorPath(path, true);
      String argQuery = FileJob.findEntry(dirUrl);
      if (argQuery == null) {
        model.postProcess();
        TrackUtils.smoothPoints(this, true);
        path = dirUrl + ext;
        save(4);
      } else {
        path = argQuery;
      }
      mirror = true;
    } else {
      String orig = TrackUtils.stripMirror(path);
      String argQuery = FileJob.findEntry(orig);
      if (argQuery != null) {
        FileJob.delete(path);
        path = argQuery;
      }
    }
  }

  public String getPath() {
    return path;
  }

  /**
   * Only records the pause start; stop() adds the time paused since then to the duration.
   */
  public void pause() {
    pausedAt = System.currentTimeMillis();
  }

  public int getSnapIndex() {
    return snapIndex;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Takes the grant of the map this track was opened on when the track has no licence of its own.
   */
  public void setLock(fendelor.apps.common.GrantState lock) {
    this.lock = lock;
  }

  /**
   * Adds an action that {@link #close()} runs after the track file has been written.
   */
  public void addCloseAction(Runnable action) {
    synchronized (closeActions) {
      closeActions.add(action);
    }
  }

  /**
   * Stops the track and writes it; the close actions run, in the order they were added, once the
   * file is written. When no write starts (no points, or a save still running), they run at once.
   */
  public void close() {
    // Snapshots and clears the actions under their lock, so actions added during the save wait for
    // the next close. The save runs only under the same condition saveWithCallback checks;
    // otherwise the actions run at once on this thread.
    stop();
    final Object[] actions;
    synchronized (closeActions) {
      actions = new Object[closeActions.size()];
      for (int i = 0; i < actions.length; i++) {
        actions[i] = closeActions.get(i);
      }
      closeActions.clear();
    }
    Runnable runActions = new Runnable() {
      @Override
      public void run() {
        for (Object action : actions) {
          ((Runnable) action).run();
        }
      }
    };
    if (getTotalCount() > 0 && idle) {
      saveWithCallback(runActions);
    } else {
      runActions.run();
    }
  }

  public void stop() {
    // duration starts at -1, so it is computed only on the first stop: createdAt in seconds minus
    // the last point's time, or 0 without points. A running pause is then added; stopping 30 s
    // after pause() adds 30.
    if (duration < 0) {
      if (model.points.size() > 0) {
        TrackPoint last = model.points.last();
        duration = (createdAt / 1000 - last.time);
      } else {
        duration = 0;
      }
    }
    if (pausedAt > 0) {
      duration += (System.currentTimeMillis() - pausedAt) / 1000;
    }
    stopped = true;
    pausedAt = 0;
  }

  /**
   * Projects the position onto the track and returns the snapped position.
   * The index of the snapped point is stored as well.
   *
   * @param newPos the position to snap
   */
  public Coordinate snapTo(Coordinate newPos) {
    // One-element array used as an out-parameter for the index that projectNearest finds.
    int index[] = new int[]{0};
    // Unless unfiltered, the segment search near the position is tried first, and its tracker
    // position becomes snapIndex. Without a result it falls back to the nearest projection onto
    // the active points.
    if (!unfiltered) {
      SearchResult res = PathUtil.trendOf(newPos, getSegmentsAt(newPos));
      if (res != null) {
        snapIndex = (int) res.getActiveTracker().getPosition();
        Coordinate snapped = res.getBaseTracker().getNearestPoint();
        return snapped;
      }
    }
    Coordinate snapped = TrackUtils.projectNearest(newPos, getActivePoints(), index);
    snapIndex = index[0];
    return snapped;
  }

  public void start() {
    this.stopped = false;
  }

  /**
   * Search a tracker in the distance range.
   */
  public IndexTracker locate(Coordinate pos) {
    SearchResult res = cache.getNearest(pos, Sentinel.SECOND);
    return res != null ? res.getBaseTracker() : null;
  }

  /**
   * The directory part of the path including the trailing "/".
   */
  public String getDirectoryPrefix() {
    // Keeps the trailing slash: "maps/run.trk" gives "maps/", and a path without a slash or no
    // path gives "".
    if (path == null) {
      return "";
    } else {
      int o = path.lastIndexOf('/');
      return o == -1 ? "" : path.substring(0, o + 1);
    }
  }

  public final int getTotalCount() {
    return getWaypointCount() + getPointCount();
  }

  public void syncFrom() {
    // Takes the stats and profile from a clone, so they are recomputed without touching this
    // track's points.
    Track t = TrackUtils.cloneTrack(this);
    stats = t.stats;
    model.profile = t.model.profile;
  }

  public void collectPoints(PoiSelection optical, ObjectList<Integer> limit) {
    collectPointsFiltered(optical, PointFilter.ALLOW, limit);
  }

  public void releaseLock() {
    // Must pair with lock(); both check buffered, so toggling buffered between the two calls (as
    // reload does only around load) would unbalance loadingLock.
    if (buffered) {
      loadingLock.unlock(this);
    }
  }

  public void collectPointsFiltered(PoiSelection optical, PointFilter filter, ObjectList<Integer> limit) {
    // Marker points are added first; when TrackUtils reports a document for this track the
    // waypoints are not added.
    fillPoints(optical, filter);
    if (TrackUtils.hasDocument(this)) {
      return;
    }
    ObjectList l = getTrack();
    for (Object o : l) {
      TrackPoint tp = (TrackPoint) o;
      Poi poi = NavTrackPoint.getOrCreate(this, tp);
      // Non-landmark pois are kept only when their type id is in limit; a null limit keeps all of
      // them.
      if (poi == null || !poi.isLandmark() && limit != null && !limit.contains(poi.getCategory())) {
        continue;
      }
      poi.setVisible(!unfiltered && !buffered);
      optical.add(poi);
    }
  }

  public String formatLastDate() {
    int n = getPointCount();
    if (n > 0) {
      // With a pending point, getPoint(n - 1) returns it, so the date is that of the newest, not
      // yet stored sample.
      long last = getPoint(n - 1).getTimeMillis();
      return DateUtil.formatDateTimeDotted(new Date(last));
    }
    return null;
  }

  public void resetState(boolean clear) {
    model.reset(clear);
    model.loadedCount = 0;
    // The index becomes stale on reset; loadFromPath builds a new one after reading.
    model.index = null;
  }

  public String getDisplayName() {
    // Computed once and cached until setDisplayName: the text after the last '/' up to a '#' or,
    // without one, up to the last '.'. "maps/run.trk" gives "run" and "maps/run#2.trk" also gives
    // "run". A path without a slash is used whole.
    if (this.displayName == null) {
      if (this.path == null) {
        return "";
      }
      int si = this.path.lastIndexOf('/'), ei = this.path.indexOf('#');
      if (ei == -1) {
        ei = this.path.lastIndexOf('.');
      }
      if (si != -1 && ei > si) {
        this.displayName = this.path.substring(si + 1, ei);
      } else {
        this.displayName = this.path;
      }
    }
    return this.displayName;
  }

  public void save(int precision) {
    this.saveToFile(precision, false);
  }

  public String formatFirstDate() {
    int n = getPointCount();
    if (n > 0) {
      long first = getPoint(0).getTimeMillis();
      return DateUtil.formatDateTimeDotted(new Date(first));
    }
    return null;
  }

  /**
   * Stores the precision for later background saves as well. Packed ".pk" tracks throw, a track
   * with no points deletes its file, and ".gpx" paths go to GpxWriter. Other paths get a full text
   * write; then, without autoSave, the stats are recomputed and the file renamed unless unsynced
   * is set.
   */
  public void saveToFile(int precision, final boolean textMode) {
    try {
      boolean exportGpx = path.toLowerCase().endsWith(".gpx");
      this.precision = precision;
      if (path.indexOf(".pk") != -1) {
        throw new Exception("Touren sind nicht speicherbar!");
      }
      if (getTotalCount() < 1) {
        FileJob.delete(path);
      } else {
        if (exportGpx) {
          new GpxWriter().export(this);
        } else {
          new FileJob(path, 3) {

            @Override
            protected void processStreams(InputStream is, OutputStream os, Object extra) {
              writeTrack(os, Track.this.precision, 0, textMode, mode);
            }
          }.execute();
          if (!autoSave) {
            updateStats(false);
            if (!unsynced) {
              TrackUtils.renameWithStats(this, true);
            }
          }
        }
      }
    } catch (Exception ex) {
      throw sneakyThrow(ex);
    }
  }

  public ConfigTable getProperties() {
    return model.attributes;
  }

  @Override
  public void onHeartRate(long time, int rate) {
    // Replaces the marker, so each later point gets the newest rate as its cadence.
    marker = new Marker(rate, time);
  }

  public long getDuration() {
    return duration;
  }

  public void saveNow() {
    // Writes from index 0, so unlike the autosave's start index of 1 it covers every stored point.
    saveInBackground(0);
  }

  @Override
  public TrackPositionCache getCache() {
    return cache;
  }

  public long getPausedAt() {
    return pausedAt;
  }

  @Override
  public void onState(Named d, boolean isCaptured) {
  }

  public long getCreatedAt() {
    return createdAt;
  }

  /**
   * idle lets only one callback save run at a time. The last point's time is set to now in seconds
   * before writing. If no save starts (no points, or one still running) the callback is not run
   * here.
   */
  public void saveWithCallback(final Runnable callback) {
    // idle lets only one callback save run at a time. It is set back once the save has finished.
    if (getTotalCount() > 0 && idle) {
      idle = false;
      if (model.points.size() > 0) {
        model.points.last().time = System.currentTimeMillis() / 1000;
      }
      final Track self = this;
      TaskExecutor.runOn(new FileJob(path, 3) {

        @Override
        protected void processStreams(InputStream is, OutputStream os, Object extra) {
          writeTrack(os, precision, 0, false, mode);
        }

        @Override
        public void finish() {
          // Stats and rename are redone only while the cumulative distance is still 0; idle is set
          // back before the callback, so the callback may itself start a new save.
          if (self.stats.cumulativeDistance == 0f) {
            if (!autoSave) {
              try {
                updateStats(false);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
              if (!unsynced) {
                TrackUtils.renameWithStats(self, true);
              }
            }
          }
          idle = true;
          if (callback != null) {
            callback.run();
          }
        }
      }, ExecutorId.BACKGROUND);
    }
  }

  @Override
  public ObjectList<TrackPoint> getTrack() {
    return model.waypoints;
  }

  public ObjectList<TrackPoint> getActivePoints() {
    // The simplified list exists only after setMapSource built it; unfiltered forces the full
    // list.
    return !unfiltered && model.simplified != null ? model.simplified : model.points;
  }

  public void setActivityType(Terrain d) {
    if (d == null) {
      model.attributes.remove("activityType");
    } else {
      model.attributes.put("activityType", d.getId());
    }
  }

  /**
   * The points near the position, taken from the simplified points if
   * available.
   */
  @Override
  public RangeView<TrackPoint> getSegmentsAt(Coordinate pos) {
    // Uses the simplified index when one exists and unfiltered is off, then the full index, and
    // otherwise a view over all points with a null range.
    if (!unfiltered && model.simplifiedIndex != null) {
      return new RangeView<>(model.simplified, model.simplifiedIndex.findNearby(pos.getLatitude(), pos.getLongitude(), null), false);
    } else if (model.index != null) {
      return new RangeView<>(model.points, model.index.findNearby(pos.getLatitude(), pos.getLongitude(), null), false);
    }
    return new RangeView<>(model.points, null, false);
  }

  public TrackPoint getNorthWest() {
    return model.northWest;
  }

  public void setSnapState(boolean b, int index) {
    snapIndex = index;
    this.snapped = b;
  }

  @Override
  public void onConnectionState(int code, String string) {
  }

  public TrackPoint getPoint(int i) {
    try {
      lock();
      // An index at or past the stored size returns the pending point when there is one, so index
      // size is valid then; otherwise the message names i and the last valid index.
      if (i >= model.points.size()) {
        if (pendingPoint != null) {
          return pendingPoint;
        }
        throw new IllegalArgumentException(TextUtils2.fillTemplate(StringTable.errorTrackPointOutOfRange, new String[]{"" + i, "" + (getPointCount() - 1)}));
      }
      return model.points.elementAt(i);
    } finally {
      releaseLock();
    }
  }

  public void setAnchor(TrackPoint anchor) {
    this.anchor = anchor;
  }

  public final int getPointCount() {
    // Counts a pending point as one extra point, which trimming, saving and the date helpers rely
    // on.
    return pendingPoint != null ? this.model.points.size() + 1 : this.model.points.size();
  }

  public Track setUnfiltered(boolean filtered) {
    // Stores the argument as given, so true makes the track unfiltered.
    this.unfiltered = filtered;
    return this;
  }

  public ObjectList<TrackPoint> getPoints() {
    return model.points;
  }

  public void setClosed(boolean set) {
    this.closed = set;
  }

  @Override
  public int hashCode() {
    return model != null ? model.hashCode() : 0;
  }

  public TrackPoint getWaypoint(int i) {
    // Returns null for any index past the end instead of throwing.
    return model.waypoints != null && model.waypoints.size() > i ? model.waypoints.elementAt(i) : null;
  }

  /**
   * A null source is refused with false, and the same source (or no point list) only stores it. On
   * a new unbuffered source: a previous source and a scale at or above simplifyThreshold rebuild
   * the simplified list and its index; otherwise the threshold takes the scale, the simplified
   * data is dropped and the track reloads. A buffered track only refreshes pixel positions.
   * Example: threshold 1.0, scale 2.0 gives a new simplified list; scale 0.5 sets the threshold to
   * 0.5 and reloads.
   */
  public synchronized boolean setMapSource(MapSource filter) {
    if (filter == null) {
      return false;
    }
    MapSource orig = this.mapSource;
    this.mapSource = filter;
    if (filter == orig || model.points == null) {
      return true;
    }
    if (!buffered) {
      double d = filter.getScale();
      if (orig != null && !(d < this.simplifyThreshold)) {
        int size = model.points.size();
        Object[] pts = model.points.backingArray();
        model.simplified = new ObjectList();
        for (int i = 0; i < size; i++) {
          TrackPoint pt = (TrackPoint) pts[i];
          refreshPoint(pt);
          if (pt != null) {
            model.simplified.append(pt);
            // With simplify on and more than 300 points, a collinear point may be removed after
            // each append; any removal marks the track changed.
            if (simplify && size > 300)
            {
              if (TrackUtils.removeCollinearPoint(model.simplified)) {
                changed = true;
              }
            }
          }
        }
        model.simplifiedIndex = new TrackIndex(model.simplified);
      } else {
        this.simplifyThreshold = d;
        model.simplified = null;
        model.simplifiedIndex = null;
        // After a successful reload it returns at once, so the refresh of the waypoints and bounds
        // below is skipped.
        if (reload(false)) {
          return true;
        }
      }
    } else {
      Object[] pts = model.points.backingArray();
      int size = model.points.size();
      for (int i = 0; i < size; i++) {
        TrackPoint pt = (TrackPoint) pts[i];
        refreshPoint(pt);
      }
    }
    int size = model.waypoints.size();
    Object[] pts = model.waypoints.backingArray();
    for (int i = 0; i < size; i++) {
      TrackPoint pt = (TrackPoint) pts[i];
      refreshPoint(pt);
    }
    if (pendingPoint != null) {
      refreshPoint(pendingPoint);
    }
    refreshPoint(model.northWest);
    refreshPoint(model.southEast);
    return true;
  }

  public final int getWaypointCount() {
    return this.model.waypoints != null ? this.model.waypoints.size() : 0;
  }

  public void setMaxPoints(int max) {
    maxPoints = max;
  }

  public boolean isBounded() {
    return this.stats != null && this.stats.lowestPoint != null && this.stats.highestPoint != null;
  }

  public void setSimplify(boolean b) {
    simplify = b;
  }

  public boolean hasNamedWaypoint() {
    // Collects with a null limit, so every waypoint poi is checked for the named-waypoint
    // category.
    PoiSelection poiSelection = new PoiSelection();
    collectPoints(poiSelection, null);
    for (Poi p : poiSelection.getPois()) {
      if (p.getCategory() == PoiCatalog.getInstance().waypointNamed.getId()) {
        return true;
      }
    }
    return false;
  }

  public void setMetadata(ElevationModel files) {
    metadata = files;
  }

  public void addEntry(Poi poi) {
    // A poi already bound to a track is removed from it first, so adding it here moves it rather
    // than copying it.
    if (poi instanceof NavTrackPoint) {
      ((NavTrackPoint)poi).removeFromTrack();
    }
    TrackPoint tp = toTrackPoint(poi);
    getTrack().append(tp);
  }

  public int indexOfPoint(TrackPoint pt) {
    try {
      lock();
      // Finds the last occurrence when the same point is stored more than once.
      return model.points.lastIndexOf(pt);
    } finally {
      releaseLock();
    }
  }

  public void rename(String newName) {
    // Writes through FileJob only when the current file exists, but the path changes even when
    // that write failed or there was no file.
    if (FileJob.isExisting(path)) {
      try {
        FileJob.writeContent(path, newName);
      } catch (Exception e) {
        Log2.error("Rename failed " + path + "/" + newName + " e:" + e);
      }
    }
    path = newName;
  }

  public TrackPoint addPoint(TrackPoint new1) {
    return insertPoint(new1, false);
  }

  public void setPointAt(TrackPoint pt, int ind) {
    try {
      lock();
      // Grows the bounds and refreshes the pixel position as appendPoint does, but at the given
      // index.
      model.points.insert(pt, ind);
      model.northWest.expandNorthWest(pt);
      model.southEast.expandSouthEast(pt);
      refreshPoint(pt);
    } finally {
      releaseLock();
    }
  }

  public void setDisplayName(String name) {
    this.displayName = name;
  }

  public TrackPoint insertPoint(TrackPoint p, boolean replaceLast) {
    // Stamps the current heart-rate value first; checked failures from the model come back wrapped
    // in a RuntimeException.
    applyCurrentStyle(p);
    try {
      return model.addPoint(p, replaceLast);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public boolean isAdvanced() {
    return options.isEnabled();
  }

  public TrackPoint addSampleFull(Coordinate sample, String label, boolean auto) {
    return addPointInternal(sample, label, auto, true);
  }

  public boolean isEmpty() {
    return model.points.isEmpty() && model.waypoints.isEmpty();
  }

  /**
   * Starts a new segment with the next point (lift) or a countdown of points
   * until a segment break.
   */
  public void markSegmentBreak(boolean lift) {
    // Has no effect while no point is stored. A lift first stores any pending point without
    // autosave, so the break falls after it.
    if (model.points.size() > 0) {
      if (lift) {
        if (pendingPoint != null) {
          addPointInternal(pendingPoint, null, false, false);
        }
        newSegmentPending = true;
        pendingSample = null;
      } else {
        segmentCountdown = 10;
      }
    }
  }

  public void addSample(Coordinate sample) {
    addSampleFull(sample, null, false);
  }

  public boolean isClosed() {
    return closed;
  }

  public void lock() {
    if (buffered) {
      loadingLock.lock(this);
    }
  }

  public void addLabeledSample(Coordinate sample, String name) {
    addSampleFull(sample, name, false);
  }

  public boolean isWithinSession(TrackPoint t1, TrackPoint t2) {
    // Times are compared as stored; with times in seconds, as saveWithCallback writes them, 600
    // means ten minutes.
    return Math.abs(t1.time - t2.time) < 600L;
  }

  public boolean isPacked() {
    // Checked against the current path, while the packed field was set from the path given at
    // construction.
    return path != null && path.indexOf(".pk") != -1;
  }

  public void appendPoint(TrackPoint tp) {
    try {
      lock();
      model.points.append(tp);
      model.northWest.expandNorthWest(tp);
      model.southEast.expandSouthEast(tp);
      refreshPoint(tp);
    } finally {
      releaseLock();
    }
  }

  @Override
  public String toString() {
    return path;
  }

  public void applyMetadata(ElevationModel files) {
    if (files != null) {
      setMetadata(files);
      if (model != null) {
        model.collectLayers(files);
      }
    }
  }

  public boolean hasSpeed() {
    int n = getPointCount();
    if (n > 0) {
      // Reads only the middle point (index n / 2, e.g. 2 of 5) and tests its getAltitude() value
      // against -1 and 0.1.
      TrackPoint pt = getPoint(n / 2);
      float speed = pt.getAltitude();
      return speed != -1 && speed > 0.1f;
    }
    return false;
  }

  public boolean hasError() {
    return this.error;
  }

  public void removePoint(TrackPoint pt) {
    try {
      lock();
      // Resets the model's cached index because removal shifts the positions.
      model.lastIndex = -1;
      model.points.removeObject(pt);
    } finally {
      releaseLock();
    }
  }

  public boolean isPaused() {
    return pausedAt > 0;
  }

  public void setAutoSave(boolean b) {
    autoSave = b;
  }

  public boolean isStopped() {
    return stopped;
  }

  public void refreshPoint(TrackPoint pt) {
    // Writes the pixel position through the shared scratch array for the current map source.
    TrackUtils.updatePixelPosition(pt, mapSource, scratch);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Holds the latest heart rate and its time; index is copied into point cadence.
   */
  private class Marker {

    public Marker(int rate, long time) {
      this.index = rate;
      this.time = time;
    }

    public int index;
    public long time;
  }

  /**
   * Scratch buffer for the pixel positions of points.
   */
  private final int[] scratch = new int[2];
  /**
   * -1 means "not yet computed"; stop() fills it in seconds.
   */
  private long duration = -1;
  /**
   * True while no callback save is running; saveWithCallback and close both check it.
   */
  private boolean idle = true;
  private final TrackExportOptions options;
  protected int initialCount = 1;
  /**
   * The full path name, needed to reload the track.
   */
  protected String path = null;
  protected int batchSize = 50;

  /**
   * Filter used to compute the point positions.
   */
  protected MapSource mapSource = null;

  /**
   * Set by saveToFile and read by the background writers, so autosaves use the last explicit
   * save's precision.
   */
  private int precision = 4;

  protected boolean simplify = true;

  /**
   * Starts at Double.MAX_VALUE, so no scale reaches it until setMapSource stores a real one.
   */
  private double simplifyThreshold = Double.MAX_VALUE;

  /**
   * Cache filled on first use by getDisplayName.
   */
  private String displayName = null;

}
