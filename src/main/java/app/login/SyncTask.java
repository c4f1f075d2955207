package app.login;

import app.core.AppLog;
import app.core.TextUtils2;
import app.core.UrlEncoder;
import app.io.FileJob;
import app.io.FileList;
import app.io.ResourceResolver;
import app.io.UrlRewriter;
import app.storage.FileHandle;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import shared.onyx.lang.StringTable;

/**
 * Synchronizes local and remote file hierarchy.
 */
public class SyncTask implements Runnable {

    //
    // An instance counter to relate the logs to their task
    //
    private static int instanceCounter;

    //
    // Status rows
    //
    public static final int ROW_LOG = 0;

    public static final int ROW_INFO = 1;

    public static final int ROW_LOCAL = 2;

    public static final int ROW_REMOTE = 3;

    public static final int ROW_UP_TO_DATE = 4;

    public static final int ROW_CHANGED = 7;


    //
    // The plan of this sync run
    //
    private ItemList plan;

    /**
     * Credentials for remote server.
     */
    private Hashtable credentials = new Hashtable();

    /**
     * Set to true if the user cancels the sync. Checked in report().
     */
    private volatile boolean cancelled = false;

    /**
     * Base URL of the server.
     */
    private String localRoot;

    /**
     * Application folder, used as root for local paths.
     */
    private String appName;

    /**
     * Quick-check filter. null if not given.
     */
    private ValueTracker filter;

    /**
     * Last message per status row, to skip duplicates.
     *
     * @see #ROW_LOG
     */
    private String[] statusMessages = new String[8];

    /**
     * Passed to the file list diff.
     */
    private boolean uploadEnabled;

    /**
     * Number of local changes during sync.
     */
    private int changeCount;

    /**
     * Exception that aborted the sync, or null.
     */
    public Exception error;

    //
    // Local path mapping
    //
    private UrlRewriter pathMapping;



    /**
     * Log ID.
     */
    private int syncRunId;

    /**
     * Log sequence.
     */
    private int logSequence;

    /**
     * Whether log output is written.
     */
    private boolean logEnabled;

    /**
     * @param localUrl Base URL of the server
     * @param app The name of the application folder
     * @param username User name for authentication
     * @param password Password for authentication
     * @param plan The sync plan
     */
    public SyncTask(
       String localUrl,
       String app,
       String username,
       String password,
       ItemList plan) {

       this.localRoot = localUrl;
       this.appName = app;
       this.credentials.put("user", username);
       this.credentials.put("password", password);
       this.plan = plan;

    }

    /**
     * Syncs the given folder.
     *
     * @param folder Folder to sync, relative, without trailing slash
     * @param toServer Transfer files to server
     * @param toClient Transfer files to client
     * @param removeLocalOnly Delete local files that are not on the server
     * @throws Exception on any failure
     */
    private void syncFolder(String folder, boolean toServer, boolean toClient, boolean removeLocalOnly) throws Exception {
        log("sync one " + folder + "/" + toServer + "/" + toClient + "/" + removeLocalOnly);

        // Remote file list
        FileList remote = getRemoteList(folder, -1);

        // Local file list
        FileList local = getLocalList(folder, -1);

        //
        // PUSH
        //
        FileList toServer2 = FileList.diff(false,
           uploadEnabled,
           local,
           remote);

        //
        // PULL
        //
        FileList toClient2 = FileList.diff(false,
           uploadEnabled,
           remote,
           local);

        // Removing local-only files together with uploads would delete files the same pass pushes,
        // so this combination is rejected; it fails only after both lists have been fetched.
        if (removeLocalOnly && toServer) {

            throw new Exception(
               "Local only files must not be used with toServer!");
        }

        // Stays true if nothing was done
        boolean nothingDone = true;

        // Remote deletions
        if (toServer) {

            // First pass over push entries: excluded entries stand for deletions and run before
            // any uploads.
            int toServerSize = toServer2.size();

            log("[toServer " + toServerSize + "]");

            for (int i = 0; i < toServerSize; i++) {

                FileList.Entry entry = toServer2.entryAt(i);

                if (entry.isExcluded()) {

                    FileList.Entry remoteEntry =
                       remote.lookup(entry.getDisplayName());

                    if (remoteEntry != null) {

                        // The remote copy is renamed only if it is unchanged against the local
                        // record, so a remote edit is never discarded.
                        if (remoteEntry.compareChange(entry, false) == 0) {

                            String localUrl =
                               FileJob.joinPath(folder, remoteEntry.path);

                            String deleteUrl = entry.toArgument(false);

                            report(ROW_LOG,
                               formatStatus(
                                  StringTable.deleteRemote,
                                  entry.getDisplayName()),
                               entry);

                            // The remote file gets the file name of the entry's argument form
                            // rather than being deleted outright.
                            renameRemote(localUrl, FileJob.fileName(deleteUrl));

                            remoteEntry.markExcluded();

                            nothingDone = false;
                        }
                    }

                    // The recycle-bin hook runs for every excluded entry, even when no remote
                    // match was found.
                    moveToRecycleBin(entry.url);
                }
            }
        }

        // Local deletions
        if (toClient) {

            int toClientSize = toClient2.size();

            log("[toClient " + toClientSize + "]");

            for (int i = 0; i < toClientSize; i++) {

                FileList.Entry entry = toClient2.entryAt(i);

                if (entry.isExcluded()) {

                    FileList.Entry localEntry =
                       local.lookup(entry.getDisplayName());

                    if (localEntry != null) {

                        if (localEntry.compareChange(entry, false) == 0) {

                            // The return value is unused.
                            localEntry.toArgument(false);

                            report(ROW_LOG,
                               formatStatus(StringTable.deleteAction, entry.path),
                               entry);

                            // Local deletions count as changes; uploads do not, since they leave
                            // local files untouched.
                            changeCount++;

                            moveToRecycleBin(localEntry.url);
                            FileJob.delete(localEntry.url);

                            localEntry.markExcluded();

                            nothingDone = false;
                        }
                    }
                }
            }
        }

        // Uploads
        if (toServer) {

            int toServerSize = toServer2.size();

            log("[toServer2 " + toServerSize + "]");

            for (int i = 0; i < toServerSize; i++) {

                FileList.Entry entry = toServer2.entryAt(i);

                if (! entry.isExcluded()) {

                    report(ROW_LOG, formatStatus(StringTable.sendAction, entry.path), entry);

                    uploadFile(FileJob.joinPath(folder, entry.path),
                       FileJob.joinPath(folder, entry.getMatchPath()),
                       entry.modified);

                    onStatus(ROW_LOCAL, "");

                    nothingDone = false;
                }
            }
        }

        // Delete local only files
        if (removeLocalOnly) {
            int toServerSize = toServer2.size();

            log("[removeLocalOnly " + toServerSize + "]");

            // Any local-only entry counts as work done, even if the file no longer exists.
            if (toServerSize > 0) {
                nothingDone = false;
            }

            for (int i = 0; i < toServerSize; i++) {
                FileList.Entry entry = toServer2.entryAt(i);

                report(ROW_LOG, formatStatus(StringTable.deleteAction, entry.path), entry);

                changeCount++;

                // Backslashes are normalized so existence checks and deletion work on one path
                // form.
                String fileUrl = entry.url.replace('\\', '/');

                if (FileJob.existsSimple(fileUrl)) {

                    moveToRecycleBin(fileUrl);
                    FileJob.delete(fileUrl);
                }

                onStatus(ROW_LOCAL, "");
            }
        }

        // Downloads
        if (toClient) {
            // Downloads run after deletions so a file marked excluded above is not fetched again.
            for (int i = 0, le = toClient2.size(); i < le; i++) {
                FileList.Entry entry = toClient2.entryAt(i);

                if (! entry.isExcluded()) {

                    report(ROW_LOG, formatStatus(StringTable.fetch, entry.path), entry);

                    changeCount++;

                    downloadFile(entry,
                       FileJob.joinPath("" + folder + "/", entry.path),
                       FileJob.joinPath("" + folder + "/", entry.getMatchPath()));

                    onStatus(ROW_LOCAL, "");

                    nothingDone = false;
                }
            }
        }

        // ROW_CHANGED signals that this folder changed something; ROW_LOCAL with an empty text
        // otherwise.
        if (nothingDone) {
            report(ROW_LOG, formatStatus(folder, StringTable.allUpToDate), null);

            onStatus(ROW_LOCAL, "");
        }
        else {
            onStatus(ROW_CHANGED, "");
        }
    }

    /**
     * Writes a log line if logging is enabled.
     */
    private void log(String message) {

        if (! logEnabled) return;
        // logSequence increases only when logging is on, numbering lines within one run, e.g.
        // "SYNC(3-0)", "SYNC(3-1)".
        AppLog.writeLog("SYNC(" + syncRunId + "-" + logSequence++ + "): " + message);
    }

    /**
     * Formats a status line.
     */
    private static String formatStatus(String left, String right) {

    	String fmt = left + ": " + right;
        return fmt;
    }

    private static String urlEncode(String s) throws UnsupportedEncodingException
    {
      StringBuffer out = new StringBuffer();

      // Strings are encoded as UTF-8 before escaping, as UrlEncoder encodes the rename's names.
      for(byte c : s.getBytes("UTF-8"))
      {
        if('0' <= c && c <= '9')
           out.append((char) c);

        else if('A' <= c && c <= 'Z')
          out.append((char) c);

        else if('a' <= c && c <= 'z')
          out.append((char) c);

        else if(c == '_' || c == '-' || c == '/' || c == '.')
          out.append((char) c);

        else out.append("%" + TextUtils2.byteToHex(c));
      }

      return out.toString();
    }

    private String getBaseUrl() {

    	return localRoot;
    }

    /**
     * Checks whether a relative path contains a ".." segment.
     */
    private static boolean hasParentSegment(String path) {

        String p = path.replace('\\', '/');
        int start = 0;
        // Checks each segment including the last, e.g. "a/../b" and "a\\.." both return true,
        // "a..b" returns false.
        while (start <= p.length()) {
            int end = p.indexOf('/', start);
            if (end < 0) end = p.length();
            if (p.substring(start, end).equals("..")) return true;
            start = end + 1;
        }
        return false;
    }

    /**
     * Downloads a remote file to its local path.
     *
     * @param entry File list entry, used for the modification time; may be null
     * @param url Remote path
     * @param matchRecord Local path; if null, the remote path is used
     * @throws Exception on any failure
     */
    private void downloadFile(final FileList.Entry entry, String url, String matchRecord) throws Exception {

        String local = matchRecord != null ? matchRecord : url;

        // Both the remote and the local path are checked, so a server-supplied name cannot climb
        // out of the local root.
        if (hasParentSegment(url) || hasParentSegment(local)) {

            throw new Exception("Invalid path '" + local + "'");
        }

        String actualUrl = getBaseUrl() + "/synchronize?op=getfile&file=" + urlEncode(url);

        final HttpClient loader = new HttpClient(actualUrl, credentials);

        String destLocalName = resolveLocalPath(local);

        // An existing file is handed to the recycle-bin hook before being overwritten.
        if (FileJob.existsSimple(destLocalName)) {

            moveToRecycleBin(destLocalName);
        }

        String sourceDir = FileJob.parentPath(destLocalName);

        // A parent of length 1, such as "/", is skipped.
        if (sourceDir != null && sourceDir.length() > 1) {

            FileJob.createDirectories(sourceDir);
        }

        try {

            // Download the file
            //
            new FileJob(destLocalName, 3) {

                @Override
                protected void processStreams(InputStream in, OutputStream out, Object forSource) {

                    loader.postTo("", out);
                }

                @Override
                protected void beforeClose(FileHandle target) {

                    // Copy the modification time
                    if (entry != null) {

                        // Zero or negative times are not applied, leaving the file's write time.
                        if (entry.modified > 0) {

                            target.setLastModified(entry.modified);
                        }
                    }
                }
            }.execute();
        }
        catch (Exception e) {

            throw new Exception("FileIo failed '" + destLocalName + "' " +
               e.getMessage(), e);
        }
    }

    /**
     * Check response from server for starting with "OK;".
     *
     * @param response
     *            Response from server
     * @throws Exception
     *             if not starting with "OK;"
     */
    private void checkOkResponse(String response) throws Exception {

        if (!response.startsWith("OK;")) {

            // Split into at most three parts, e.g. "ERROR;404;not found" becomes "404,not found".
            String seg[] = TextUtils2.split(response, ';', 3);
            if (seg.length == 3 && seg[0].equals("ERROR")) {

                throw new Exception(seg[1] + "," + seg[2]);
            }
            else {

                throw new Exception("Unexpected Response: \"" + response + "\"!");
            }
        }
    }

    /**
     * Check response from server for starting with "ERROR;".
     *
     * @param response
     *            Response from server
     * @return The response
     * @throws Exception
     *             if starting with "ERROR;"
     */
    private String checkResponse(String response) throws Exception {

        // Any reply not starting with "ERROR;" is returned unchanged, including an empty one.
        if (!response.startsWith("ERROR;")) {

        	return response;
        }
        else {

            String seg[] = TextUtils2.split(response, ';', 3);
            if (seg.length == 3 && seg[0].equals("ERROR")) {

                throw new Exception(seg[1] + "," + seg[2]);
            }
            else {

                throw new Exception("Unexpected Response: \"" + response + "\"!");
            }
        }
    }

    /**
     * Uploads a local file.
     *
     * @param localFile
     *            Path of local file
     * @param remoteFile
     *            Path on the server; if null, the local path is used
     * @param lastmodified
     *            Modification time, sent if greater than 0
     * @throws Exception on any failure
     */
    private void uploadFile(String localFile, String remoteFile, long lastmodified) throws Exception {

        String nameOnServer = remoteFile != null ? remoteFile : localFile;

        // The time is sent only when positive so the server can keep its own otherwise.
        String subst = lastmodified > 0 ? "&lastmodified=" + lastmodified : "";

        String url = getBaseUrl() + "/synchronize?op=putfile&file=" +
                         urlEncode(nameOnServer) + subst;
        final HttpClient loader = new HttpClient(url, credentials);

        // Response of server
        final String response[] = new String[1];

        // Upload the file
        new FileJob(resolveLocalPath(localFile)) {

            @Override
            protected void processStreams(InputStream in, OutputStream out, Object forSource) {

                // The cast to int limits the declared upload size to 2^31-1 bytes.
                response[0] = loader.postStream(in, (int) getTargetSize());
            }
        }.execute();

        // Check response of server
        checkOkResponse(response[0]);
    }

    /**
     * Sets the quick-check filter.
     *
     * @param filter The filter, may be null
     */
    public SyncTask setFilter(ValueTracker filter) {

        this.filter = filter;

        return this;
    }

    /**
     * @param logging If <code>true</code>, log output is written
     */
    public SyncTask setLogging(boolean logging) {

        this.logEnabled = logging;

        return this;
    }

    public void setUploadEnabled(boolean uploadEnabled) {

        this.uploadEnabled = uploadEnabled;
    }

    public void runPlan(ItemList activePlan) throws Exception {

        syncRunId = instanceCounter++;
        logSequence = 0;

        log("*** Start mode(" + activePlan + ")" + (filter != null ? " quick-check-possible" : "") + " ***");

        error = null;

        cancelled = false;

        // The folders are synced only without a filter or when the server token differs from the
        // stored one.
        if (filter == null || filter.isChanged(activePlan, getModifiedToken())) {

            SyncScope[] plan = activePlan.toArray();

            for (int i = 0; i < plan.length; i++) {

                SyncScope option = plan[i];

                syncFolder(option.getFolder(),
                   option.getServerEnabled(),
                   option.getClientEnabled(),
                   option.removesLocalFiles());

                // ROW_REMOTE is exempt from the cancel check in report, so the end of a folder is
                // always delivered.
                report(ROW_REMOTE, option.getFolder(), null);
            }

            if (filter != null) {
                // The token is fetched again after the run and stored, so changes made by this run
                // do not trigger the next quick check.
                filter.setValue(getModifiedToken());
            }

        }
        else {

            // Nothing changed since the last sync
            report(ROW_UP_TO_DATE, formatStatus(StringTable.quickCheck, StringTable.allUpToDate), null);
        }
    }

    public void cancel() {

        cancelled = true;
    }

    protected String resolveLocalPath(String remotePath) {

        String toLocal =
           ResourceResolver.resolve(pathMapping,
              remotePath);

        if (toLocal != null) {

            // The host's mapping (AppHost.rewrite) strips the application folder, so a path it
            // leaves relative is resolved under that folder.
            if (! toLocal.startsWith("file:") && ! toLocal.startsWith("/")) {

                return FileJob.joinPath(getRemoteRoot(), toLocal);
            }
            return toLocal;
        }
        // Without a mapping the path is resolved under the application folder, e.g. "tracks" gives
        // "<app>/tracks".
        return FileJob.joinPath(getRemoteRoot(), remotePath);
    }

    protected String getRemoteRoot() {

        return appName;
    }

    /**
     * Lists the local files of a folder. The folder is created if missing.
     *
     * @param folder
     *            Relative folder
     * @param maxDepth
     *            Sublevels to go, -1 for all
     * @return Local file list
     * @throws Exception on any failure
     */
    public FileList getLocalList(String folder, int maxDepth) throws Exception {

        String localPath = resolveLocalPath(folder);

        FileJob.createDirectories(localPath);

        return new FileList(maxDepth, new String[]{ localPath });
    }

    /**
     * Receives the list of files from the server.
     *
     * @param folder
     *            Remote folder to be listed
     * @param maxDepth
     *            Number of sub levels to be listed
     * @return Remote file list
     * @throws Exception on any failure
     */
    public FileList getRemoteList(String folder, int maxDepth) throws Exception {

        String call =
           getBaseUrl() + "/synchronize?op=getfilelist&folder=" +
           urlEncode(folder) + "&maxdepth=" + maxDepth;

        HttpClient loader = new HttpClient(call, credentials);

        String response = loader.post("");

        // Check for errors
        //
        if (response.startsWith("ERROR;")) {

            // The six characters skipped are "ERROR;"; only the text up to the next ';' is
            // reported.
            String seg[] = TextUtils2.splitOnce(response.substring(6), ';');

            throw new Exception("Fehler von Remote: \"" + seg[0] + "\"");
        }
        else {

            FileList list = FileList.fromString(response);

            // Excluded matches are dropped from the remote list before diffing.
            list = list.withoutExcludedMatches();

            return list;
        }
    }

    public int getChangeCount() {

        return changeCount;
    }

    public String getModifiedToken() throws Exception {

        String url = getBaseUrl() + "/synchronize?op=getmodifiedtoken";
        HttpClient loader = new HttpClient(url, credentials);
        return checkResponse(loader.post(""));
    }

    /**
     * Called before delete operations.
     */
    protected void moveToRecycleBin(String localUrl) {

        System.out.println("RecycleBin: " + localUrl);
    }

    /**
     * Called after a successful run; to be overridden.
     */
    protected void onFinished() {

        // The base version throws, so every instance must override onFinished; run then treats the
        // exception as a failure.
        throw new NullPointerException();
    }

    @Override
    public void run() {

        try {

            runPlan(plan);

            onFinished();
        }
        catch (Exception e) {

            AppLog.logErrorTrace(e.getMessage(), e);

            error = e;

            try {

                // ROW_REMOTE is reported first because listeners use it as the end-of-run signal
                // even on error.
                report(ROW_REMOTE, "", null);

                report(ROW_LOG, e.getMessage(), null);
            }
            catch (Exception ex) {

                AppLog.logErrorTrace(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Receives status updates; to be overridden.
     */
    protected void onStatus(int row, String msg) {

        throw new NullPointerException();
    }

    protected void report(int row, String msg, FileList.Entry fl) throws Exception {

        log("" + row + ": " + msg + (fl != null ? " - " + fl : ""));

        // Cancellation is checked on each report except ROW_REMOTE, making report the cancel point
        // of the whole run.
        if (row != ROW_REMOTE && cancelled)

            throw new Exception("Abgebrochen!");

        String ritem = statusMessages[row];

        // Skip a repeated message on the same row
        if (ritem == msg) return;

        if (ritem != null) if (ritem.equals(msg)) return;

        onStatus(row, msg);

        // The row must be below 8, the size of statusMessages; ROW_CHANGED (7) is the highest
        // used.
        statusMessages[row] = msg;
    }

    public void renameRemote(String sOldRemoteName, String sNewRemoteFileName) throws Exception {

        log("rename remote '" + sOldRemoteName + "' to '" + sNewRemoteFileName + "'");

        String call = getBaseUrl() + "/synchronize?op=renamefile&file=" +
                        UrlEncoder.encode(sOldRemoteName) +
                        "&newfilename=" + UrlEncoder.encode(sNewRemoteFileName);

        HttpClient loader = new HttpClient(call, credentials);
        checkOkResponse(loader.post(""));
    }

    /**
     * Sets the mapping from remote paths to local paths.
     */
    public SyncTask setPathMapping(UrlRewriter scope) {

        this.pathMapping = scope;

        return this;
    }
}
