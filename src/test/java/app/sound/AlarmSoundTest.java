package app.sound;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.net.Uri;
import app.core2.AppRoot;
import fendelor.apps.navBrowser.NavBrowser;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmSoundTest {

    /**
     * Settings, Töne, the arrow of "GPS Signal verfügbar", Aufnehmen: Start and Stop record
     * sounds/GpsSignalVerfuegbar.3gp through the microphone and make it the alarm's sound; ticking
     * the alarm plays it, and with GPS switched on the first fix plays it again as the alarm.
     */
    @Test
    public void aRecordedSoundIsTheAlarmThatPlaysWhenTheGpsSignalComes() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Einstellungen").step("choose Töne").step("choose >");
        start.step("choose Aufnehmen").step("choose Start").step("choose Stop").step("choose Zurück");
        assertTrue(start.describe(), start.describe().contains("= GpsSignalVerfuegbar.3gp"));
        String recorded = new File(Uri.parse(NavBrowser.instance.getDirectory("sounds")).getPath(), "GpsSignalVerfuegbar.3gp").getPath();
        assertTrue(recorded, new File(recorded).isFile());
        assertTrue(AppRoot.getInstance().getProperty("sound_config"),
                AppRoot.getInstance().getProperty("sound_config").startsWith("id=0;enabled=0;vibrate=1;soundfile=file://"));

        // the recording lasts two seconds; each time it plays is counted (the player is given the
        // path without its file:// scheme)
        AtomicInteger plays = new AtomicInteger();
        ShadowMediaPlayer.MediaInfo recording = new ShadowMediaPlayer.MediaInfo(2000, 0);
        recording.scheduleEventAtOffset(1, (player, shadow) -> plays.incrementAndGet());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.substring(1)), recording);
        start.step("choose Zurück").step("tap 40,93");
        assertTrue(plays.get() > 0);
        start.step("choose Zurück").step("choose Zurück");
        plays.set(0);
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        assertTrue(plays.get() > 0);
    }
}
