package fendelor.apps.navBrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class StartTest {

    @Test
    public void launcherActivityComesUpWithPermissionsGranted() {
        MIDlet.context = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(app, MIDlet.context);
        assertSame(app, NavBrowser.instance);
        assertFalse(app.isFinishing());
        assertTrue(javax.microedition.lcdui.s_2.instance.getCurrent() instanceof app.ui3.SplashScreen);
    }
}
