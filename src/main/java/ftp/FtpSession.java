package ftp;

import app.io.LineReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import app.bluetooth2.SocketConnection;

public abstract class FtpSession implements Runnable, ReplyCodeListener {


    protected Replies replies = null;
    protected DataConnection dataConnection = null;
    protected SocketConnection socket = null;
    protected ReplyWriter writer = null;
    protected boolean finished = false;
    protected FtpConfig config;
    private FtpFileView context;


    @Override
    public void onCode(int state) {
        // does nothing currently
    }


    /**
     * Close the dataConnection if one exists. Does nothing if there is no existing connection.
     */
    protected void closeDataConnection() {
        if (dataConnection!=null) {
            dataConnection.close();
        }
    }


    /**
     * Process a command from the client
     * @param command
     * @param request
     * @param writer
     */
    protected abstract void processCommand(String command, FtpRequest request, ReplyWriter writer) throws Exception;


    /**
     * Create a new Server Handler; a new instance is created per thread to handle
     * each connection from the client
     * @param config - the configuration instance
     * @param socket - the socket instance
     */
    public FtpSession(FtpConfig config, SocketConnection socket) {
        this.config = config;
        this.replies = config.getReplies();
        this.socket = socket;
        // One file view is made per session, for the configured root directory.
        this.context = this.config.createFileView();
    }


    protected FtpFileView getContext() {
        return context;
    }


    /**
     * Dispatch a request. On any exception while processing the command an error reply
     * is sent to the client; an IOException is then rethrown, any other exception is logged.
     *
     * @param request
     * @param writer
     * @throws IOException if an IO Exception occurs given the output stream.
     */
    public void dispatch(FtpRequest request, ReplyWriter writer) throws IOException {
        try {
            String command = request.getCommand();
            config.getConfig().debug("FTP-Command received: " + request.getCommand());
            // The command is already upper-cased and stripped of a leading X by FtpRequest.
            this.processCommand(command, request, writer);
        }
        catch (Exception e) {
            // The 500 reply goes out before the exception is looked at, so the client is answered
            // even when the session then ends.
            writer.write(this.replies.getReply(500, request, null));
            if (e instanceof IOException) {
                // Rethrowing ends the read loop in run(), since a failing stream cannot carry
                // further replies.
                throw (IOException)e;
            }
            config.getConfig().error(e);
        }
    }


    @Override
    public void run() {
        LineReader reader = null;
        try {
            config.getConfig().info("Handling new request from " + socket.getLocalAddress());
            dataConnection = new DataConnection(config);

            InputStream input = socket.openInputStream();
            reader = new LineReader(new InputStreamReader(input, "UTF-8"));

            writer = new ReplyWriter(socket, config);
            // Greeting reply 220 is sent before any command is read.
            writer.write(this.replies.getReply(220, (FtpRequest)null, null));
            do {
                String line = reader.readLine();
                // Null means the client closed the stream, which ends the session.
                if (line == null)
                    break;
                // Blank lines are skipped without any reply.
                if (line.equals(""))
                    continue;
                FtpRequest request = new FtpRequest(line);
                this.dispatch(request, writer);
            } while (!finished);
        }
        catch (Exception e) {
            config.getConfig().error(e);
        }
        finally {
            // The cleanup runs on normal end and on error, so the data connection is closed in
            // every case.
            StreamCloser.closeReader(reader);
            StreamCloser.closeWriter(writer);
            closeDataConnection();
        }
    }


}
