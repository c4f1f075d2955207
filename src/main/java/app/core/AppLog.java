/*
 * Sends application log lines to the platform log and to a log file, and shows error and notice
 * messages in a dialog. Until setLogFile runs, writeLog prints to System.out as well as the
 * platform log, while appendPending holds lines in memory until a file is named. The file stream
 * is opened lazily on the first write after setLogFile or close cleared it, under a lock so that
 * concurrent writers open it only once. A file that is over a size limit when opened is rotated to
 * a backup name. A separate NMEA stream is opened and closed only through setNmeaLogFile, and
 * buildReport and sendSupportMail gather the log tail and state files into a support message.
 */
package app.core;

import app.bootstrap.AppBootstrap;
import app.bluetooth2.Connector;
import app.io.FileJob;
import settings.AppSettings;
import app.service2.MessageSender;
import app.storage.FileHandle;
import app.ui2.AlertPresenter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.Command;

public class AppLog {
    /**
     * Starts as System.out, so lines written before setLogFile go to the console; close never
     * closes System.out, and a null value makes the next writeLog open the log file.
     */
    public static PrintStream out = System.out;

    /**
     * Gates only the dialogs; the log lines are written whether or not this is set.
     */
    private static boolean enabled = true;
    /**
     * Threshold for logInfo: a message is written only when its level is at most this value.
     */
    private static int logLevel = 31;
    private static String logFileName;
    private static FileHandle logStream = null;
    private static FileHandle nmeaStream = null;
    private static PrintStream nmeaOut = null;
    private static Object lock = new Object();
    /**
     * Names looked up in the log file's directory and attached to the support mail when they exist
     * there.
     */
    private static String[] attachmentFiles = {"nmea.txt", "app.state",};
    /**
     * Lines collected by appendPending while no log file name is set; setLogFile writes them out
     * in one call and clears this.
     */
    static StringBuffer pending;

    /**
     * Closing sets out to null, so the next writeLog reopens the file; passing true also closes
     * the NMEA stream and forgets the log file name.
     */
    public static void close(boolean isShuttingDown) {
        if (out != null && out != System.out) {
            out.close();
            out = null;
        }
        if (logStream != null) {
            try {
                logStream.close();
            } catch (Exception ex) {
            }
        }

        if (isShuttingDown) {
            AppLog.setNmeaLogFile(null);
            AppLog.setLogFile(null);
        }
    }

    private static String backupName(String filename) {
        // Cuts at the first dot: log.txt becomes log.bak, a.b.txt becomes a.bak, and a name with
        // no dot, or with the dot first, just gets .bak appended.
        int extPos = filename.indexOf('.');

        String bkName;
        if (extPos > 0) {
            bkName = filename.substring(0, extPos) + ".bak";
        } else {
            bkName = filename + ".bak";
        }
        return bkName;
    }

    /**
     * Opens the named file, creating it if absent; a file over the size limit becomes the backup,
     * replacing any older backup, and a new empty file is opened under the original name.
     */
    private static FileHandle openLogFile(String name) {
        FileHandle file = (FileHandle) Connector.open(name, 3);

        if (!file.exists()) {
            file.createFile();
        } else {
            // auto rotate file if maximum size is reached
            long fileLength = file.getLength();
            // The limit is 2000 * 2048 = 4,096,000 in the units getLength reports.
            if ((fileLength) > (2000 * 2048)) {
                // name for backup file
                String bkName = backupName(name);

                // rotate file to another name (and delete old file names of
                // previous rotation)
                FileHandle file2 = (FileHandle) Connector.open(bkName, 3);
                try {
                    if (file2.exists()) {
                        file2.delete();
                    }
                    file2.close();
                    file.rename(backupName(file.getName()));
                    file.close();

                    // previously closed name of old logfile.. upon which we are
                    // continuing to write.. re-open in new location.
                    file = (FileHandle) Connector.open(name, 3);
                    if (!file.exists()) {
                        file.createFile();
                    }
                } catch (Exception ex) {
                    // keep using the large file
                }
            }
        }
        return file;
    }

    /**
     * Build an error report from the given messages and the last lines of the
     * log file.
     */
    public static String buildReport(String licenseMessages, String epInfo, String navbarInfo) {
        String nl = "\n";
        // HTML mail needs explicit <br> breaks in addition to the newlines.
        if (AppSettings.instance.isHtmlMail()) {
            nl = "<br>\n";
        }

        // append license related messages
        StringBuffer sb = new StringBuffer();
        sb.append("------------- Lizenz Nachrichten -------------").append(nl);
        sb.append(licenseMessages).append(nl);

        // append debug info
        sb.append("------------- Fehler Informationen -------------").append(nl);
        sb.append(epInfo);

        // append navbar info
        try {
            String navInfo = navbarInfo;
            sb.append(navInfo);
        } catch (Exception e) {
            sb.append("getNavbrInfoString(..) failed! " + e);
        }

        // append the last lines of the log file
        try {
            // Closing first means the lines written so far are flushed before the last 200 lines
            // are read back; the next writeLog reopens the stream.
            AppLog.close(false);
            Vector log = FileJob.readLastLines(logFileName, 200);
            for (int i = 0, size = log.size(); i < size; i++) {
                sb.append(log.elementAt(i)).append(nl);
            }
        } catch (Exception e) {
            sb.append(e.toString());
        }
        return sb.toString();
    }

    public static boolean isNmeaLogOpen() {
        return nmeaOut != null;
    }

    public static void logNotice(String msg) {
        // log error message
        logErrorLine(msg);
        // The message was written to the log above; only the dialog depends on enabled.
        if (enabled) {
            // strip the "(class xyz.." junk from an Exception
            int sIdx = msg.indexOf("(class");
            if (sIdx > 0) {
                int endIdx = msg.indexOf(")", sIdx);
                if (endIdx >= 0) {
                    msg = msg.substring(0, sIdx - 1) + msg.substring(endIdx + 1);
                }
            }

            showDialog("Hinweis", msg);
        }
    }

    public static void logError(final String msg, final Throwable thr) {
        logErrorAndShow(msg, thr, true);
    }

    public static void logErrorAndShow(String msg, Throwable thr, boolean show) {
        // The log gets the stack trace; the dialog gets only the throwable's message, in
        // parentheses, when it is not blank.
        logErrorTrace(msg, thr);
        if (enabled) {
            String details = "";
            if (thr != null) {
                String s = thr.getMessage();
                if (s != null && s.trim().length() > 0) {
                    details = "\n\n(" + s + ")";
                }
            }
            showDialog("Fehler", msg + details);
        }
    }

    /**
     * Log message formated with the fillTemplate method.
     */
    public static void logFormattedError(String fmt, String[] vals, Throwable cause) {
        logError(TextUtils2.fillTemplate(fmt, vals), cause);
    }

    public static void logException(Throwable ex) {
        if (ex == null) {
            return;
        }
        String s = ex.getMessage();
        // Throwables without a message are reported by class name.
        if (s == null) {
            s = ex.getClass().getName();
        }
        logErrorAndShow(s, ex, true);
    }

    public static void logErrorLine(String msg) {
        PlatformContext gc = AppBootstrap.getHandler();
        // Nothing is written until AppBootstrap has a handler, because its locale is part of each
        // line prefix.
        if (gc != null) {
            AppLog.writeLog("ERROR(" + gc.getLocale() + ") " + DateUtil.formatDateTimeDotted(new Date()) + " " + msg);
        }
    }

    public static void logErrorTrace(String msg, Throwable thr) {
        String trace = "";
        if (thr != null) {
            trace = "\n(" + thr.toString() + ": " + thr.getMessage() + ") " + AppSettings.instance.getStackTrace(thr);
        }
        PlatformContext gc = AppBootstrap.getHandler();
        if (gc != null) {
            AppLog.writeLog("ERROR(" + gc.getLocale() + ") " + DateUtil.formatDateTimeDotted(new Date()) + " " + msg + trace);
        }
    }

    public static void logInfo(String msg, int level) {
        // Example: with logLevel 31, a level 31 message is written and a level 32 message is
        // dropped.
        if (logLevel < level) {
            return;
        }

        PlatformContext gc = AppBootstrap.getHandler();
        if (gc != null) {
            AppLog.writeLog("INFO(" + gc.getLocale() + ", " + level + ") " + DateUtil.formatDateTimeDotted(new Date()) + " " + msg);
        }
    }

    public static void writeNmea(String buf) {
        // No-op while no NMEA file is open; each line is flushed at once.
        if (nmeaOut != null) {
            nmeaOut.println(buf);
            nmeaOut.flush();
        }
    }

    /**
     * Write given content to the platform log and the log file.
     */
    public static void writeLog(String comment) {
        try {
            // Every line goes to the platform log first, then to out, which is opened from the log
            // file when it is null.
            AppSettings.instance.log(comment);
            if (out == null) {
                openLogStream();
            }

            if (out != null) {
                out.println(comment);
                out.flush();
            }

            // A failed print leaves checkError true; closing and reopening lets later lines reach
            // the file again, and any exception is swallowed so logging never fails the caller.
            if (out != null && out.checkError()) {
                AppLog.close(false);
                openLogStream();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Write comment to the log file, or buffer it in memory while no log file
     * is set.
     * 
     * @param comment the line to log
     */
    public static void appendPending(String comment) {
        // While no file is named, lines are only buffered, not sent to the platform log or the
        // console.
        if (AppLog.logFileName == null) {
            if (AppLog.pending == null) {
                AppLog.pending = new StringBuffer();
            }
            AppLog.pending.append(comment).append("\n");
        } else {
            AppLog.writeLog(comment);
        }
    }

    private static void openLogStream() {
        // Returns at once while out is set, including when it is still System.out, or while no
        // file name is known.
        if (out != null) {
            return;
        }

        if (logFileName == null) {
            return;
        }

        // prevent multiple threads to reach here
        synchronized (lock) {
            // check again inside the lock
            if (out != null) {
                return;
            }

            // cache reference to logFileName (may be changed at any time)
            String logFileName = AppLog.logFileName;

            // open logFile, append to end
            try {
                FileHandle file = openLogFile(logFileName);
                logStream = file;
                // Appending at the current length keeps the existing content.
                AppLog.setOutputStream(file.openAppendStream(file.getLength()));
            } catch (Exception ex) {
                // On failure out stays null, so each later writeLog tries to open the file again.
                AppLog.showDialog("ERROR", "setLogFile: " + ex + "(" + logFileName + ") bitte die SD-Card entfernen und wieder akivieren und die App restarten.");
            }
        }
    }

    public static void sendSupportMail(String licenseMessages, String epInfo, String navbarInfo) {
        // A one-element array carries the report from onInit to onComplete, since the anonymous
        // task can only capture final locals.
        final String[] report = new String[1];
        final ObjectList<String> fileNames = new ObjectList<String>();
        TaskExecutor.runDefault(new Task() {
            @Override
            public void onInit() {
                // The report and the attachment list are built in onInit and used in onComplete;
                // attachments are searched for only when a log file name is set.
                report[0] = buildReport(licenseMessages, epInfo, navbarInfo) + "\n" + AppBootstrap.getHandler().getPreferences().toString();

                if (logFileName != null) {
                    String dirname = FileJob.parentPath(logFileName);
                    for (String fileName : attachmentFiles) {
                        fileName = FileJob.joinPath(dirname, fileName);
                        if (FileJob.isExisting(fileName)) {
                            fileNames.append(fileName);
                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                // error holds the task's failure; on success the mail is sent only when a network
                // sender exists.
                if (error == null) {
                    String[] attachments = fileNames.toArray(new String[fileNames.size()]);
                    MessageSender net = AppBootstrap.getHandler().getNetwork();
                    if (net != null) {
                        String[] recipients = {"support@trailmap.example"};
                        net.send(null, null, recipients, AppBootstrap.getHandler().getAppTitle() + " - TrailMap Fehlerinformation", report[0], attachments);
                    }
                } else {
                    logError("Fehler beim versenden!", error);
                }
            }
        });
    }

    /**
     * Passing null just closes the stream and stops file logging; with a name, any buffered
     * pending lines are written at once, which opens the new file.
     */
    public static void setLogFile(String logFileName) {
        // remember logFileName
        AppLog.logFileName = logFileName;
        // Closes the current stream; the next write opens the new file.
        AppLog.close(false);
        // Clears out even when it was System.out, which close leaves in place, so the next write
        // opens the file instead of the console.
        out = null;

        // delayed write to file
        if (AppLog.pending != null) {
            AppLog.writeLog(pending.toString());
            AppLog.pending = null;
        }
    }

    public static void setOutputStream(OutputStream os) {
        out = new PrintStream(os);
    }

    /**
     * Closes any open NMEA print stream and its file first, and passing null stops there. On
     * failure a dialog is shown and nmeaOut stays null, so writeNmea skips lines.
     */
    public static void setNmeaLogFile(String logFileName) {
        try {
            if (nmeaOut != null) {
                try {
                    nmeaOut.close();
                } catch (Exception e) {

                }
                nmeaOut = null;
            }
            if (nmeaStream != null) {
                try {
                    nmeaStream.close();
                } catch (Exception e) {

                }
                nmeaStream = null;
            }

            if (logFileName != null) {
                FileHandle file = openLogFile(logFileName);
                nmeaStream = file;
                nmeaOut = new PrintStream(file.openAppendStream(file.getLength()));
            }
        } catch (Exception ex) {
            AppLog.showDialog("ERROR", "setNmeaLogFile failed: " + ex + "(" + logFileName + ")");
        }
    }

    private static void showDialog(String title, String message) {
        // Every dialog offers a single Ok command.
        Command okButton = new Command("Ok", 0, 0);
        AlertPresenter.getInstance().startPurchase(title, message, null, new Command[] { okButton }, null);
    }
}
