/*
 * Static helpers that show LCDUI screens, dialogs and platform actions. Form, List and ticker
 * screens are built inside runnables posted with AppController.runOnUi and quietly do nothing when
 * no platform display exists. Alert-style dialogs go through AlertPresenter with shared static
 * Command objects, so listeners can tell buttons apart by reference. StatusDialog joins these into
 * a LogSink. writeEntry remembers the current screen and shows a cancellable ticker screen,
 * writeLine updates its text, isCancelled reports a pressed command, and flush returns to the
 * remembered screen.
 */
package app.ui3;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.core2.IconLoader;
import app.core2.AppRoot;
import app.geo2.Coordinate;
import app.io.LogSink;
import app.io.ServerUrls;
import settings.AppSettings;
import app.service2.Navigator;
import services.Services;
import app.ui2.AlertPresenter;

import java.util.Iterator;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ScreenFilter;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;

public class AppActions {

    /**
     * The second argument is the MIDP command type (1 SCREEN, 3 CANCEL, 4 OK, 7 EXIT) and the
     * third the priority, lower first. Listeners compare with ==, so a new Command with the same
     * label will not match.
     */
    public static final Command cmdDismiss = new Command(StringTable.no, 3, 2);
    public static final Command cmdConfirm = new Command(StringTable.yes, 4, 1);
    public static final Command cmdHelp = new Command(StringTable.helpTitle, Command.ITEM, 4);
    public static final Command cmdBrowser = new Command(StringTable.exit, 7, 3);
    public static final Command cmdCancel = new Command(StringTable.cancel, Command.ITEM, 3);
    public static final Command cmdYes = new Command(StringTable.next, 4, 1);
    public static final Command cmdClose = new Command(StringTable.ok, 4, 1);
    public static final Command cmdLater = new Command(StringTable.later, 1, 5);
    public static final Command cmdNeverShow = new Command(StringTable.dontShowAgain, 1, 5);

    /**
     * Each call gives a fresh StatusDialog with its own TickerUpdater, so cancel state is never
     * shared between dialogs.
     */
    public static LogSink createStatusDialog() {
        return new StatusDialog();
    }

    /**
     * The throwable must not be null, since its message and stack trace go into the dialog text
     * after logging.
     */
    public static void showError(String message, Throwable throwable) {
        AppLog.logErrorTrace(message, throwable);
        showInfo(StringTable.error, message + " " + throwable.getMessage() + "\n" + AppSettings.instance.getStackTrace(throwable));
    }

    /**
     * The URL comes from the ServerUrls singleton; openPlatformUrl logs any failure instead of
     * throwing.
     */
    public static void openLink(ServerUrls.UrlPath path) {
        openPlatformUrl(ServerUrls.getInstance().buildUrl(path));
    }

    /**
     * With null formButtons the form gets AppController.cmdSelect alone. formItems must not be
     * null, as its length is read. Listener and image are optional.
     */
    public static void showForm(final String formTitle, final Item[] formItems, final Image formImage, final CommandListener buttonListener, final ItemStateListener itemChangeListener, final Command[] formButtons) {
        AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, not when it is posted.
                if (AppController.getPlatform() == null)
                    return;
                Form screen = new Form(formTitle);
                if (formButtons != null) {
                    for (int i = 0; i < formButtons.length; i++) {
                        screen.addCommand(formButtons[i]);
                    }
                } else {
                    screen.addCommand(AppController.cmdSelect);
                }
                if (buttonListener != null)
                    screen.setCommandListener(buttonListener);

                if (itemChangeListener != null)
                    screen.setItemStateListener(itemChangeListener);

                if (formImage != null)
                    screen.setImageIcon(formImage);

                for (int i = 0; i < formItems.length; i++) {
                    screen.append(formItems[i]);
                }

                // The screen is shown only after every command, listener and item is in place.
                AppController.getPlatform().setCurrent(screen);
            }
        });
    }

    /**
     * Shows one close button and passes no listener, so pressing it triggers nothing here.
     */
    public static void showAlert(String title, String body) {
        AlertPresenter.getInstance().startPurchase(title, body, IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "ape.svg"), new Command[]{cmdClose}, null);
    }

    public static void showMessage(String title, String body) {
        showNavigableMessage(title, body, false);
    }

    /**
     * This variant checks for a platform before posting, and again nowhere inside. bool reaches
     * only the native message path; the fallback alert ignores it.
     */
    public static void showNavigableMessage(final String title, final String body, final boolean bool) {
        if (AppController.getPlatform() == null)
            return;
        AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (AppSettings.instance.supportsNativeMessages()) {
                    AppSettings.instance.showNativeMessage(title, body, bool);
                    return;
                }
                showAlert(title, body);
            }
        });
    }

    public static void showInfo(String title, String body) {
        showInfoDialog(title, body, false);
    }

    public static void showInfoDialog(final String title, String body, final boolean fullscreen) {
        showLinkDialog(title, body, fullscreen, true);
    }

    /**
     * The two buttons are cmdClose and cmdBrowser. Only cmdBrowser acts: it applies the fullscreen
     * flag to the application context when one exists, else to NavBrowser.instance if set.
     */
    private static void showLinkDialog(final String title, final String body, final boolean fullscreen, final boolean openBrowser) {
        AlertPresenter.getInstance().startPurchase(title, body, null, new Command[]{cmdClose, cmdBrowser}, new CommandListener() {
            @Override
            public void commandAction(Command itemLabel, Displayable widgetSlot) {
                if (itemLabel == cmdBrowser) {
                    if (AppContext.getApplication() != null) {
                        AppContext.getApplication().setFullscreen(fullscreen);
                        return;
                    }
                    if (NavBrowser.instance != null) {
                        NavBrowser.instance.setFullscreen(fullscreen);
                    }
                }
            }
        });
    }

    public static void showWarning(String title, String body) {
        showAlert(title, body);
    }

    public static void showNotice(String title, String body) {
        showAlert(title, body);
    }

    public static void showConfirm(String title, String message, String description, Image image) {
        AlertPresenter.getInstance().startSubscription(title, message, description, IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "ape.svg"), image, new Command[]{cmdClose}, null);
    }

    /**
     * key is both the stored preference name and the dialog title. A missing value or a read error
     * counts as true, so the dialog shows until "never show" stores "false".
     */
    public static void showHelpOnce(final String key, String infoText, String actionLabel, final String url) {
        boolean all;
        try {
            all = AppRoot.getInstance().getBoolean(key, true);
        } catch (Exception e) {
            all = true;
        }
        if (!all) {
            return;
        }
        // Built on each call, with priority 99 placing it after the shared commands; the listener
        // matches this exact instance.
        final Command helpCommand = new Command(actionLabel, 4, 99);
        AlertPresenter.getInstance().startPurchase(key, infoText, null, new Command[]{helpCommand, cmdNeverShow, cmdClose}, new CommandListener() {
            @Override
            public void commandAction(Command itemLabel, Displayable displayable) {
                // Close falls through both branches and does nothing. Failures to open the help
                // URL or to store the preference are only logged.
                if (itemLabel == helpCommand) {
                    try {
                        AppContext.getApplication().getMidlet().openUrl(url);
                    } catch (Exception e) {
                        AppLog.logError("Fehler beim Öffnen der Hilfe!", e);
                    }
                } else if (itemLabel == cmdNeverShow) {
                    try {
                        AppRoot.getInstance().setProperty(key, "false");
                    } catch (Exception e2) {
                        AppLog.logError("Fehler beim Schreiben von " + key, e2);
                    }
                }
            }
        });
    }

    /**
     * tickerUpdater must not be null. Its tickerItem is set here so later updateText calls reach
     * the shown item. Only cmdCancel is added, so it is the one command the listener sees.
     */
    public static void showTicker(final String title, final String initialText, final CommandListener buttonListener, final TickerUpdater tickerUpdater) {
        AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (AppController.getPlatform() == null)
                    return;

                Form screen = new Form("");
                screen.setTicker(null);

                screen.addCommand(cmdCancel);
                tickerUpdater.tickerItem = new StringItem(title, "");
                screen.append(tickerUpdater.tickerItem);

                if (buttonListener != null)
                    screen.setCommandListener(buttonListener);

                AppController.getPlatform().setCurrent(screen);
                // The scrolling ticker is attached after the form is made current.
                screen.setTicker(new Ticker(initialText));
            }
        });
    }

    /**
     * Any exception, including one from a missing application, is logged under "platformRequest"
     * and not rethrown.
     */
    public static void openPlatformUrl(String url) {
        try {
            AppContext.getApplication().getMidlet().openUrl(url);
        } catch (Exception e) {
            AppLog.logErrorTrace("platformRequest", e);
        }
    }

    /**
     * A null navigator is turned into an exception so both failure paths end in the same log
     * entry.
     */
    public static void openNavigation(Coordinate latlon, Coordinate latlon2) {
        try {
            Navigator appController = Services.getInstance().createNavigator();
            if (appController != null) {
                appController.navigate(latlon, latlon2);
            } else {
                throw new Exception("Navigation wird nicht unterstützt!");
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("platformRequestGeo", e);
        }
    }

    public static void showList(final String title, final ObjectList<String> list, final CommandListener buttonListener, final Image image) {
        AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (AppController.getPlatform() == null)
                    return;

                // Type 3 is Choice.IMPLICIT, so selecting an entry fires the list's select command
                // at once.
                List screen = new List(title, 3);
                screen.addCommand(AppController.cmdSelect);
                // Elements are cast to String and all get the same image, which may be null.
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    String message = (String) iterator.next();
                    screen.append(message, image);
                }
                if (buttonListener != null)
                    screen.setCommandListener(buttonListener);
                AppController.getPlatform().setCurrent(screen);
            }
        });
    }

    /**
     * Only the close button is offered; the caller's listener receives it.
     */
    public static void showChoice(String title, String content, CommandListener buttonListener) {
        AlertPresenter.getInstance().startPurchase(title, content, null, new Command[]{cmdClose}, buttonListener);
    }

    /**
     * Pressing the ticker screen's command marks the updater finished and stops the ticker but
     * keeps the screen; StatusDialog.flush switches away from it.
     */
    public static void showTickerDismissible(String title, String initialText, final TickerUpdater tickerUpdater) {
        showTicker(title, initialText, new CommandListener() {
            @Override
            public void commandAction(Command itemLabel, Displayable displayable) {
                tickerUpdater.finished = true;
                displayable.setTicker(null);
            }
        }, tickerUpdater);
    }

    /**
     * Runs on the caller's thread, not through runOnUi. buttonLabels must not be null. Timeout -2
     * is Alert.FOREVER, so the alert stays until a command is chosen.
     */
    public static void showAlertForm(String title, String body, Command[] buttonLabels, CommandListener buttonListener) {
        if (AppController.getPlatform() == null)
            return;

        Alert alert = new Alert(title, body, null, ScreenFilter.FILTER_E);

        for (int i = 0; i < buttonLabels.length; i++) {
            alert.addCommand(buttonLabels[i]);
        }
        if (buttonListener != null)
            alert.setCommandListener(buttonListener);
        alert.setTimeout(-2);
        AppController.getPlatform().setCurrentWithTransition(alert, AppController.getPlatform().getCurrent());
    }

    /**
     * Offers cmdConfirm and cmdDismiss; callers match them by reference.
     */
    public static void showPrompt(String title, String body, CommandListener buttonListener) {
        AlertPresenter.getInstance().startPurchase(title, body, IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "ape.svg"), new Command[]{cmdConfirm, cmdDismiss}, buttonListener);
    }

    /**
     * Only cmdConfirm runs the action; dismissing does nothing, and a null action is skipped.
     */
    public static void showPromptAndRun(String title, String body, final Runnable action) {
        showPrompt(title, body, new CommandListener() {
            @Override
            public void commandAction(Command itemLabel, Displayable displayable) {
                if (itemLabel == cmdConfirm) {
                    if (action != null) {
                        action.run();
                    }
                }
            }
        });
    }

    /**
     * Carries text from any thread to the UI thread. updateText stores the text, then posts this
     * object. Several updates before the UI thread runs all show the latest text. Before
     * showTicker sets tickerItem, run does nothing.
     */
    public static class TickerUpdater implements Runnable {
        public boolean finished;
        private String text;
        private StringItem tickerItem;

        public void updateText(String v) {
            this.text = v;
            AppController.runOnUi(this);
        }

        @Override
        public void run() {
            if (this.tickerItem != null) {
                this.tickerItem.setText(this.text);
            }
        }
    }

    /**
     * Implements LogSink on top of a dismissible ticker screen; cancellation is read from the
     * shared TickerUpdater.
     */
    static class StatusDialog implements LogSink {
        private Displayable displayable;
        private TickerUpdater nextRunnable = new TickerUpdater();

        StatusDialog() {
        }

        @Override
        public void flush() {
            // Goes back to the screen that was current when writeEntry ran; before any entry there
            // is nothing to restore. Posted after the ticker screen that writeEntry posted, so a busy
            // UI thread cannot show the ticker after it.
            final Displayable back = this.displayable;
            if (back != null)
                AppController.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        AppController.getPlatform().setCurrent(back);
                    }
                });
        }

        @Override
        public void writeLine(String value) {
            this.nextRunnable.updateText(value);
        }

        @Override
        public boolean isCancelled() {
            // Becomes true after any command on the ticker screen and is never reset, so a reused
            // dialog stays cancelled.
            return this.nextRunnable.finished;
        }

        /**
         * Reads the current screen on the caller's thread before posting the ticker, so flush goes
         * back to the screen that preceded it. A second entry overwrites the remembered screen.
         */
        @Override
        public void writeEntry(String title, String body) {
            Displayable currentDisplayable = AppController.getPlatform().getCurrent();
            this.displayable = currentDisplayable;
            showTickerDismissible(title, body, this.nextRunnable);
        }
    }
}
