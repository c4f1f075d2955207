/*
 * Shows the latest GPS fix as a form of label and value rows. setInfo keeps the fix in a static
 * field shared by all instances and queues run on the display thread through callSerially. run
 * formats the fix as alternating labels and values, then updates the existing rows in place or
 * rebuilds them when the row count changes. Subclasses supply start and hide, and any command on
 * this form calls hide.
 */
package gps;

import app.core.TextUtils2;
import app.geo.CoordinateFormat;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.ui3.AppController;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public abstract class GpsInfoScreen extends Form implements CommandListener, Runnable {

    private static Command backCommand = new Command("Back", 2, 1);
    private static Command toggleCommand = new Command("Tttt", 2, 1);

    /**
     * Static, so every instance shows the same fix; setInfo writes it and run reads it on the
     * display thread.
     */
    private static GpsFix lastFix;
    /**
     * Currently active, meaning received fixes should be processed.
     */
    private boolean active;
    /**
     * One item per label/value pair; reused as long as the pair count stays the same.
     */
    private StringItem[] cells;

    /**
     * The constructor. I setup interaction by adding the permanent menu items.
     */
    public GpsInfoScreen() {
        super("GPS Daten");
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    // -----------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------
    private static String[] formatFields(GpsFix fix) {
        // Returns a flat array with labels at even indexes and values at odd ones: the coordinate
        // pairs first, then altitude, speed, fix type and accuracy. Speed is multiplied by 3.6, so
        // 10 gives "36.0km".
        Coordinate coordinate = fix.getLocation();
        return TextUtils2.concatArrays(CoordinateFormat.labelsFor(lastFix.getLocation()),
                new String[]{
                    "H\u00f6he", "" + coordinate.getAltitude() + "m", // meter
                    "Gesw.", "" + lastFix.getSpeed() * 3.6f + "km", // km/h
                    "Sat.", "" + lastFix.getFixType(), // satellites
                    "Pr\u00e4zision", "" + lastFix.getAccuracy() + "m", // precision in m
                });

    }

    /**
     * Tell whether this screen is active
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * Null fixes are ignored, so the screen keeps showing the last real fix.
     */
    public void setInfo(GpsFix fix) {
        if (fix != null) {
            lastFix = fix;
            // Defers run to the display thread so that the form items are only changed there.
            AppController.getPlatform().getDisplayable().callSerially(this);

        }
    }

    // -----------------------------------------------------------------------------------
    // Abstract methods
    // -----------------------------------------------------------------------------------
    public abstract void start();

    @Override
    public abstract void hide();

    @Override
    public void commandAction(Command command, Displayable d) {
			// Every command hides the screen, not only the back command.
			this.hide();
    }

    @Override
    public void run() {
        if (lastFix != null && lastFix != null) {

            String[] fields = formatFields(lastFix);
            // For example, 12 fields give 6 cells; while that count matches, the items are updated
            // in place.
            if (cells != null && cells.length == fields.length / 2) {
                // just update the labels
                for (int i = 0; i < cells.length; i++) {
                    cells[i].setLabel(fields[(i * 2) + 0]);
                    cells[i].setText(fields[(i * 2) + 1]);

                }
            } else {
                cells = new StringItem[fields.length / 2];
                // Old items are removed before the new ones are appended, so rows never appear
                // twice.
                deleteAll();
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = new StringItem(fields[(i * 2) + 0], fields[(i * 2) + 1]);
                    cells[i].setFont(AppController.menuFont);
                    this.append(cells[i]);
                }

            }
        }
    }
}
