package fendelor.apps.navBrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaypointTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * WP, "Wegpunkt hinzufügen" opens the form "Punkt hinzufügen" as the current screen; its
     * Speichern closes it, the map screen is shown again, and after a restart WP, "Wegpunkte"
     * lists the point by its name from the point store; its "Löschen" takes it off the list.
     */
    @Test
    public void aWaypointAddedOnTheMapIsListedAfterARestart() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen");
        assertTrue(start.describe(), start.describe().contains("screen: app.track4.TrackManagementDialog"));
        assertTrue(start.describe(), start.describe().contains("Punkt hinzufügen"));
        start.step("type Name=Hut").step("type Hinweis:=Alm");
        assertTrue(start.describe(), start.describe().contains("= Alm"));
        start.step("choose Speichern");
        assertTrue(start.describe(), Start.mapScreenShown());
        assertFalse(start.describe(), start.describe().contains("Punkt hinzufügen"));

        start.restart();
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkte");
        assertTrue(start.describe(), start.describe().contains("list of 1:\n                          Hut\n"));

        start.step("tap 333,74").step("choose Löschen");
        assertTrue(start.describe(), start.describe().contains("list of 0:"));
    }

    /** The note typed into the new waypoint's form is in its Details after a restart (from the point store). */
    @Test
    public void aWaypointsNoteIsInItsDetailsAfterARestart() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen");
        start.step("type Name=Hut").step("type Hinweis:=Alm").step("choose Speichern");
        start.restart();
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkte").step("tap 333,74").step("choose Details");
        assertTrue(start.describe(), start.describe().matches("(?s).*Hinweis:\\s+field \"null\" = Alm\n.*"));
    }
}
