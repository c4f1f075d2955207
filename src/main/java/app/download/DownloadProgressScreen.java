/*
 * Shows one download's progress as a status line and a gauge from 0 to 100, and offers a cancel
 * command. DownloadTask pushes updates through updateProgress, which hands them to the UI via
 * AppController.runOnUi. Cancelling stops the item and marks the screen completed, and
 * DownloadTask reads that flag to suppress the success message.
 */
package app.download;

import app.io.DownloadStats;
import app.ui3.AppController;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public class DownloadProgressScreen extends Form implements CommandListener {
    private static final Command cancelCommand = new Command(StringTable.cancel, 3, 2);

    private StringItem statusItem;
    private Gauge progressGauge;
    private Displayable nextScreen;
    private DownloadItem item;

    /**
     * Set only by cancel; DownloadTask treats true as a cancelled download and skips the
     * completion message.
     */
    private boolean completed = false;

    public DownloadProgressScreen(String title, DownloadItem item) {
        super(title);

        this.item = item;

        this.statusItem = new StringItem(null, "");
        append(statusItem);

        // Non-interactive gauge with a maximum of 100, matching the percent values passed to
        // updateProgress.
        progressGauge = new Gauge(null, false, 100, 0);
        append(progressGauge);

        addCommand(cancelCommand);

        setCommandListener(this);
    }

    public boolean isCompleted() {
        return completed;
    }

    public void updateProgress(final int progress, final DownloadStats stats) {
        // update UI in ui thread
        AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Stats may be null; then only the gauge moves and the previous status text stays.
                if (stats != null) {
                    // show progress
                    statusItem.setText(stats.getPercentText() + " " + stats.getSpeedText());
                }
                progressGauge.setValue(progress);
            }
        });
    }

    @Override
    public void commandAction(Command itemLabel, Displayable screen) {
        try {
            if (itemLabel == cancelCommand) {
                // check if download in progress
                if (item != null) {
                    // stop download
                    item.cancel();
                    completed = true;
                }
                // Clears the ticker and then shows nextScreen; any exception from cancelling or
                // switching screens is swallowed.
                setTicker(null);

                // show the next screen
                AppController.getPlatform().setCurrent(nextScreen);
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
