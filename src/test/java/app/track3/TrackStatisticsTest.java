package app.track3;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import testing.MidpTestRunner;

/** The figures a GPX track's statistics give, as the track is opened from a file. */
@RunWith(MidpTestRunner.class)
public class TrackStatisticsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A point a minute, 500 m north (30 km/h) and 10 m up each: 5 km, 10 min, 100 m up. */
    @Test
    public void distanceTimeAscentAndSpeedsOfATrack() throws Exception {
        Track track = open("climb.gpx", segment(0, 0, 11));
        assertEquals(5003, track.stats.getTotalDistance(), 5);
        assertEquals(600, track.stats.getDuration());
        assertEquals(100, track.stats.getAscent(), 0.5);
        assertEquals(0, track.stats.descent, 0.5);
        assertEquals(300, track.stats.getMaxSpeed(), 3);
        // tenths of km/h: 30 km/h is a pace of 2:00 min/km
        assertEquals(300, track.stats.speed(false), 3);
    }

    /** Two segments with half an hour between them: the pause is not counted. */
    @Test
    public void aPauseBetweenSegmentsIsNotCounted() throws Exception {
        Track track = open("pause.gpx", segment(0, 0, 6) + "</trkseg><trkseg>" + segment(35, 5, 6));
        assertEquals(600, track.stats.getDuration());
        assertEquals(5003, track.stats.getTotalDistance(), 5);
    }

    @Test
    public void aSinglePointHasNoDistanceTimeOrClimb() throws Exception {
        Track track = open("one.gpx", segment(0, 0, 1));
        assertEquals(1, track.getPointCount());
        assertEquals(0, track.stats.getTotalDistance(), 0);
        assertEquals(0, track.stats.getDuration());
        assertEquals(0, track.stats.getAscent(), 0);
    }

    /** Points a minute apart from minute 'start', the first one 'first' steps up the line. */
    private static String segment(int start, int first, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            int minute = start + i - first;
            sb.append(String.format(java.util.Locale.ROOT,
                    "<trkpt lat=\"%.4f\" lon=\"11.5\"><ele>%d</ele><time>2026-05-03T%02d:%02d:00Z</time></trkpt>",
                    47.5 + i * 0.0045, 600 + 10 * i, 8 + minute / 60, minute % 60));
        }
        return sb.toString();
    }

    private Track open(String name, String points) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>" + points
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        return Track.open(new TrackExportOptions().setEnabled(true), "file://" + file.getAbsolutePath());
    }
}
