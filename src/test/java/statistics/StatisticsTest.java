package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.model.RouteSettings;
import app.track3.Track;
import app.track3.TrackExportOptions;
import app.track4.ElevationProfile;
import app.statistics.TrackCalorieStatistic;
import app.stats.StatManager;
import fendelor.apps.navBrowser.StartTest;
import javax.microedition.lcdui.Image;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An opened track's statistics page over the map (the panel's up arrow), its calorie figure
     * after the body weight is changed in Settings > Statistik, and the diagram page next to it.
     */
    @Test
    public void anOpenedTracksStatisticsAndItsCaloriesByWeight() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("intent " + write("tracks/climb.gpx", "2026-05-03", 0, 11, 0.0045, 10));
        int kcal = StatManager.getInstance().getStatistic(TrackCalorieStatistic.instanceIndex).value;
        // the weight picker turned from 75 kg
        start.step("tap 20,760").step("choose Einstellungen").step("choose Statistik").step("choose 75 kg")
                .step("tap 180,220").step("drag 180,220,180,100").step("choose Ok").step("key back").step("key back");
        int weight = RouteSettings.DEFAULT.difficulty;
        assertTrue("weight " + weight, weight > 75);
        int heavier = StatManager.getInstance().getStatistic(TrackCalorieStatistic.instanceIndex).value;
        assertEquals(kcal * weight / 75.0, heavier, 1);

        start.step("tap 330,720").step("tap 330,765");
        String page = start.describe();
        assertTrue(page, page.matches("(?s).*Track \\(aktuell geöffnet\\)\\s+5\\.0\\s+Tourlänge \\(km\\)\\s+10:00\\s+Zeit \\(h:m:s\\)\\s+"
                + heavier + "\\s+Calories \\(kcal\\)\\s+100\\s+Höhengewinn \\(m\\)\\s+0\\s+Höhenverlust.*30\\.0\\s+Max\\.Geschw.*Diagramm.*"));

        // the next page, the track's elevation diagram; its menu holds the graph settings
        start.step("drag 300,150,40,150").step("tap 350,18");
        assertTrue(start.describe(), start.describe().matches("(?s).*Optionen\\s+DIAGRAMM\\s+\\[x\\] Höhendiagramm.*"));
    }

    /**
     * While a track is recorded, its statistics page over the map follows the fixes: the distance
     * between them and the heights they give.
     */
    @Test
    public void theRecordingsStatisticsFollowTheFixes() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen").step("choose Start");
        start.step("gps 47.5002,11.5002,610").step("wait 1").step("gps 47.5004,11.5004,620").step("wait 1")
                .step("gps 47.5008,11.5008,640").step("tap 330,720").step("tap 330,765");
        String page = start.describe();
        assertTrue(page, page.matches("(?s).*Track \\(in Aufzeichnung\\)\\s+0\\.08\\s+Tourlänge \\(km\\).*"));
        assertTrue(page, page.matches("(?s).*\\s(5\\d\\d)\\s+Min\\.Höhe \\(m\\)\\s+(5\\d\\d)\\s+Max\\.Höhe.*"));
    }

    /**
     * A recording at a steady 18 km/h (the receiver's speed 5 m/s): its statistics page shows the
     * maximum pace as 3:20 min/km.
     */
    @Test
    public void theRecordingsPaceFollowsItsSpeed() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen").step("choose Start");
        for (int i = 1; i <= 6; i++)
            start.step("wait 1").step("gps 47.5,11.5,600,5");
        start.step("tap 330,720").step("tap 330,765");
        String page = start.describe();
        assertTrue(page, page.matches("(?s).*\\s18\\.0\\s+Max\\.Geschw\\. \\(km/h\\).*\\s3:20\\s+Max\\.Tempo \\(min/km\\).*"));
    }

    /**
     * A recording at a steady 14.4 km/h (the receiver's speed 4 m/s, fixes 22 m apart): a fix that
     * jumps 220 m ahead is dropped as an outlier and does not raise the shown speed.
     */
    @Test
    public void aFixFarAheadDoesNotRaiseTheRecordingsSpeed() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600,4");
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen").step("choose Start");
        for (int i = 1; i <= 5; i++)
            start.step("wait 5").step(String.format(Locale.ROOT, "gps %.4f,11.5,600,4", 47.5 + i * 0.0002));
        start.step("wait 5").step("gps 47.5030,11.5,600,4").step("tap 330,720").step("tap 330,765");
        Matcher speed = Pattern.compile("\\s(\\d+\\.\\d)\\s+Geschw\\. \\(km/h\\)").matcher(start.describe());
        assertTrue(start.describe(), speed.find());
        assertTrue(start.describe(), Float.parseFloat(speed.group(1)) < 16);
    }

    /** With the statistics panel open over the map, the program ended and started again: the menu button opens the menu. */
    @Test
    public void theMenuOpensAfterARestartWithThePanelOpen() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 330,720").step("tap 330,765").step("restart");
        start.step("tap 20,760").step("choose TRACK");
        assertTrue(start.describe(), start.describe().contains("Track aufzeichnen"));
    }

    /** Three tracks in two months: the diary's monthly rows with their sums. */
    @Test
    public void theTrainingDiaryGroupsTheTracksByMonth() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/tracks/may1.gpx", "2026-05-03", 0, 11, 0.0045, 10);
        write("navbr/tracks/may2.gpx", "2026-05-20", 0, 11, 0.0045, -5);
        write("navbr/tracks/june.gpx", "2026-06-07", 0, 6, 0.0045, 20);
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose TRACK").step("choose Trainingstagebuch").step("wait 1");
        start.step("choose ▼ Yearly").step("choose Per month").step("wait 1");
        String diary = start.describe();
        assertTrue(diary, diary.matches("(?s).*JUNE \\(1\\)\\s+Tourlänge \\(km\\)\\s+2\\.50\\s+Zeit \\(h:m:s\\)\\s+0:05:00\\s+Höhengewinn \\(m\\)\\s+100\\s.*"));
        assertTrue(diary, diary.matches("(?s).*MAY \\(2\\)\\s+Tourlänge \\(km\\)\\s+10\\.01\\s+Zeit \\(h:m:s\\)\\s+0:20:00\\s+Höhengewinn \\(m\\)\\s+100\\s.*"));
    }

    /** A track of 88 m, shorter than six ticks of the smallest unit: its profile line is drawn across the chart. */
    @Test
    public void aShortTracksProfileIsDrawnInTheChart() throws Exception {
        Track track = Track.open(new TrackExportOptions().setEnabled(true),
                "file://" + write("short.gpx", "2026-05-03", 0, 3, 0.0004, 10));
        ElevationProfile profile = new ElevationProfile(track, 0, 0, 300, 150, 0, null);
        Image image = Image.createImage(300, 150);
        profile.paint(image.getGraphics());
        int[] row = new int[300];
        int blue = 0;
        for (int y = 0; y < 150; y++) {
            image.getRGB(row, 0, 300, 0, y, 300, 1);
            for (int x = 100; x < 300; x++)
                if ((row[x] & 0xffffff) == 0x0000ff)
                    blue++;
        }
        assertTrue("profile pixels right of the labels: " + blue, blue > 0);
    }

    /** A GPX of 'count' points a minute apart from 08:00, each 'step' degrees north and 'climb' m up. */
    private String write(String name, String day, int first, int count, double step, int climb) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
        for (int i = first; i < first + count; i++) {
            sb.append(String.format(java.util.Locale.ROOT,
                    "<trkpt lat=\"%.4f\" lon=\"11.5\"><ele>%d</ele><time>%sT08:%02d:00Z</time></trkpt>",
                    47.5 + i * step, 700 + climb * i, day, i));
        }
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sb.append("</trkseg></trk></gpx>").toString().getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }
}
