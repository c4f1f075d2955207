package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.WindowManager;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import javax.microedition.lcdui.DisplayManager;

import services.Services;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhistleTest {

    /** The microphone: 16-bit mono samples at 44.1 kHz, a sine of the given pitch or, at 0 Hz, noise. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        volatile int pitch;
        volatile int amplitude;
        private final Random random = new Random(7);
        private long sample;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                int value = pitch == 0 ? random.nextInt(2 * amplitude + 1) - amplitude
                        : (int) Math.round(amplitude * Math.sin(2 * Math.PI * pitch * sample / 44100.0));
                data[i] = (byte) value;
                data[i + 1] = (byte) (value >> 8);
            }
            return size;
        }
    }

    private final Microphone microphone = new Microphone();

    @After
    public void silence() {
        Services.getInstance().createToggleService().stop();
        ShadowAudioRecord.clearSource();
    }

    /**
     * "Pfeif-Erkennung" on a hot button switches the whistle detection on; when the screen goes
     * off (the app paused by the system, not left by the user) the detector listens to the
     * microphone: loud noise does not wake the screen, a 1.5 kHz whistle does (the screen lock
     * with wake-up is held and the window shows over the lock screen).
     */
    @Test
    public void aWhistleSwitchesTheScreenOnAndNoiseDoesNot() throws Exception {
        ShadowAudioRecord.setSource(microphone);
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("tap 333,643").step("choose Schnell-Befehle").step("choose Alle anzeigen")
                .step("choose ▼ Sonstige-Befehle").step("choose Pfeif-Erkennung > Rechts").step("key back").step("key back");
        start.step("tap 330,30");
        assertTrue(start.describe(), Services.getInstance().createToggleService().isEnabled());

        microphone.amplitude = 6000;
        start.step("pause").step("wait 2");
        assertFalse(screenWoken(start));

        microphone.pitch = 1500;
        microphone.amplitude = 12000;
        start.step("wait 2");
        assertTrue(screenWoken(start));
        start.step("resume");
    }

    /** True when the display's screen lock (full wake lock with wake-up) is held. */
    private static boolean screenWoken(Start start) throws Exception {
        java.lang.reflect.Field field = DisplayManager.class.getDeclaredField("screenLock");
        field.setAccessible(true);
        boolean held = ((PowerManager.WakeLock) field.get(DisplayManager.instance)).isHeld();
        int flags = start.activity().getWindow().getAttributes().flags;
        assertEquals(held, (flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        return held;
    }
}
