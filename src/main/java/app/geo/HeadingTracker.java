/*
 * Turns GPS fixes and compass values into a heading, all through static state shared by every
 * caller. onLocation keeps the last three fixes in rotating slots and derives pairwise distances
 * and bearings from them. chooseState grades how well the new heading agrees with that track, and
 * updateCounters and recordSample then use the grade to build filteredHeading from a ten-entry
 * ring. updateCompass keeps smoothedHeading separately. computeHeading and getDisplayHeading
 * choose between the two by active and by stability, which rises with speed, and snapHeading
 * rounds the chosen value to cell-sized sectors.
 */
package app.geo;

import app.geo2.AngleUtils;
import app.geo2.Coordinate;
import app.geo2.GpsFix;

public class HeadingTracker extends AngleUtils {

    /**
     * Rotating slots for the last three fixes; at the start of onLocation the slot at sampleIndex
     * holds the most recent earlier fix, and the slot after it holds the oldest.
     */
    private static Coordinate[] locations = new Coordinate[3];
    /**
     * Row s belongs to the sample taken in slot s; column 0 is the oldest earlier fix, 1 the
     * middle one and 2 the most recent. A column keeps its old value when that fix is missing or
     * coincides with the new one.
     */
    private static int[][] distances = new int[3][3];
    private static int[] headings = new int[3];
    private static int[][] bearings = new int[3][3];
    /**
     * Stays within 0..3: it goes up by one for each fix at speed 0.2 or more and down by one
     * otherwise.
     */
    public static int stability;
    /**
     * Positive values count good grades, with state 1 adding 2; negative values count consecutive
     * state-4 samples.
     */
    private static int streak;
    private static int repeatCount;
    private static int rawHeading;
    private static int filteredHeading;
    /**
     * Ring of the last ten accepted headings; ringHead is the next slot written, wrapping after 9.
     */
    private static int[] history = new int[10];
    private static int ringHead;

    public static int mode;
    public static int smoothedHeading;
    private static int prevHeading;

    public static int offset = 0;

    public static boolean active;
    /**
     * While positive, states 3 and 4 report lastHeading instead of the new value; a state-1 or
     * state-2 sample after a streak above 3 sets it to 0.
     */
    private static int steps = 1;
    private static boolean resetPending;

    private static int lastResult;
    /**
     * Upper bound on the sum of the four class scores that state 3 accepts; updateCounters sets it
     * again after every sample.
     */
    private static int sumLimit = 12;
    private static float lastBearing;
    private static int lastHeading;
    private static boolean manualOverride;
    private static boolean fallback;

    private static final String[] directions = {"N", "O", "S", "W"};
    private static boolean enabled;

    private static Coordinate lastLocation;
    private static long lastLocationTime;

    private static int sampleIndex;
    private static int resetCount;

    public static int passThrough(int x) {
        return x;
    }

    /**
     * The index must be non-negative, because a negative remainder makes the array access throw; 5
     * maps to "O".
     */
    public static String directionName(int index) {
        return directions[index % 4];
    }

    /**
     * Offset 0 is the current slot, 1 the previous slot, (sampleIndex + 2) % 3, and 2 the oldest,
     * (sampleIndex + 1) % 3.
     */
    private static int relativeIndex(int offset) {
        switch (offset) {
            case 2:
                return (sampleIndex + 1) % 3;
            case 1:
                return (sampleIndex + 2) % 3;
            default:
                return sampleIndex;
        }
    }

    /**
     * Compares the current, previous and oldest headings. The result is false only when one step
     * is -30 or less and the other 30 or more, e.g. d1 = -40 and d2 = 50.
     */
    private static boolean isSpreadIndexed(int[] values) {
        int d1 = angleDiff(values[relativeIndex(0)], values[relativeIndex(1)]);
        int d2 = angleDiff(values[relativeIndex(1)], values[relativeIndex(2)]);
        return (d1 > -30 && d2 > -30) || (d1 < 30 && d2 < 30);
    }

    public static void setEnabled(boolean enabled) {
        HeadingTracker.enabled = enabled;
    }

    /**
     * Grades the current sample from 1 (best) to 4 (reject). The class scores run from 1 upward,
     * so a lower score means closer agreement.
     */
    private static int chooseState(GpsFix fix) {
        boolean trending = isTrending(distances[sampleIndex], false);
        boolean spreadIdx = isSpreadIndexed(headings);
        boolean spread = isSpread(bearings[sampleIndex]);
        int[] dist = distances[sampleIndex];
        boolean hasDecrease = dist[2] < dist[1] || dist[2] < dist[0] || dist[1] < dist[0];
        int dClass = classifyDistance(dist, false);
        int hClass = classifyOrder(headings, true);
        int bPattern = classifyPattern(bearings[sampleIndex], false);
        int bClass = classifyBearing(headings[sampleIndex], bearings[sampleIndex], false);
        // A heading of -1 means neither getBearing nor smoothBearing gave a usable value. Such a
        // sample, or one with no shrinking distance, goes straight to state 4.
        if (headings[sampleIndex] != -1 && hasDecrease && (trending || spreadIdx || spread)) {
            if (dClass < 4 && hClass < 3 && bClass < 3 && bPattern < 4) {
                return 1;
            }
            if (dClass < 5 && hClass < 4 && bPattern < 5 && (bClass < 3 || !fallback && bClass < 4)) {
                return 2;
            }
            if ((trending || dClass < 5) && dClass + hClass + bPattern + bClass < sumLimit) {
                return 3;
            }
        }
        return 4;
    }

    /**
     * Only samples graded 1 to 3 after a streak above 6 are stored. For each entry, the entries
     * within 30 of it are counted and averaged without wrap, and the largest group wins, the first
     * one on a tie. With six values from 88 to 92 and four zeros, each group around 90 counts 6
     * and beats the zeros' 4.
     */
    private static void recordSample(int weight, int value) {
        if (weight < 4 && streak > 6) {
            history[ringHead] = value;
            ringHead = (ringHead + 1) % 10;
            int bestCount = 0;
            int filtered = 0;
            for (int i = 0; i < history.length; i++) {
                int count = 0, sum = 0;
                for (int j = 0; j < history.length; j++) {
                    if (absDiff(history[i], history[j]) < 30) {
                        count++;
                        sum += history[j];
                    }
                }
                if (count > bestCount) {
                    filtered = sum / count;
                    bestCount = count;
                }
            }
            // After a reset, the ring is all zeros, so a zero average is accepted only when the
            // raw heading is 0 as well.
            if (bestCount >= 5 && (filtered != 0 || rawHeading == 0)) {
                filteredHeading = filtered;
            }
        }
    }

    public static void onLocation(GpsFix fix) {
        if (!enabled || fix == null) {
            return;
        }
        Coordinate location = fix.getLocation();
        if (location == null || !location.isValid()) {
            return;
        }
        // The value read from getBearing is used as the heading. A NaN or negative value switches
        // to the position-derived bearing and sets fallback.
        float heading = fix.getBearing();
        // Stability changes even when the fix is a repeat and returns early below.
        if (fix.getSpeed() >= 0.2F) {
            if (stability < 3) {
                stability++;
            }
        } else if (stability > 0) {
            stability--;
        }
        if (!Float.isNaN(heading) && heading >= 0.0F) {
            fallback = false;
        } else {
            fallback = true;
            heading = smoothBearing(location);
            if (Float.isNaN(heading)) {
                heading = -1.0F;
            }
        }
        // The heading is stored before the duplicate check, so a repeated position still updates
        // rawHeading.
        rawHeading = (int) heading;
        headings[sampleIndex] = (int) heading;
        Coordinate prev = locations[sampleIndex];
        // A fix equal to the last recorded one returns without grading or advancing the slot.
        if (prev != null && location.squaredMicroDistance(prev) == 0) {
            return;
        }
        // Index i 0, 1, 2 reaches the oldest, middle and most recent earlier fix. Bearings run
        // from that fix to the new location.
        for (int i = 0; i < headings.length; i++) {
            int idx = ((sampleIndex + i) + 1) % 3;
            Coordinate other = locations[idx];
            if (other != null) {
                int dist = location.squaredMicroDistance(other);
                if (dist > 0) {
                    distances[sampleIndex][i] = dist;
                    bearings[sampleIndex][i] = (int) other.bearing(location);
                }
            }
        }
        int state = chooseState(fix);

        updateCounters(state, headings[sampleIndex]);

        recordSample(state, headings[sampleIndex]);
        // The slot moves on before the location is stored, so the new fix becomes the next call's
        // most recent earlier fix.
        sampleIndex = (sampleIndex + 1) % 3;
        locations[sampleIndex] = location;
    }

    /**
     * Updates streak, steps and repeatCount from the grade and sets lastResult. Starting from
     * streak 0, three state-1 samples raise streak to 0, 2 and 4, and only the third, seeing 4 >
     * 3, records lastHeading.
     */
    private static void updateCounters(int state, int value) {
        switch (state) {
            case 1:
                if (streak < 0) {
                    streak = 0;
                }
                if (streak > 3) {
                    lastHeading = value;
                    steps = 0;
                } else if (steps > 0) {
                    steps--;
                }
                streak += 2;
                repeatCount = 0;
                break;
            case 2:
                if (streak < 0) {
                    streak = 0;
                }
                if (streak > 3) {
                    steps = 0;
                } else if (steps > 0) {
                    steps--;
                }
                streak++;
                repeatCount = 0;
                break;
            case 3:
                if (steps > 0) {
                    value = lastHeading;
                }
                streak++;
                repeatCount++;
                break;
            case 4:
                if (steps > 0) {
                    value = lastHeading;
                }
                // A bad grade ends a positive streak at once; repeated bad grades drive it further
                // below zero.
                if (streak > 0) {
                    streak = 0;
                } else {
                    streak--;
                }
                steps++;
                repeatCount++;
                break;
        }
        // Once more than two weak samples (state 3 or 4) come in a row, state 3 needs a class sum
        // below 8. Otherwise the limit is 10 for position-derived headings and 12 for reported
        // ones.
        if (fallback) {
            sumLimit = repeatCount <= 2 ? 10 : 8;
        } else {
            sumLimit = repeatCount <= 2 ? 12 : 8;
        }
        lastResult = value;
    }

    private static int absDiff(int a, int b) {
        return a > b ? a - b : b - a;
    }

    /** Compute angle between two angles, values in range -180..180 */
    public static int angleDiff(int angle1, int angle2) {
        // The result is angle2 minus angle1 wrapped into -180..180. For (30, 10) it gives -20, for
        // (10, 350) -20 and for (350, 10) 20.
        int angleDiff = angle1 - angle2;
        int angleDiffSign = 1;
        if (angleDiff < 0) {
            angleDiff *= -1;
            angleDiffSign *= -1;
        }
        if (angleDiff > 180) {
            return (360 - angleDiff) * angleDiffSign;
        }
        return angleDiff * angleDiffSign * -1;
    }

    /**
     * Scores the distances from the new fix to the earlier fixes, from 1 (all clearly apart) to 5.
     * For {150, 70, 40} it gives 1; for {50, 20, 40} it gives 2.
     */
    private static int classifyDistance(int[] dist, boolean reverse) {
        int a = 0;
        int b = 2;
        if (reverse) {
            a = b;
            b = 0;
        }
        int resetThreshold = 6000;
        // The distance to the most recent fix is compared with the previous sample's matching
        // value. A jump of 6000 or more gives 5 straight away.
        int delta = dist[b] - distances[relativeIndex(1)][b];
        if (delta < resetThreshold && delta > -resetThreshold) {
            if (dist[b] > 30 && dist[1] > 60 && dist[a] > 100) {
                return 1;
            }
            if (dist[b] > 30) {
                return 2;
            }
            if (dist[b] > 10 && dist[1] > 30 && dist[a] > 100) {
                return 3;
            }
            // The && binds tighter than ||, so a most-recent distance above 10 alone is enough for
            // 4.
            if (dist[b] > 10 || dist[1] > 30 && dist[a] > 100) {
                return 4;
            }
        }
        return 5;
    }

    /**
     * With reverse set, base1 compares the current and previous headings, base2 the current and
     * oldest, and ascending the previous and oldest. Each counts as a match when angularDistance
     * is 30 or less.
     */
    private static int classifyOrder(int[] hdg, boolean reverse) {
        int a = 0;
        int b = 2;
        if (reverse) {
            a = b;
            b = 0;
        }
        boolean base1 = angularDistance(hdg[relativeIndex(b)], hdg[relativeIndex(1)]) <= 30;
        boolean base2 = angularDistance(hdg[relativeIndex(b)], hdg[relativeIndex(a)]) <= 30;
        boolean ascending = angularDistance(hdg[relativeIndex(1)], hdg[relativeIndex(a)]) <= 30;
        if (base1 && base2) {
            return 1;
        }
        if (base1) {
            return 2;
        }
        if (base2) {
            return 3;
        }
        if (ascending) {
            return 4;
        }
        return 5;
    }

    /**
     * Uses the same test as isSpreadIndexed, but on fixed array positions rather than slots
     * relative to sampleIndex.
     */
    private static boolean isSpread(int[] values) {
        int diff1 = angleDiff(values[0], values[1]);
        int diff2 = angleDiff(values[1], values[2]);
        boolean verySpread = diff1 > -30 && diff2 > -30 || diff1 < 30 && diff2 < 30;
        return verySpread;
    }

    /**
     * With dir false, true unless a distance to an older fix falls more than 10 below the distance
     * to the next newer one. For {150, 70, 40} it returns true.
     */
    private static boolean isTrending(int[] values, boolean dir) {
        if (dir) {
            boolean trending = (values[0] - values[1]) < 10 && (values[1] - values[2]) < 10;
            return trending;
        } else {
            boolean trending = (values[0] - values[1]) > -10 && (values[1] - values[2]) > -10;
            return trending;
        }
    }

    /**
     * With dir false, the bearing from the most recent fix is checked against the middle and
     * oldest bearings, then the middle bearing against the oldest; the tiers run as in
     * classifyOrder.
     */
    private static int classifyPattern(int[] values, boolean dir) {
        int a = 0;
        int b = 2;
        if (dir) {
            b = 0;
            a = 2;
        }
        boolean close1 = angularDistance(values[b], values[1]) <= 30;
        boolean close2 = angularDistance(values[b], values[a]) <= 30;
        boolean far = angularDistance(values[1], values[a]) <= 30;
        if (close1 && close2) {
            return 1;
        }
        if (close1) {
            return 2;
        }
        if (close2) {
            return 3;
        }
        if (far) {
            return 4;
        }
        return 5;
    }

    /**
     * With big false, a is 2, the most recent fix, and b is 0, the oldest. Averages are plain
     * integer means. The result is 1 when the heading is within 30 of the two newest bearings and
     * 2 when it is within 45 of all three. It is 5 when the heading is far from every checked
     * bearing and mean, 4 when it is far only from those involving the newer fixes, and 3
     * otherwise.
     */
    private static int classifyBearing(int value, int[] values, boolean big) {
        int a = 0;
        int b = 2;
        if (!big) {
            a = b;
            b = 0;
        }
        int rev1 = angularDistance(value, (values[a] + values[1]) / 2);
        int rev2 = angularDistance(value, (values[a] + values[1] + values[b]) / 3);
        boolean rev3 = angularDistance(value, values[1]) > 45;
        boolean rev4 = angularDistance(value, (values[a] + values[1]) / 2) > 45;
        boolean rev5 = angularDistance(value, (values[1] + values[b]) / 2) > 30;
        boolean rev6 = angularDistance(value, values[b]) > 45;
        boolean rev7 = angularDistance(value, (values[a] + values[b]) / 2) > 45;
        if (rev1 <= 30) {
            return 1;
        }
        if (rev2 <= 45) {
            return 2;
        }
        if (rev3 && rev4 && rev5) {
            if (rev6 && rev7) {
                return 5;
            }
            return 4;
        }
        return 3;
    }

    /** Averages the new compass heading with the previous one, handling the 0/360 wrap. */
    public static void updateCompass(float value) {
        // Before averaging, the previous value is moved down by 360 when the pair straddles north.
        // Both 350 then 10 and 10 then 350 average to 0, while 340 then 10 gives -5. A previous
        // value of 0 or below is not averaged.
        int heading = (int) value;
        int prev = prevHeading;
        if (prev > 0) {
            int delta = prev - heading;
            if (delta < -180) {
                prev -= 360;
                prevHeading = prev;
            }
            if (delta > 180) {
                prevHeading = prevHeading - 360;
            }
            smoothedHeading = (prevHeading + heading) / 2;
        } else {
            smoothedHeading = heading;
        }
        prevHeading = heading;
    }

    /**
     * Nothing changes while LocationProvider.current is null. Starting sets mode to 1, but it
     * touches calibration and active only when the provider is paused.
     */
    public static void applyState(boolean running) {
        if (LocationProvider.current != null) {
            if (running) {
                if (LocationProvider.current.isPaused()) {
                    LocationProvider.current.isCalibrating(running);
                    active = running;
                }
                mode = 1;
            } else {
                LocationProvider.current.isCalibrating(running);
                active = running;
                mode = 0;
            }
        }
    }

    public static void setActive(boolean running) {
        applyState(running);
    }

    public static boolean isModeEnabled() {
        return mode > 0;
    }

    /**
     * Clears the geometry and the history ring and seeds all three headings, the raw heading and
     * the filtered heading with one value. Streak, steps, stability and the counters keep their
     * values.
     */
    private static void reset(int heading) {
        distances = new int[3][3];
        bearings = new int[3][3];
        sampleIndex = 0;
        ringHead = 0;
        for (int i = 0; i < history.length; i++) {
            history[i] = 0;
        }
        for (int i = 0; i < locations.length; i++) {
            locations[i] = null;
            headings[i] = heading;
            filteredHeading = heading;
            rawHeading = heading;
        }
        resetCount++;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setOffset(int offset) {
        HeadingTracker.offset = offset;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setManual(boolean manual) {
        manualOverride = manual;
    }

    public static void setMode(int mode) {
        HeadingTracker.mode = mode;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * While active and stationary, the compass value is shown; otherwise the filtered GPS value is
     * shown.
     */
    public static int getDisplayHeading() {
        if (stability <= 0 && active) {
            return smoothedHeading;
        }
        return getFilteredHeading();
    }

    /**
     * While active and stationary, filteredHeading follows smoothedHeading and resetPending is
     * cleared. The first moving call that passes the agreement test then reseeds the tracker with
     * the compass value.
     */
    private static int computeHeading() {
        if (active) {
            if (stability > 0) {
                // angleDiff is signed, so a raw heading anywhere on the negative side of
                // smoothedHeading passes this test.
                if (angleDiff(rawHeading, smoothedHeading) < 45 || resetPending || stability == 3) {
                    if (!resetPending) {
                        reset(smoothedHeading);
                        resetPending = true;
                    }
                    return filteredHeading;
                }
                return smoothedHeading;
            }
            filteredHeading = smoothedHeading;
            resetPending = false;
            return filteredHeading;
        }
        return filteredHeading;
    }

    public static int getHeading() {
        return rawHeading;
    }

    /**
     * For cell 90: step is 22.5, half is 45 and maxStep is 7. A value of 200 gives 4 half-cells,
     * rounded to 2 cells, which returns 180. A value of 30 with direction 0 falls inside the
     * window from 292.5 to 67.5 and returns 0.
     */
    public static int snapHeading(int cell, int direction, int orientation) {
        float step = cell / 4F;
        float half = cell / 2F;
        int maxStep = (int) (360F / half) - 1;
        float value = orientation == -1 ? computeHeading() : orientation;
        int steps = (int) (value / half);
        if (steps != 0 && steps != maxStep) {
            // Half-cell counts round up to whole cells. The first and last half-cell both map to
            // 0, so 340 with cell 90 snaps to 0.
            steps = steps / 2 + steps % 2;
        } else {
            steps = 0;
        }
        // The hold window reaches a half cell plus a quarter cell on each side of direction. When
        // start wraps past 0, the window is tested as two ranges.
        float start = direction - half - step;
        float end = direction + half + step;
        if (start < 0F) {
            start += 360F;
        }
        if (start < end ? value > start && value < end : value > start || value < end) {
            steps = direction;
        } else {
            steps *= cell;
        }
        return steps;
    }

    public static int getRawHeading() {
        return rawHeading;
    }

    public static int getLastResult() {
        return lastResult;
    }

    /**
     * Gives the bearing between the last two distinct positions. Because lastLocationTime starts
     * at 0, it returns -1 until a position change has been seen and then again once 40 s pass
     * without one.
     */
    private static float smoothBearing(Coordinate position) {
        if (lastLocation == null) {
            lastLocation = position;
        }
        long now = System.currentTimeMillis();
        if (lastLocation.differsFrom(position)) {
            lastBearing = lastLocation.bearing(position);
            lastLocation = position;
            lastLocationTime = now;
        }
        if (now - lastLocationTime > 40_000) {
            return -1;
        }
        return lastBearing;
    }

    public static int getFilteredHeading() {
        return filteredHeading;
    }
}
