/*
 * Tests the MIDP-style screens on Android under Robolectric. Each test starts a TestMidlet
 * activity, shows a Form, Alert or List through DisplayManager, presses its Android dialog button
 * or row, and checks which Command reached the shared listener. The received list keeps the
 * commands in arrival order. The main looper is idled after each UI action so that queued
 * main-thread work has run before the assertions.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shared.onyx.lang.StringTable;
import testing.MidpTestRunner;
import testing.TestMidlet;

@RunWith(MidpTestRunner.class)
public class ScreenLayerTest {

    /**
     * A new test instance is made for each test, so received starts empty every time.
     */
    private final java.util.List<Command> received = new ArrayList<>();
    private final CommandListener listener = (command, screen) -> received.add(command);

    @Before
    public void noEarlierActivity() {
        // MIDlet.context is static, so it is reset before each test to keep one test's context
        // from carrying into the next.
        MIDlet.context = null;
    }

    private static DisplayManager startWithPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the activity is built; without them the location
        // dialog checked in startWithoutLocationPermissionAsksForItFirst comes first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return DisplayManager.getDisplay(Robolectric.buildActivity(TestMidlet.class).setup().get());
    }

    private static void show(DisplayManager display, Displayable screen) {
        display.setCurrent(screen);
        // Idling runs the main-thread tasks queued so far, so work that setCurrent posts there has
        // run before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search of the view tree that returns the first ListView in child order, or
     * null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startWithoutLocationPermissionAsksForItFirst() {
        // The activity is built without granting permissions, so the latest dialog is expected to
        // be the location request.
        Robolectric.buildActivity(TestMidlet.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(StringTable.locationAccessTitle, shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void formCommandReachesItsListenerWithTheFieldsAsEntered() {
        DisplayManager display = startWithPermissions();
        Form form = new Form("Waypoint");
        TextField name = new TextField("Name", "Hut", 40, 0);
        ChoiceGroup kind = new ChoiceGroup("Kind", 1, new String[] {"Peak", "Hut"}, null);
        form.append(name);
        form.append(kind);
        Command save = new Command("Save", 1, 1);
        form.addCommand(save);
        form.setCommandListener(listener);
        show(display, form);
        assertTrue(form.isShowing());

        name.setText("Alm");
        kind.setSelectedIndex(1, true);
        // The form appears as an Android dialog, and its positive button stands for the Save
        // command; idling then delivers the click to the listener.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one command, the Save object itself, must arrive, and the fields keep the values
        // set through the API before the click.
        assertEquals(java.util.List.of(save), received);
        assertEquals("Alm", name.getString());
        assertEquals(1, kind.getSelectedIndex());
    }

    @Test
    public void alertIsDismissedByItsCommand() {
        DisplayManager display = startWithPermissions();
        Alert alert = new Alert("Delete", "Delete the track?", null, ScreenFilter.FILTER_A);
        Command yes = new Command("Yes", 4, 1);
        alert.addCommand(yes);
        alert.setCommandListener(listener);
        show(display, alert);
        assertTrue(alert.isShown());

        ((AlertDialog) alert.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.List.of(yes), received);
        // Once its command has run, the alert no longer reports being shown.
        assertFalse(alert.isShown());
    }

    @Test
    public void listSelectionReachesItsListener() {
        DisplayManager display = startWithPermissions();
        List list = new List("Maps", 0);
        list.append("Alps", null);
        list.append("Pyrenees", null);
        list.setCommandListener(listener);
        show(display, list);

        // The list's rows live in a ListView inside the dialog window, found there by findList.
        ListView rows = findList(((AlertDialog) list.getView()).getWindow().getDecorView());
        // Clicking position 1, "Pyrenees", must both select that row and send List.SELECT_COMMAND.
        rows.performItemClick(null, 1, 1);

        assertEquals(java.util.List.of(List.SELECT_COMMAND), received);
        assertEquals(1, list.getSelectedIndex());
    }

    /**
     * A worker clears a shown list of many rows: the list scrolled before the posted notice has run
     * still finds the rows it was told of, and the notice then empties it.
     */
    @Test
    public void aListClearedByAWorkerEmptiesWithItsNotice() throws Exception {
        DisplayManager display = startWithPermissions();
        List list = new List("Maps", 0);
        for (int i = 0; i < 40; i++) {
            list.append("Map " + i, null);
        }
        show(display, list);
        ListView rows = findList(((AlertDialog) list.getView()).getWindow().getDecorView());

        // clearItems runs off the main thread and join waits for it, so anything it posts to the
        // main thread is still pending when the list is scrolled and the ListView asks for rows.
        Thread worker = new Thread(list::clearItems);
        worker.start();
        worker.join();
        rows.scrollListBy(300);
        shadowOf(Looper.getMainLooper()).idle();

        // After idling, the pending notice has run and the ListView shows no rows.
        assertEquals(0, rows.getCount());
    }
}
