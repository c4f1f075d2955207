/*
 * Checks that AppRoot settings survive a new instance: a property changed twice reads back its
 * last value, and a key never set reads back as null.
 */
package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(MidpTestRunner.class)
public class AppRootTest {

    @Before
    public void appContext() {
        // AppRoot is created only after this, so it can use the Robolectric application as its
        // context.
        MIDlet.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void changedSettingIsReadBackAfterARestart() {
        AppRoot settings = new AppRoot();
        settings.setProperty("maps.dir", "/storage/maps");
        settings.setProperty("maps.dir", "/storage/maps2");
        assertEquals("/storage/maps2", settings.getProperty("maps.dir"));

        // A second instance stands for a restart; it can only see the value if the first one
        // stored it.
        AppRoot restarted = new AppRoot();
        assertEquals("/storage/maps2", restarted.getProperty("maps.dir"));
        assertNull(restarted.getProperty("never.set"));
    }
}
