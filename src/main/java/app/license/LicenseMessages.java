/*
 * Keeps license messages in licensemessages.txt under the app directory. storeMessage appends one
 * line prefixed with MESSAGE( and a timestamp, and readMessages turns the file into HTML-style
 * text with the newest message first. Failures in either method are logged and never thrown.
 */
package app.license;

import app.core.AppLog;
import app.io.FileJob;
import fendelor.apps.common.AppContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import app.core.DateUtil;

/**
 * Nachrichten zur Lizensierung.
 * Diese werden in einem extra File vorgehalten.
 */
public class LicenseMessages {
    public static String readMessages() {
        try {
            String fileName = messagesPath();
            if (!FileJob.isExisting(fileName)) {
                return "Keine Nachrichten vorhanden.";
            }

            Vector<String> lines = FileJob.readLastLines(fileName, -1);
            int size = lines.size();
            StringBuffer result  = new StringBuffer();
            StringBuffer curLine = new StringBuffer();
            // Walking backwards, each line is prepended to the current block until that block's
            // MESSAGE( header is reached, so a message keeps its continuation lines in order. For
            // example, the lines MESSAGE(a), x, MESSAGE(b) yield block b, then block a with x.
            // Lines above the first header are dropped.
            for (int i = size - 1; i >= 0; i--) {
                String curLineText = lines.elementAt(i);
                curLine.insert(0, curLineText + "<br>\n");
                if (curLineText.startsWith("MESSAGE(")) {
                    result.append(curLine.toString());
                    result.append("<br>\n");
                    curLine = new StringBuffer();
                }
            }

            return result.toString();
        } catch (Exception e) {
            AppLog.logErrorTrace("Fehler beim lesen der Lizenz Lizenz-Nachrichten", e);
            return "Fehler beim lesen der Lizenz Lizenz-Nachrichten \"" + e.getMessage() + "\"";
        }
    }

    private static String messagesPath() {
        return FileJob.joinPath(AppContext.getApplication().getDirectory("app"), "licensemessages.txt");
    }

    public static void storeMessage(final String message) {
        try {
            String fileName = messagesPath();
            new FileJob(fileName, 515) {
                @Override
                protected void processStreams(InputStream is, OutputStream os, Object usrData) {
                    PrintStream ps = new PrintStream(os);
                    // The MESSAGE( prefix is what readMessages splits on; line breaks inside
                    // message become continuation lines of this entry.
                    ps.println("MESSAGE(" + DateUtil.formatDateTimeDotted(new Date()) + ") - " + message);
                    ps.flush();
                }
            }.execute();
        } catch (Exception e) {
            AppLog.logErrorTrace("storeMessage failed! \"" + message + "\"", e);
        }
    }
}
