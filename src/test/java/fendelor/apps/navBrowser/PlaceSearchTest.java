package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import app.geo2.Coordinate;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * SUCHE, Ortssuche: "bruck" is answered by the stand-in's POI service with the two places whose
     * names hold it; choosing one moves the map there, and after the search is closed, SUCHE,
     * Suchergebnis shows the same list again, from which the other place is chosen.
     */
    @Test
    public void aPlaceFoundOnlineMovesTheMapAlsoFromTheLastResults() throws Exception {
        File server = new File(folder.getRoot(), "server");
        server.mkdirs();
        Files.write(new File(server, "pois.csv").toPath(), ("ibk;10100;47.2692;11.4041;Innsbruck\n"
                + "balm;10002;47.45;11.60;Brucker Alm\nhall;10101;47.2830;11.5080;Hall in Tirol\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("server", server.getPath());
        Start start;
        try {
            start = StartTest.startOnTheMap(folder.getRoot());
        } finally {
            System.clearProperty("server");
        }
        try {
            start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("type Ortssuche=bruck").step("wait 3");
            start.step("choose Innsbruck");
            assertCentre(start, 47.2692, 11.4041);

            start.step("key back").step("tap 20,760").step("choose SUCHE").step("choose Suchergebnis");
            start.step("choose Brucker Alm");
            assertCentre(start, 47.45, 11.60);
        } finally {
            start.stopServer();
        }
    }

    /**
     * With "Meine Wegpunkte" chosen as the place directory, the search finds a waypoint saved from
     * WP by the start of its name, and choosing it moves the map back to it.
     */
    @Test
    public void aStoredWaypointIsFoundByTheStartOfItsName() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Hutberg").step("choose Speichern");
        start.step("drag 180,400,100,300");
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Ortsdaten")
                .step("choose Ortsverzeichnis > Meine Wegpunkte").step("choose Zurück");
        start.step("type Ortssuche=Hutb").step("wait 3");
        start.step("choose Hutberg");
        assertCentre(start, 47.501, 11.505);
    }

    /**
     * Two waypoints found in "Meine Wegpunkte"; a long press on the second result runs its one
     * command, Details, which opens "Punkt bearbeiten" for that waypoint, not for the first.
     */
    @Test
    public void aLongPressOnAResultShowsTheDetailsOfThatResult() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Hutberg").step("choose Speichern");
        start.step("drag 180,400,100,300");
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Hutbach").step("choose Speichern");
        start.step("drag 180,400,100,300");
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Ortsdaten")
                .step("choose Ortsverzeichnis > Meine Wegpunkte").step("choose Zurück");
        String screen = start.step("type Ortssuche=Hutb").step("wait 3").describe();
        assertTrue(screen, screen.indexOf("Hutbach\n") >= 0 && screen.indexOf("Hutbach\n") < screen.indexOf("Hutberg\n"));

        longPress(start.activity().getWindow().getDecorView(), "Hutberg");
        start.settle(10);
        screen = start.describe();
        assertTrue(screen, screen.contains("Punkt bearbeiten") && screen.contains("= Hutberg\n") && !screen.contains("= Hutbach\n"));
    }

    /** A long press on the list row showing the text, as the list hands it to its long-click listener. */
    private static void longPress(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void assertCentre(Start start, double latitude, double longitude) {
        Coordinate centre = NavBrowser.instance.getTrackView().getLocation();
        assertEquals(start.describe(), latitude, centre.getLatitude(), 0.01);
        assertEquals(start.describe(), longitude, centre.getLongitude(), 0.01);
    }
}
