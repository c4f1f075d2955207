/*
 * Static helpers around recorded tracks and their elevation profiles. processTrack first runs
 * resampleTrack, which splits the profile into distance segments with buildSegmentMap, simplifies
 * each with PathSimplifier, adds anchor points at both ends and recounts ascent and descent. It
 * then runs smoothPoints, which stretches track point distances by each profile segment's slope
 * and records a packed altitude history. filterSpikes and removeCollinearPoint prune newly
 * recorded points; removeCollinearPoint keeps static state shared by all callers. The rest derive
 * file paths and names, type labels, and the projection of a position onto the nearest track
 * segment.
 */
package app.track3;

import app.core.DateUtil;
import app.core.MathUtil;
import app.core.MessageException;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.elevation.ElevationModel;
import app.geo2.Coordinate;
import app.geo3.GeoMath;
import app.geo3.MapSource;
import app.io.FileJob;
import app.model.Terrain;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import shared.onyx.langjava.StringTable;

public class TrackUtils {
    /**
     * Middle points removed by consecutive removeCollinearPoint calls, oldest first. sampleCount
     * is how many slots are filled and is reset to 0 when a run of removals ends, so entries
     * beyond it are ignored.
     */
    protected static TrackPoint[] recentPoints = new TrackPoint[10];
    protected static int sampleCount;
    protected static int[] scratch = new int[3];

    /**
     * packs distance / 4 into the low 18 bits and the altitude into the bits above
     */
    public static int packPoint(float distance, float altitude) {
        // Division happens before masking, so distance 1000 and altitude 250 give 250 | 250 << 18
        // = 65536250. Distances from 4 * 262144 upward wrap in the low bits.
        return (int)distance / 4 & 262143 | (int)altitude << 18;
    }

    public static void copyPoints(Track source, Track target) {
        // The source stays locked while its backing array is read up to size(), and finally
        // releases the lock even when addSample throws.
        source.lock();

        try {
            ObjectList points = source.getPoints();
            Object[] pointArray = points.backingArray();
            int size = points.size();

            for(int i = 0; i < size; ++i) {
                target.addSample((TrackPoint)pointArray[i]);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            source.releaseLock();
        }

    }

    /**
     * Walks the profile points from the second one on. For each, it finds the first track point at
     * or beyond its distance and rescales the distances of the pending track points by the profile
     * segment's slope ratio, so horizontal distance becomes distance along the slope. Both lists
     * need at least two entries or nothing changes. With recordHistory, the history list is
     * rebuilt from packPoint values.
     */
    public static void smoothPoints(Track track, boolean recordHistory) {
        ObjectList<TrackPoint> points = track.getPoints();
        ObjectList<ProfilePoint> profile = track.model.profile;
        int pointCount = points.size();
        int profileCount = profile.size();
        int profileIndex = 1;
        if (profileCount > 1 && pointCount > 1) {
            Object[] pointArray = points.backingArray();
            Object[] profileArray = profile.backingArray();
            TrackPoint point = (TrackPoint)pointArray[0];
            if (recordHistory) {
                ObjectList history = track.history;
                if (history != null) {
                    history.clear();
                }
            }

            ProfilePoint previous = new ProfilePoint(point.distance, point.getAltitude());
            // segmentStart..segmentEnd index the track points not yet rescaled. lastAltitude and
            // lastDistance hold the last history entry, and offset sums the stretch of finished
            // segments so later points shift by it.
            int segmentEnd = 0;
            int segmentStart = 0;
            int lastAltitude = 0;
            int lastDistance = 0;
            float offset = 0.0F;

            for(; profileIndex < profileCount; ++profileIndex) {
                ProfilePoint current = (ProfilePoint)profileArray[profileIndex];

                while(segmentEnd < pointCount) {
                    point = (TrackPoint)pointArray[segmentEnd];
                    float profileDistance = current.distance;
                    // Track points before the profile point's distance belong to this segment. If
                    // none reaches it, the loop runs out and later profile points find nothing
                    // either.
                    if ((int)profileDistance > point.distance) {
                        ++segmentEnd;
                        continue;
                    }

                    // Example: previous (0,100) and current (300,500) give length 500 over gap
                    // 300, a scale of 1.667, so a point 150 past the segment start moves to 250. A
                    // profile point at distance 0 or less keeps scale 1.
                    float scale = profileDistance > 0.0F ? current.slope(previous) : 1.0F;
                    point = (TrackPoint)pointArray[segmentStart];
                    float startDistance = point.distance;
                    float remainder = 0.0F;

                    for(; segmentStart <= segmentEnd && segmentStart < pointCount; ++segmentStart) {
                        point = (TrackPoint)pointArray[segmentStart];
                        int distance = point.distance;
                        float scaled = (distance - startDistance) * scale + startDistance;
                        // remainder ends as the stretch of the segment's last point; for example,
                        // 300 becoming 500 adds 200. offset is added as an integer, so its
                        // fraction is dropped.
                        remainder = scaled - distance;
                        point.distance = (int)scaled + (int)offset;
                        int altitude = (int)point.getAltitude();
                        // Negative altitudes are clamped to 0 only for the history; the point
                        // keeps its own altitude.
                        if (altitude < 0) {
                            altitude = 0;
                        }

                        if (recordHistory && point.distance != 0 && altitude > 0) {
                            // An entry is added only when altitude moved by at least 5 from the
                            // last entry and distance grew. Since lastAltitude starts at 0, the
                            // first such point needs an altitude of 5 or more.
                            if (MathUtil.absInt(altitude - lastAltitude) >= 5) {
                                int newDistance = point.distance;
                                if (lastDistance < newDistance) {
                                    track.history.append(new Integer(packPoint(newDistance, altitude)));
                                    lastAltitude = altitude;
                                    lastDistance = newDistance;
                                }
                            }
                        } else if (point.distance == 0 && track.history.size() == 0 && altitude > 0) {
                            // A point at distance 0 seeds the history only while the history is
                            // empty.
                            track.history.append(new Integer(packPoint(point.distance, altitude)));
                        }
                    }

                    offset += remainder;
                    // The next segment starts after the matched track point, and the break moves
                    // on to the next profile point.
                    segmentStart = segmentEnd + 1;
                    segmentEnd = segmentStart;
                    previous = current;
                    break;
                }
            }

            if (point != null) {
                // point is the last track point read, so its rescaled distance becomes the track's
                // cumulative distance and the last history entry.
                float totalDistance = track.stats.cumulativeDistance = point.distance;
                if (recordHistory) {
                    track.history.append(new Integer(packPoint(totalDistance, point.getAltitude())));
                }
            }
        }

    }

    public static void processTrack(Track track) {
        // Order matters: resampleTrack rewrites the profile and adds its end anchors before
        // smoothPoints reads it.
        smoothTrack(track);
        smoothPoints(track, true);
    }

    public static void applyActivityType(Track track, Terrain terrain) {
        track.setActivityType(terrain);
        track.save(4);
    }

    public static void checkMode(int mode) throws MessageException {
        // Only modes 1 and 2 pass; any other mode throws MessageException with the mode as text.
        if (mode != 1) {
            if (mode != 2) {
                throw new MessageException(StringTable.errorInvalidTrackType, "" + mode);
            }
        }
    }

    public static void updatePixelPosition(TrackPoint point, MapSource mapSource, int[] pixel) {
        if (mapSource != null && point != null) {
            // pixel must hold at least two ints. toPixels fills it, and the first two values
            // become posX and posY. Nothing happens when the map source or the point is null.
            mapSource.toPixels(point, pixel);
            point.posX = pixel[0];
            point.posY = pixel[1];
        }

    }

    /**
     * Checks the two newest points for a speed spike. speed is scaledDistance per unit of elapsed
     * time, or the bare distance when either time is missing or the gap is not positive.
     * steadyCount counts calls since the last spike: it grows by one for each call that is not a
     * spike, except when speed is 0 or either point hasExtra, which return without counting.
     */
    public static void filterSpikes(TrackRecorder recorder) {
        int size = recorder.points.size();
        if (size > 1) {
            ObjectList<TrackPoint> points = recorder.points;
            int lastIndex = size - 1;
            TrackPoint last = points.elementAt(lastIndex);
            TrackPoint previous = recorder.points.elementAt(size - 2);
            if (last.hasExtra() || previous.hasExtra()) {
                return;
            }

            long lastTime = last.time;
            long elapsed = 0L;
            if (lastTime > 0L) {
                long previousTime = previous.time;
                if (previousTime > 0L) {
                    elapsed = lastTime - previousTime;
                }
            }

            double speed;
            if (elapsed > 0L) {
                speed = last.scaledDistance(previous) / elapsed;
            } else {
                speed = last.scaledDistance(previous);
            }

            if (speed == 0.0D) {
                return;
            }

            // A spike is a speed above 70, or above 40 right after a speed above 70.
            if (speed > 70.0D || recorder.lastSpeed > 70.0D && speed > 40.0D) {
                // After fewer than 5 steady calls, up to steadyCount + 1 points without extras are
                // removed. With more than 5 points the newest is kept: size 8 and steadyCount 1
                // remove indexes 6 then 5. With 5 or fewer points the newest goes first: size 4
                // removes 3 then 2.
                if (recorder.steadyCount < 5) {
                    for(int offset = 1; offset <= recorder.steadyCount + 1; ++offset) {
                        int removeIndex;
                        if (size > 5) {
                            removeIndex = lastIndex - offset;
                        } else {
                            removeIndex = size - offset;
                        }

                        if (removeIndex >= 0 && !recorder.points.elementAt(removeIndex).hasExtra()) {
                            recorder.lastIndex = -1;
                            recorder.points.removeAt(removeIndex);
                        }
                    }
                } else {
                    // After 5 or more steady calls the point stays, and its speed becomes the
                    // reference for the 40 threshold.
                    recorder.lastSpeed = speed;
                }

                recorder.steadyCount = 1;
                return;
            }

            recorder.lastSpeed = speed;
        }

        ++recorder.steadyCount;
    }

    public static String timestampName() {
        // Colons of the ISO date-time become underscores, e.g. 12:30:05 becomes 12_30_05, so the
        // text can serve as a file name.
        StringBuffer buffer = new StringBuffer(DateUtil.formatDateTimeIso(new Date()));

        for(int i = 0; i < buffer.length(); ++i) {
            if (buffer.charAt(i) == ':') {
                buffer.setCharAt(i, '_');
            }
        }

        return buffer.toString();
    }

    public static String getDocUrl(Track track) {
        String url = null;
        // Returns null without properties or with an empty or absent "doc" value; otherwise doc is
        // resolved against the track's directory.
        if (track.getProperties() != null) {
            String doc = track.getProperties().getString("doc");
            if (doc != null && doc.length() > 0) {
                url = TextUtils2.withTrailingSlash(track.getDirectory()) + doc;
            }
        }

        return url;
    }

    /**
     * strip the '#' suffix or the extension and put the file into a ".mirror" directory,
     * unless the path already contains one; optionally creates the mirror directory
     */
    public static String toMirrorPath(String path, boolean create) {
        // Example: /data/tracks/run.trk becomes /data/tracks/.mirror/run, and so does
        // /data/tracks/run#2.trk. The path needs a '#' or a '.', since substring(0, -1) throws. A
        // path without any '/' (47) only loses its suffix.
        if (path != null) {
            int hashIndex = path.indexOf("#");
            int dotIndex = path.lastIndexOf(".");
            if (hashIndex != -1) {
                path = path.substring(0, hashIndex);
            } else {
                path = path.substring(0, dotIndex);
            }

            if (!path.contains(".mirror")) {
                int nameStart = path.lastIndexOf(47);
                if (nameStart != -1) {
                    ++nameStart;
                    String directory = path.substring(0, nameStart);
                    if (create) {
                        FileJob.createDirectories(directory + ".mirror");
                    }

                    path = directory + ".mirror/" + path.substring(nameStart);
                }
            }
        }

        return path;
    }

    /**
     * Returns -1 for fewer than two points or a null position. Otherwise it returns the index with
     * the smallest non-negative squaredDistance, the earlier one on ties.
     */
    public static int findNearestIndex(Coordinate position, ObjectList<TrackPoint> points) {
        int size = points.size();
        Object[] pointArray = points.backingArray();
        int nearestIndex = -1;
        if (size > 1 && position != null) {
            double nearestDistance = Double.MAX_VALUE;

            for(int i = 0; i < size; ++i) {
                TrackPoint point = (TrackPoint)pointArray[i];
                double distance = position.squaredDistance(point);
                if (distance >= 0.0D && distance < nearestDistance) {
                    nearestIndex = i;
                    nearestDistance = distance;
                }
            }
        }

        return nearestIndex;
    }

    public static Coordinate projectNearest(Coordinate position, ObjectList<TrackPoint> points, int[] nearestIndexOut) {
        // Fills nearestIndexOut[0] when given, then passes the nearest point with its neighbours,
        // null at either end of the list. findNearestIndex needs two points, so at least one
        // neighbour exists.
        int index = findNearestIndex(position, points);
        if (index != -1) {
            int size = points.size();
            Object[] pointArray = points.backingArray();
            if (nearestIndexOut != null) {
                nearestIndexOut[0] = index;
            }

            TrackPoint nearest = (TrackPoint)pointArray[index];
            --index;
            TrackPoint next = null;
            TrackPoint before;
            if (index >= 0) {
                before = (TrackPoint)pointArray[index];
            } else {
                before = null;
            }

            index += 2;
            if (index < size) {
                next = (TrackPoint)pointArray[index];
            }

            Coordinate projected = projectOntoSegment(position, before, nearest, next);
            return projected;
        } else {
            return null;
        }
    }

    public static Coordinate projectOntoSegment(Coordinate position, Coordinate before, Coordinate nearest, Coordinate after) {
        // Longitude is x and latitude is y, treated as plane coordinates. With both neighbours,
        // the one whose segment lies closer to position is used, and ties go to after.
        Vec2 target = new Vec2(position);
        Vec2 anchor = new Vec2(nearest);
        Vec2 other;
        if (before == null) {
            other = new Vec2(after);
        } else if (after == null) {
            other = new Vec2(before);
        } else {
            Vec2 beforeVec = new Vec2(before);
            Vec2 afterVec = new Vec2(after);
            double beforeDistance = target.distanceToSegment(beforeVec, anchor);
            double afterDistance = target.distanceToSegment(anchor, afterVec);
            if (beforeDistance < afterDistance) {
                other = beforeVec;
            } else {
                other = afterVec;
            }
        }

        Vec2 segment = other.minus(anchor);
        Vec2 toTarget = target.minus(anchor);
        double segmentLengthSquared = segment.lengthSquared();
        double dot = segment.dot(toTarget);
        double fraction = 0.0D;
        // fraction is the projection along the segment, clamped to [0,1]; a zero-length segment
        // gives 0. Example: anchor (0,0), other (10,0) and position (4,3) give 40 / 100 = 0.4, so
        // the result is (4,0).
        if (segmentLengthSquared > 0.0D) {
            fraction = dot / segmentLengthSquared;
        }

        fraction = Math.min(Math.max(fraction, 0.0D), 1.0D);
        Vec2 projected = anchor.plus(segment.scale(fraction));
        Coordinate result = new Coordinate(projected.yValue, projected.xValue, 0.0F);
        return result;
    }

    public static String stripMirror(String path) {
        // Undoes toMirrorPath apart from the extension: /data/tracks/.mirror/run.trk becomes
        // /data/tracks/run. ".mirror/" is removed first so its dot is not taken for the extension;
        // the same '#'-or-'.' precondition holds.
        if (path != null) {
            path = path.replace(".mirror/", "");
            int hashIndex = path.indexOf("#");
            int dotIndex = path.lastIndexOf(".");
            if (hashIndex != -1) {
                path = path.substring(0, hashIndex);
            } else {
                path = path.substring(0, dotIndex);
            }
        }

        return path;
    }

    /**
     * record segment end index with associated sampling amount
     */
    public static Hashtable<Integer, Integer> buildSegmentMap(Track track, int segmentLength) {
        ObjectList<ProfilePoint> profile = track.model.profile;
        Hashtable<Integer, Integer> segments = new Hashtable<>();
        int size = profile.size();
        // profile.get(0) requires a non-empty profile.
        float segmentAltitude = profile.get(0).altitude;
        int segmentLimit = segmentLength;
        int lastEnd = 0;
        int maxDelta = 0;
        int tolerance = 30;

        // A segment closes at the first point past segmentLimit, and that point becomes its key.
        // Its tolerance follows the largest altitude deviation from the segment's first altitude:
        // under 100 gives 10, under 500 gives 25, else 30. Example with segmentLength 1000: a
        // point at 1050 after deviations up to 80 is stored with 10. The limit grows by one
        // segmentLength per boundary, even after a longer gap.
        for(int i = 0; i < size; ++i) {
            ProfilePoint point = profile.get(i);
            float altitude = point.altitude;
            if (point.distance > segmentLimit) {
                if (maxDelta < 100) {
                    tolerance = 10;
                } else if (maxDelta < 500) {
                    tolerance = 25;
                } else {
                    tolerance = 30;
                }

                // When the previous boundary has the same tolerance, its key is dropped, merging
                // the two segments into one.
                if (lastEnd > 0 && segments.get(Integer.valueOf(lastEnd)).intValue() == tolerance) {
                    segments.remove(Integer.valueOf(lastEnd));
                }

                segments.put(i, tolerance);
                segmentLimit += segmentLength;
                maxDelta = 0;
                lastEnd = i;
                segmentAltitude = altitude;
            } else {
                int delta = MathUtil.absInt((int)(segmentAltitude - altitude));
                if (delta > maxDelta) {
                    maxDelta = delta;
                }
            }
        }

        // The last index always ends up as a key with the latest tolerance, so the final points
        // belong to a segment.
        size += -1;
        if (lastEnd < size) {
            segments.put(size, tolerance);
        }

        return segments;
    }

    public static String incrementTrackNumber(String path) {
        String result = path;
        if (path != null) {
            int hashIndex = path.lastIndexOf("#");
            int dotIndex = path.lastIndexOf(".");
            // run#9.trk becomes run#10.trk, and run.gpx becomes run#1.trk; a changed result ends
            // in .trk. The number may have at most one character before the dot, so run#10.trk and
            // paths with an unparsable number come back unchanged.
            if (hashIndex != -1 && dotIndex != -1) {
                if (dotIndex > hashIndex && dotIndex - hashIndex < 3) {
                    ++hashIndex;

                    try {
                        int number = Integer.valueOf(path.substring(hashIndex, dotIndex).trim());
                        result = path.substring(0, hashIndex - 1) + "#" + (number + 1) + ".trk";
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = path;
                    }
                } else {
                    result = path;
                }
            } else {
                result = path;
                if (dotIndex != -1) {
                    result = path.substring(0, dotIndex) + "#1.trk";
                }
            }
        }

        return result;
    }

    public static PointFilter getRecordMode(Track track, boolean checkDocument) {
        PointFilter filter;
        // DENY only when checkDocument is set and getDocUrl finds a document.
        if (checkDocument && hasDocument(track)) {
            filter = PointFilter.DENY;
        } else {
            filter = PointFilter.ALLOW;
        }

        return filter;
    }

    public static boolean hasDocument(Track track) {
        boolean result;
        if (getDocUrl(track) != null) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Examines the three newest points and removes the middle one when
     * GeoMath.pointSegmentDistance for first, middle and last is below 1e-5 and middle has no
     * extras. Because the removed point drops out, the next call keeps the same first point, so a
     * straight run grows. Every point already removed in the run is checked again against the new
     * first-last pair, and the run ends, keeping middle, if one strays. At least four points are
     * needed, and after ten removals the next call resets the run without removing.
     */
    public static boolean removeCollinearPoint(ObjectList<TrackPoint> points) {
        Object[] pointArray = points.backingArray();
        int lastIndex = points.size() - 1;
        boolean removed = false;
        if (lastIndex >= 3 && sampleCount != 10) {
            TrackPoint first = (TrackPoint)pointArray[lastIndex - 2];
            TrackPoint middle = (TrackPoint)pointArray[lastIndex - 1];
            TrackPoint last = (TrackPoint)pointArray[lastIndex];
            double distance = GeoMath.pointSegmentDistance(first, middle, last);
            if (distance < 1.0E-5D) {
                if (sampleCount != 10) {
                    for(int i = 0; i < sampleCount; ++i) {
                        if (GeoMath.pointSegmentDistance(first, recentPoints[i], last) >= 1.0E-5D) {
                            sampleCount = 0;
                            return false;
                        }
                    }
                }

                removed = true;
                if (!middle.hasExtra()) {
                    points.removeObject(middle);
                    recentPoints[sampleCount++] = middle;
                } else {
                    removed = false;
                }
            } else {
                sampleCount = 0;
            }

            return removed;
        } else {
            sampleCount = 0;
            return false;
        }
    }

    /**
     * The copy gets fresh export options, the source path and merged set, which makes
     * resampleTrack skip it.
     */
    public static Track cloneTrack(Track source) {
        Track copy = new Track(new TrackExportOptions(), source.path);
        copy.merged = true;
        int count = source.getPointCount();

        for(int i = 0; i < count; ++i) {
            copy.addPoint(source.getPoint(i));
        }

        return copy;
    }

    /**
     * renames a recorded track file so that its name carries distance, ascent and duration
     */
    public static void renameWithStats(Track track, boolean skipNumbered) {
        String path = track.getPath();
        if (path.endsWith("trk") && track.stats.cumulativeDistance > 10.0F) {
            // 35 is '#', 46 is '.' and 47 is '/'. The name is cut at the first '#', else at the
            // extension, so an existing stats suffix is replaced rather than extended. With
            // skipNumbered, such paths are left alone.
            int nameEnd = path.indexOf(35);
            int dotIndex = path.lastIndexOf(46);
            if (nameEnd != -1 && skipNumbered) {
                return;
            }

            if (nameEnd == -1) {
                nameEnd = dotIndex;
            }

            if (nameEnd == -1) {
                return;
            }

            String base = path.substring(0, nameEnd);
            String extension = path.substring(dotIndex);
            int slashIndex = base.lastIndexOf(47);
            if (slashIndex == -1) {
                return;
            }

            String fileName = base.substring(slashIndex + 1);
            // Example: path /t/ride.trk with distance 12345, ascent 321 and duration 5430 gives 90
            // minutes, so the name becomes ride#12km34#321m#1h30.trk.
            int minutes = (int)track.stats.getDuration() / 60;
            int minutesOfHour = minutes % 60;
            int hours = minutes / 60;
            float distance = track.stats.cumulativeDistance;
            String suffix = "#" + (int)distance / 1000 + "km" + (int)distance % 1000 / 10 + "#" + (int)track.stats.ascent + "m#" + hours + "h" + minutesOfHour + extension;
            String newName = fileName + suffix;

            // Any exception is swallowed; if writeContent throws, rename is not attempted.
            try {
                FileJob.writeContent(path, newName);
                track.rename(base + suffix);
            } catch (Exception e) {
            }

        }
    }

    public static Track applyElevation(Track track, ElevationModel elevationModel) {
        int count = track.getPointCount();

        for(int i = 0; i < count; ++i) {
            TrackPoint point = track.getPoint(i);
            // Only altitudes within 0.001 of zero are replaced, using the first value from the
            // elevation model. The track is changed in place and returned.
            if (MathUtil.withinTolerance(point.getAltitude(), 0.0D, 0.001D)) {
                point.setAltitude(elevationModel.getElevationAndDelta(point)[0]);
            }
        }

        return track;
    }

    public static String typeLabel(int type) {
        // Inverse of parseTypeLabel: 1 is points, 2 is track and 3 is handmade track. Any other
        // type throws IllegalArgumentException.
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    return "[track][handmade]";
                }

                throw new IllegalArgumentException(TextUtils2.fillTemplate(StringTable.errorSectionType, new String[]{"" + type}));
            }

            return "[track]";
        } else {
            return "[points]";
        }
    }

    public static void smoothTrack(Track track) {
        resampleTrack(track, 1000);
    }

    /**
     * simplify the elevation profile segment by segment and recompute ascent and descent
     */
    public static void resampleTrack(Track track, int segmentLength) {
        // Only advanced tracks that are not merged are changed, and the profile needs two points.
        // first and last are taken before simplification so the anchors keep the original end
        // altitudes.
        if (track.isAdvanced()) {
            if (!track.merged) {
                track.getPoints();
                ObjectList<ProfilePoint> profile = track.model.profile;
                int size = profile.size();
                int index = 1;
                if (size > 1) {
                    ProfilePoint first = profile.first();
                    ProfilePoint last = profile.last();
                    // Profiles above 20 points are rebuilt segment by segment. The ends are sorted
                    // because Hashtable keys come in no fixed order, and each range runs from the
                    // point after the previous end up to the next end.
                    if (size > 20) {
                        Hashtable<Integer, Integer> segments = buildSegmentMap(track, segmentLength);
                        ObjectList<ProfilePoint> simplified = new ObjectList<>();
                        Set set = segments.keySet();
                        Integer[] ends = (Integer[])set.toArray(new Integer[set.size()]);
                        Arrays.sort(ends);
                        int start = 0;

                        for(int i = 0; i < ends.length; ++i) {
                            int end = ends[i];
                            simplified.addAll(PathSimplifier.simplify(segments.get(ends[i]).intValue(), profile.copyRange(start, end)));
                            start = end + 1;
                        }

                        track.model.profile = simplified;
                        profile = simplified;
                    }

                    // The anchors are inserted into the current profile, which is the simplified
                    // list when track.model.profile was replaced.
                    ProfilePoint startPoint = new ProfilePoint(0.0F, first.altitude);
                    profile.insert(startPoint, 0);
                    ProfilePoint endPoint = new ProfilePoint(track.stats.cumulativeDistance, last.altitude);
                    profile.append(endPoint);
                    // Ascent and descent are recounted over the final profile: altitudes 100, 130,
                    // 110, 150 give ascent 70 and descent 20.
                    track.stats.ascent = 0.0F;
                    track.stats.descent = 0.0F;
                    int newSize = track.model.profile.size();
                    Object[] profileArray = track.model.profile.backingArray();
                    float previousAltitude = profile.elementAt(0).altitude;

                    while(index < newSize) {
                        float altitude = ((ProfilePoint)profileArray[index]).altitude;
                        float difference = altitude - previousAltitude;
                        if (difference < 0.0F) {
                            track.stats.descent += -1.0F * difference;
                        }

                        if (difference > 0.0F) {
                            track.stats.ascent += difference;
                        }

                        ++index;
                        previousAltitude = altitude;
                    }
                }
            }
        }

    }

    public static int parseTypeLabel(String label) {
        // The handmade label is tested first because it also starts with "[track". A label
        // matching none of the three throws RuntimeException.
        if (label.startsWith("[track][handmade]")) {
            return 3;
        } else if (label.startsWith("[track")) {
            return 2;
        } else if (label.startsWith("[points")) {
            return 1;
        } else {
            throw new RuntimeException(TextUtils2.fillTemplate(StringTable.errorIllegalStartToken, new String[]{label}));
        }
    }
}
