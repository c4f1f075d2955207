/*
 * Runs one FTP control connection: processCommand reads each command name and either answers it
 * directly or hands it to a private helper, and every path ends in at least one reply written
 * through the ReplyWriter. The session keeps state between commands: the user name and login flag,
 * the source path saved by RNFR for the next RNTO, and the marker saved by REST for the next
 * command only. LIST, NLST, RETR, STOR and APPE need a data connection prepared by PASV or PORT.
 * Each of them writes 150, opens the data socket, transfers, closes the socket, then writes 226 or
 * an error code.
 */
package ftp;

import app.bluetooth2.Connector;
import app.bluetooth2.SocketConnection;
import app.storage.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Handles the commands of one FTP client connection. The files are served from the file view of
 * the session (getContext()); every transfer goes over the data connection set up by PASV or PORT
 * and closes it when done.
 */
public class FtpCommandHandler extends FtpSession {


    /**
     * Told about each file the session has closed after a transfer.
     */
    public interface Callback {
        /**
         * Gets the physical path after RETR, STOR or APPE, whether the copy succeeded or failed.
         * It is not called when the file was refused or the data socket could not be opened.
         */
        void onFileClosed(String fileName);
    }


    /**
     * Null means no one is told; the transfer methods check it in their finally blocks.
     */
    private Callback callback = null;
    /**
     * Set by USER and needed before PASS is accepted; it stays set after a later USER replaces it.
     */
    private String user = null;
    /**
     * Gates every command except USER, PASS, QUIT, SYST, NOOP and HELP.
     */
    private boolean loggedIn = false;
    /**
     * Physical path saved by the last RNFR. It is cleared by the next RNTO or by a failed RNFR,
     * and kept across other commands.
     */
    private String renameFrom = null;
    /**
     * Marker from REST. processCommand reads it and resets it to 0 for every command that passes
     * the login check, so it reaches only the command right after REST.
     */
    private long restartOffset = 0;


    public FtpCommandHandler(FtpConfig config, SocketConnection socket) {
        super(config, socket);
    }


    /**
     * Can be replaced or cleared at any time; each transfer reads it only when it finishes.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * Dispatches on the upper-level command name. Commands that name a file are checked for a
     * missing argument first (501), and names not listed here get 502.
     */
    @Override
    protected void processCommand(String command, FtpRequest request, ReplyWriter writer) throws Exception {
        // Without a login only the commands that open or end a session are answered.
        if (!loggedIn && !command.equals("USER") && !command.equals("PASS") && !command.equals("QUIT")
                && !command.equals("SYST") && !command.equals("NOOP") && !command.equals("HELP")) {
            // Returns before the restart marker is read, so a refused command leaves any marker in
            // place.
            writer.write(replies.getReply(530, request, null));
            return;
        }
        // A restart marker only holds for the command right after REST.
        long offset = restartOffset;
        // The marker is cleared before dispatch, so REST followed by PWD and then RETR sends from
        // the start. REST itself stores a new marker in restart().
        restartOffset = 0;
        if (command.equals("USER")) {
            user = request.getArgument();
            // A new USER logs the session out until PASS. PASS only checks that USER came first;
            // the password text is not compared here.
            loggedIn = false;
            writer.write(replies.getReply(331, request, null));
        }
        else if (command.equals("PASS")) {
            if (user == null) {
                writer.write(replies.getReply(503, request, null));
            }
            else {
                loggedIn = true;
                writer.write(replies.getReply(230, request, null));
            }
        }
        else if (command.equals("QUIT")) {
            writer.write(replies.getReply(221, request, null));
            // Set after the 221 reply is written, so the client still gets the goodbye before the
            // session ends.
            finished = true;
        }
        else if (command.equals("NOOP")) {
            writer.write(replies.getReply(200, request, null));
        }
        else if (command.equals("SYST")) {
            writer.write(replies.getReply(215, request, null));
        }
        else if (command.equals("HELP")) {
            // "HELP CWD" answers with the syntax of CWD, a plain HELP with the command list.
            FtpRequest topic = request.hasArgument() ? new FtpRequest(request.getArgument()) : request;
            writer.write(replies.getReply(214, topic, null));
        }
        else if (command.equals("TYPE")) {
            // Files are always sent as they are stored, so ASCII and image type are both accepted.
            String type = request.hasArgument() ? request.getArgument().toUpperCase() : "";
            // L is the local byte type. "A N" and "I" give 200, "E" gives 504, and a missing
            // argument gives the empty string, so also 504.
            boolean known = type.startsWith("A") || type.startsWith("I") || type.startsWith("L");
            writer.write(replies.getReply(known ? 200 : 504, request, null));
        }
        else if (command.equals("MODE")) {
            // A missing argument makes equalsIgnoreCase(null) false, so MODE alone gets 504; the
            // same holds for STRU.
            writer.write(replies.getReply("S".equalsIgnoreCase(request.getArgument()) ? 200 : 504, request, null));
        }
        else if (command.equals("STRU")) {
            writer.write(replies.getReply("F".equalsIgnoreCase(request.getArgument()) ? 200 : 504, request, null));
        }
        else if (command.equals("SITE")) {
            writer.write(replies.getReply(202, request, null));
        }
        else if (command.equals("PWD")) {
            writer.write(replies.getReply(257, request, new String[]{getContext().getCurrentDir()}));
        }
        else if (command.equals("CWD")) {
            // CWD with no argument goes to the root "/".
            changeDir(request.hasArgument() ? request.getArgument() : "/", request, writer);
        }
        else if (command.equals("CDUP")) {
            // CDUP is a CWD to "..", with the same allowed-path check.
            changeDir("..", request, writer);
        }
        else if (command.equals("PASV")) {
            passive(request, writer);
        }
        else if (command.equals("PORT")) {
            active(request, writer);
        }
        else if (command.equals("LIST") || command.equals("NLST")) {
            list(command.equals("LIST"), request, writer);
        }
        else if (command.equals("ABOR")) {
            // Transfers run within their command, so there is only the data connection to drop.
            closeDataConnection();
            writer.write(replies.getReply(226, request, null));
        }
        else if (command.equals("REST")) {
            restart(request, writer);
        }
        else if (!request.hasArgument()) {
            // All commands below name a file or directory.
            writer.write(replies.getReply(command.equals("RETR") || command.equals("STOR")
                    || command.equals("APPE") || command.equals("DELE") || command.equals("MKD")
                    || command.equals("RMD") || command.equals("RNFR") || command.equals("RNTO")
                    || command.equals("SIZE") || command.equals("MDTM") ? 501 : 502, request, null));
        }
        else if (command.equals("RETR")) {
            retrieve(offset, request, writer);
        }
        else if (command.equals("STOR") || command.equals("APPE")) {
            // A marker turns STOR into an append, so REST 100 followed by STOR adds the data at
            // the end of the file, not at byte 100.
            store(command.equals("APPE") || offset > 0, request, writer);
        }
        else if (command.equals("DELE")) {
            FileHandle file = openAllowed(request.getArgument());
            boolean deleted = false;
            if (file != null) {
                // Directories are never deleted by DELE. Success is judged by the file no longer
                // existing, not by the delete call.
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                    deleted = !file.exists();
                }
                file.close();
            }
            writer.write(replies.getReply(deleted ? 250 : 550, request, null));
        }
        else if (command.equals("MKD")) {
            // The client form of the path is computed before opening, for both the 521 and the 257
            // reply.
            String[] name = new String[]{getContext().toClientPath(request.getArgument())};
            FileHandle file = openAllowed(request.getArgument());
            if (file == null) {
                writer.write(replies.getReply(550, request, null));
            }
            else if (file.exists()) {
                file.close();
                // 521 is sent for any existing entry, whether it is a file or a directory.
                writer.write(replies.getReply(521, request, name));
            }
            else {
                boolean made = file.makeDirectory();
                file.close();
                writer.write(replies.getReply(made ? 257 : 550, request, name));
            }
        }
        else if (command.equals("RMD")) {
            FileHandle file = openAllowed(request.getArgument());
            boolean removed = false;
            if (file != null) {
                // Only an empty directory goes; File.delete refuses any other.
                if (file.isDirectory()) {
                    file.delete();
                    removed = !file.exists();
                }
                file.close();
            }
            writer.write(replies.getReply(removed ? 257 : 550, request,
                    new String[]{getContext().toClientPath(request.getArgument())}));
        }
        else if (command.equals("RNFR")) {
            FileHandle file = openAllowed(request.getArgument());
            renameFrom = null;
            if (file != null) {
                if (file.exists()) {
                    // The physical path is kept so that RNTO can open the source directly, without
                    // checking it again.
                    renameFrom = getContext().toPhysicalPath(request.getArgument());
                }
                file.close();
            }
            writer.write(replies.getReply(renameFrom != null ? 350 : 550, request, null));
        }
        else if (command.equals("RNTO")) {
            rename(request, writer);
        }
        else if (command.equals("SIZE")) {
            FileHandle file = openAllowed(request.getArgument());
            if (file != null && file.exists() && !file.isDirectory()) {
                // The length is sent as a decimal byte count, e.g. "213 5120".
                writer.write(replies.getReply(213, request, new String[]{String.valueOf(file.getLength())}));
            }
            else {
                writer.write(replies.getReply(550, request, null));
            }
            if (file != null) {
                file.close();
            }
        }
        else if (command.equals("MDTM")) {
            FileHandle file = openAllowed(request.getArgument());
            if (file != null && file.exists()) {
                // The reply carries the modification time formatted by FtpDateFormat.
                String stamp = FtpDateFormat.formatTimestamp(new Date(file.getLastModified()));
                writer.write(replies.getReply(213, request, new String[]{stamp}));
            }
            else {
                writer.write(replies.getReply(550, request, null));
            }
            if (file != null) {
                file.close();
            }
        }
        else {
            writer.write(replies.getReply(502, request, null));
        }
    }


    /**
     * Open the file a client path names, if the path lies in the served directories.
     * @param clientPath - the path as the client sent it
     * @return the file, or null if the path is outside the served directories
     */
    private FileHandle openAllowed(String clientPath) throws IOException {
        if (!getContext().isAllowed(clientPath, false)) {
            // Null makes every caller answer 550 or 553; no file is opened for a path outside the
            // served directories.
            return null;
        }
        // The caller owns the returned handle and must close it on every path.
        return (FileHandle) Connector.open(getContext().toPhysicalPath(clientPath));
    }


    private void changeDir(String dir, FtpRequest request, ReplyWriter writer) throws IOException {
        // The path is checked before the change, and the reply carries the new current directory.
        if (getContext().isAllowed(dir, false) && getContext().changeDir(dir)) {
            writer.write(replies.getReply(200, request, new String[]{getContext().getCurrentDir()}));
        }
        else {
            writer.write(replies.getReply(431, request, null));
        }
    }


    /**
     * PASV: open a listening data socket and tell the client its address as h1,h2,h3,h4,p1,p2.
     */
    private void passive(FtpRequest request, ReplyWriter writer) throws IOException {
        if (!dataConnection.enterPassiveMode()) {
            // 425 when no listening socket could be opened.
            writer.write(replies.getReply(425, request, null));
            return;
        }
        String address = config.getAddress();
        if (address == null || address.length() == 0) {
            // InetAddress text is "hostname/address"; only the address is wanted.
            address = socket.getLocalAddress();
            address = address.substring(address.indexOf('/') + 1);
        }
        int port = dataConnection.getPassivePort();
        // Port 5001 gives 5001 >> 8 = 19 and 5001 & 0xff = 137, so the reply carries
        // "192,168,1,5,19,137".
        String hostPort = address.replace('.', ',') + "," + (port >> 8) + "," + (port & 0xff);
        writer.write(replies.getReply(227, request, new String[]{hostPort}));
    }


    /**
     * PORT h1,h2,h3,h4,p1,p2: the data socket will be opened by connecting to the client; a host
     * other than the client's own address is refused.
     */
    private void active(FtpRequest request, ReplyWriter writer) throws IOException {
        String[] parts = request.hasArgument() ? request.getArgument().split(",") : new String[0];
        if (parts.length != 6) {
            writer.write(replies.getReply(501, request, null));
            return;
        }
        try {
            String host = parts[0].trim() + "." + parts[1].trim() + "." + parts[2].trim() + "." + parts[3].trim();
            int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
            // The host must equal, as text, the address the control socket reports for the client.
            if (!host.equals(socket.getAddress())) {
                writer.write(replies.getReply(501, request, null));
                return;
            }
            dataConnection.enterActiveMode(host, port);
            writer.write(replies.getReply(200, request, null));
        }
        catch (NumberFormatException e) {
            // Non-numeric port parts get 501, the same reply as a wrong part count.
            writer.write(replies.getReply(501, request, null));
        }
    }


    private void restart(FtpRequest request, ReplyWriter writer) throws IOException {
        long marker = -1;
        try {
            // A missing argument throws on trim and is caught, leaving -1, so REST alone gets 501.
            // A negative number gets 501, and "0" is accepted.
            marker = Long.parseLong(request.getArgument().trim());
        }
        catch (Exception e) {
            // no argument or not a number: answered below
        }
        if (marker < 0) {
            writer.write(replies.getReply(501, request, null));
            return;
        }
        restartOffset = marker;
        writer.write(replies.getReply(350, request, null));
    }


    /**
     * LIST sends the long listing, NLST the names only (unless "-l" is given).
     */
    private void list(boolean longFormat, FtpRequest request, ReplyWriter writer) throws IOException {
        // 150 goes out before the data socket is opened; when opening fails, a 425 follows it.
        writer.write(replies.getReply(150, request, null));
        SocketConnection data = dataConnection.openDataSocket();
        if (data == null) {
            writer.write(replies.getReply(425, request, null));
            return;
        }
        boolean listed = false;
        try {
            // Listings are written as UTF-8 text.
            Writer out = new OutputStreamWriter(data.openOutputStream(), "UTF-8");
            if (longFormat) {
                listed = getContext().listNames(request.getArgument(), out);
            }
            else {
                listed = getContext().listFiles(request.getArgument(), out);
            }
            out.flush();
        }
        finally {
            // The data connection is closed even when listing throws. The exception then passes
            // on, and no final reply is written here.
            closeDataConnection();
        }
        // 450 when the context could not list the path.
        writer.write(replies.getReply(listed ? 226 : 450, request, null));
    }


    /**
     * RETR: send the file over the data connection, from the restart marker on.
     */
    private void retrieve(long offset, FtpRequest request, ReplyWriter writer) throws IOException {
        FileHandle file = openAllowed(request.getArgument());
        if (file == null || !file.exists() || file.isDirectory()) {
            if (file != null) {
                file.close();
            }
            writer.write(replies.getReply(550, request, null));
            return;
        }
        // The physical path is kept for the callback after the handle is closed.
        String path = getContext().toPhysicalPath(request.getArgument());
        writer.write(replies.getReply(150, request, null));
        SocketConnection data = dataConnection.openDataSocket();
        if (data == null) {
            file.close();
            writer.write(replies.getReply(425, request, null));
            return;
        }
        boolean sent = false;
        try {
            InputStream in = file.openInputStream();
            if (offset > 0) {
                // A marker skips that many bytes, e.g. REST 1000 sends from the 1001st byte.
                in.skip(offset);
            }
            OutputStream out = data.openOutputStream();
            copy(in, out);
            out.flush();
            sent = true;
        }
        catch (IOException e) {
            // Only IOExceptions are logged and answered with 426. Any other exception passes on
            // after the finally block.
            config.getConfig().error(e);
        }
        finally {
            // The file and data socket are closed and the callback told before the final reply is
            // written.
            file.close();
            closeDataConnection();
            if (callback != null) {
                callback.onFileClosed(path);
            }
        }
        writer.write(replies.getReply(sent ? 226 : 426, request, null));
    }


    /**
     * STOR / APPE: write what comes over the data connection into the file. With append (APPE, or
     * STOR after a restart marker) the data is added to the end of the file.
     */
    private void store(boolean append, FtpRequest request, ReplyWriter writer) throws IOException {
        FileHandle file = openAllowed(request.getArgument());
        if (file == null || file.isDirectory()) {
            if (file != null) {
                file.close();
            }
            writer.write(replies.getReply(553, request, null));
            return;
        }
        String path = getContext().toPhysicalPath(request.getArgument());
        writer.write(replies.getReply(150, request, null));
        SocketConnection data = dataConnection.openDataSocket();
        if (data == null) {
            file.close();
            writer.write(replies.getReply(425, request, null));
            return;
        }
        boolean received = false;
        OutputStream out = null;
        try {
            InputStream in = data.openInputStream();
            // APPE, or STOR after a marker, opens an append stream; plain STOR opens the handle's
            // own output stream.
            out = append ? file.openAppendStream(0) : file.openOutputStream();
            copy(in, out);
            out.flush();
            received = true;
        }
        catch (IOException e) {
            config.getConfig().error(e);
        }
        finally {
            // An append stream is not kept by the file handle, so it is closed here.
            if (out != null) {
                out.close();
            }
            file.close();
            closeDataConnection();
            if (callback != null) {
                callback.onFileClosed(path);
            }
        }
        writer.write(replies.getReply(received ? 226 : 426, request, null));
    }


    private void rename(FtpRequest request, ReplyWriter writer) throws IOException {
        if (renameFrom == null) {
            writer.write(replies.getReply(503, request, null));
            return;
        }
        String from = renameFrom;
        renameFrom = null;
        // RNTO needs an allowed target that does not exist yet, otherwise 553; the saved source
        // has already been used up.
        FileHandle target = openAllowed(request.getArgument());
        if (target == null || target.exists()) {
            if (target != null) {
                target.close();
            }
            writer.write(replies.getReply(553, request, null));
            return;
        }
        // The source is opened by the physical path RNFR stored.
        FileHandle source = (FileHandle) Connector.open(from);
        source.rename(getContext().toPhysicalPath(request.getArgument()));
        source.close();
        // Success is judged by the target handle now existing.
        boolean renamed = target.exists();
        target.close();
        writer.write(replies.getReply(renamed ? 250 : 553, request, null));
    }


    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read returns -1. Neither stream is closed here; the callers
        // close the file and data connection.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

}
