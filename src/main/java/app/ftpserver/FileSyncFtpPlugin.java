/*
 * Adds an FTP server entry to the primary tool menu and runs the server from a form while the form
 * is shown. Choosing the entry builds a ServerForm, shows it, starts the server with a config
 * built from the app settings, and acquires the wake lock. When the server reports it is
 * listening, the form clears its ticker and shows the server URL, or offers help when only a
 * missing or loopback address was found. Every way out goes through shutdown, which releases the
 * wake lock, restores the previous screen and stops the server. The static context and instance
 * link the menu callback, the help link and the config directory to the loaded plugin.
 */
package app.ftpserver;

import app.core.AppLog;

import app.menu2.ItemListener;
import app.menu2.MenuItemDef;

import app.plugin.Plugin;

import app.license.ContentLicense;

import settings.AppSettings;
import app.core2.AppRoot;

import app.track4.TrackStorage;

import app.ui3.AppActions;
import app.ui3.AppController;

import ftp.ConnectionListener;
import ftp.FtpConfig;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class FileSyncFtpPlugin implements Plugin {

    /**
     * Set by load and cleared by unload; the form reads it for the server's root directory and for
     * opening the help page.
     */
    static AppHost appContext;
    /**
     * A separate plugin object created in load; the menu listener starts the server through it.
     */
    static FileSyncFtpPlugin instance;

    @Override
    public String getName() {
        return "FileSyncFtp";
    }


    @Override
    public void load(AppHost context) {
        appContext = context;
        instance = new FileSyncFtpPlugin();
        // In Houtini mode the row's title is the hotspot description, otherwise the network
        // description.
        boolean isInHoutini = AppSettings.instance.isHoutiniMode();
        String title = (isInHoutini ? StringTable.ftpHotspotDesc : StringTable.ftpNetworkDesc);

        appContext.getMenus().getPrimaryTool().addRow(new MenuItemDef(StringTable.pcFtp, "load.svg", new ItemListener() {
            @Override
            public void onAction(Object item) {
                instance.startServer();
            }
        }).setTitle(title), true);

    }

    private void startServer() {
        try {
            // Any exception while building or starting the form is only printed.
            new ServerForm(this).init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void unload(AppHost context) {
        appContext = null;
        instance = null;
    }

    @Override
    public ContentLicense getRequirement() {
        return null;
    }


    static class ServerForm extends Form implements CommandListener {
        /**
         * The shared select command acts as the back command; commandAction tells it apart by
         * identity.
         */
        private final static Command BACK_COMMAND = AppController.cmdSelect;
        private ServerForm self = this;

        private StringItem statusItem;
        private TextField addressField;

        /**
         * Set by shutdown so that a listening callback arriving after the user left shows no
         * network alert.
         */
        private boolean stopped;

        private FileSyncFtpPlugin owner;

        public ServerForm(FileSyncFtpPlugin plugin) {
            super(StringTable.pcFtp);

            setTicker(null);
            addCommand(BACK_COMMAND);

            setCommandListener(this);
            owner = plugin;
        }

        /**
         * Assigned in startFtpServer before start is called; stopFtpServer uses it.
         */
        private ConnectionListener server;

        private void startFtpServer() {
            // The start message stays as ticker until the listening callback clears it.
            setTicker(new Ticker(StringTable.startServer));

            server = new ConnectionListener() {
                @Override
                public void onFileClosed(String filen) {
                    // Matches by substring, so any closed path containing "navlog.txt" closes the
                    // app log.
                    if (filen.indexOf("navlog.txt") >= 0) {
                        System.out.println("closing logfile!");
                        AppLog.close(false);
                    }
                }

                @Override
                public void onError(final Exception ex) {
                    // Server errors are logged on the UI thread.
                    AppController.runOnUi(new Runnable() {
                        public void run() {
                            AppLog.logError("FTP-Server gestoppt!", ex);
                        }
                    });
                }

                @Override
                public void onListening() {
                    try {
                        // The address is looked up on the calling thread before anything is
                        // posted; a failure there is logged by the catch below.
                        final String address = getLocalAddress();
                        AppController.runOnUi(new Runnable() {

                            public void run() {
                                try {
                                    // The UI runnable waits one second before it changes the form;
                                    // an interrupt is ignored.
                                    Thread.sleep(1000);
                                } catch (Exception ex) {
                                }
                                setTicker(null);

                                if (addressField != null) {
                                    addressField.setText("ftp://" + address + ":" + port());
                                }

                                // no usable network address: offer help or stop the server
                                if (address == null || address.equals("127.0.0.1")) {
                                    // Skipped when shutdown already ran, so no alert appears over
                                    // the previous screen.
                                    if (stopped == false) {
                                        AppActions.showAlertForm(StringTable.noValidNetwork, StringTable.noValidNetworkDesc, new Command[]{AppActions.cmdHelp, AppActions.cmdCancel}, new CommandListener() {
                                            @Override
                                            public void commandAction(Command source, Displayable event) {
                                                // Help first shuts the server down, then opens the
                                                // help page; any other command only shuts down.
                                                if (source == AppActions.cmdHelp) {
                                                    try {
                                                        shutdown();
                                                        FileSyncFtpPlugin.appContext.getMidlet()
                                                                .openUrl("https://help.example/wiki/index.php/IPhone/iPad_mit_dem_PC_Verbinden");
                                                    } catch (Exception ex) {
                                                        AppLog.logError("Fehler beim Öffnen der Hilfe!", ex);
                                                    }
                                                } else {
                                                    shutdown();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    } catch (Exception ex) {
                        AppController.runOnUi(new Runnable() {
                            public void run() {
                                AppLog.logError("Finden der ServerIP!", ex);
                            }
                        });
                    }
                }
            };

            // the settings "ftpPort" and "ftpAddress" (the address announced for passive transfers;
            // empty: the network's own) default to the port 1521 and no preference
            FtpConfig config = new FtpConfig(port(), FileSyncFtpPlugin.appContext.getDirectory("app"),
                    AppRoot.getInstance().getPropertyOr("ftpAddress", ""));
            // The config is handed to TrackStorage before the server starts.
            TrackStorage.writeTracksDirectory(config);

            config.infoEnabled = true; // enable log-messages
            config.debugEnabled = true;

            // The listener's callbacks above fire only after this start.
            server.start(config);
        }

        private static int port() {
            // A non-numeric "ftpPort" setting makes parseInt throw NumberFormatException; while
            // starting, init's catch logs it.
            return Integer.parseInt(AppRoot.getInstance().getPropertyOr("ftpPort", "1521"));
        }

        private void stopFtpServer() {
            server.stop();
        }


        /**
         * Clears the ticker, marks the form stopped, releases the wake lock and returns to the
         * controller's current screen before the server is stopped.
         */
        public void shutdown() {
            this.setTicker(null);
            stopped = true;
            AppController.wakeLock.release();
            AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
            stopFtpServer();
        }

        public void init() {
            // ----- Status
            append(statusItem = new StringItem(null, StringTable.ftpDesc));

            // ----- IP-Address
            this.append(addressField = new TextField(null, "-", 100, 0));

            append(new Spacer(10, 10));
            append(StringTable.ftpForegroundHint);

            // The form is shown before the server starts, so the start ticker is visible.
            AppController.getPlatform().setCurrent(this);

            try {
                startFtpServer();
            } catch (Exception ex) {
                AppLog.logError("Start FTP-Server fehlgeschlagen!", ex);
            }
            // Acquired even when the start failed, because the catch above only logs; shutdown
            // releases it.
            AppController.wakeLock.acquire();
        }

        @Override
        public void commandAction(Command source, Displayable event) {
            try {
                // Only the back command is handled; its failures are logged.
                if (source == BACK_COMMAND) {
                    shutdown();
                }
            } catch (Exception ex) {
                AppLog.logError("Stoppen fehgeschlagen!", ex);
            }
        }

    }
}
