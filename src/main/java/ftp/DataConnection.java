package ftp;

import app.bluetooth2.ServerSocketConnection;
import app.bluetooth2.SocketConnection;

class DataConnection {


    /**
     * Shared by all instances; ports are handed out downward from here.
     */
    private static int nextPort = 60000;
    private SocketConnection socket = null;
    private ServerSocketConnection serverSocket = null;
    private int port = 0;
    private String host = null;
    private int passivePort = 0;
    private boolean activeMode = false;
    private boolean passiveMode = false;
    private FtpConfig config;


    public DataConnection(FtpConfig config) {
        this.config = config;
    }


    /**
     * Pick the next port number, starting at some high number and
     * counting down from there.
     * @return the port number
     */
    private int allocatePort() {
        synchronized(DataConnection.class) {
            // The lock keeps two sessions from getting the same number; there is no lower bound on
            // the count.
            return nextPort--;
        }
    }


    /**
     * Close and delete the underlying socket if it's been created.
     * Safe for use even if the socket hasn't yet been created.
     */
    public void closeSockets() {
        if (socket!=null) {
            try {
                socket.close();
            }
            catch (Exception e) {
                config.getConfig().error(e);
            }
            // Fields are cleared even when close fails, so a later call does not close again.
            socket = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            }
            catch (Exception e) {
                config.getConfig().error(e);
            }
            serverSocket = null;
        }
    }


    /**
     * Close and delete the underlying sockets if they've been created.
     */
    public void close() {
        closeSockets();
    }


    /**
     * Open a data socket, either to the stored host and port in active mode, or
     * by accepting a connection in passive mode.
     * @return the open connection
     */
    public SocketConnection openDataSocket() {
        try {
            if (activeMode) {
                // Active mode connects out to the stored host and passivePort.
                socket = (SocketConnection)ConnectionListener.connect(host, passivePort);
            }
            else if (passiveMode) {
                config.getConfig().debug("Before Accept");
        		// Blocks until the client connects to the passive port.
        		socket = (SocketConnection) serverSocket.acceptAndOpen();
                config.getConfig().debug("After Accept");
            }
        }
        catch (Exception e) {
            config.getConfig().error(e);
            // On failure the caller gets null rather than an exception.
            socket = null;
        }
        // If neither mode is set, the socket already held, or null, is returned.
        return socket;
    }


    public int getPassivePort() {
        return this.passivePort;
    }


    /**
     * Enter active mode. Closes existing sockets; the data socket is then opened by
     * connecting out to the given client host and port.
     * @param host - the client's address
     * @param port - the client's data port
     */
    public void enterActiveMode(String host, int port) {
        closeSockets();
        this.host = host;
        this.passivePort = port;
        activeMode = true;
        passiveMode = false;
    }


    /**
     * Enter passive mode. Closes existing sockets, creates a new server socket on an
     * allocated port (trying up to 20 ports) and saves its local port in passivePort.
     * @return true if passive mode has been established, false otherwise
     */
    public boolean enterPassiveMode() {
        int retryCount = 0;
        // Any earlier data or server socket is dropped before a new listener is opened.
        closeSockets();
        boolean returnValue = false;
        try {
            ServerSocketConnection serverSock = null;
            for (retryCount = 0; retryCount < 20; ++retryCount) {
                try {
                    if (this.port==0) {
                        this.port = allocatePort();
                        config.getConfig().debug("SocketPort: " + this.port);
                    }
                    int thisPort = this.port;
                    config.getConfig().debug("Before-CreatePassive Socket:" + thisPort);
                    serverSock = (ServerSocketConnection) ConnectionListener.listen(thisPort);
                    break;
                }
                catch (Exception e) {
                    // The last of the 20 tries rethrows, so the outer handler reports the failure
                    // and returns false.
                    if (retryCount > 18) {
                        throw(e);
                    }
                    // Clearing the port makes the next try allocate a fresh one.
                    port = 0;
                }
            }
            serverSocket = serverSock;
            // The port is read back from the socket, not taken from the requested number.
            passivePort = serverSocket.getPort();
            config.getConfig().info("After-CreatePassive Socket:" + passivePort);
            activeMode = false;
            passiveMode = true;
            returnValue = true;
        }
        catch (Exception e) {
            serverSocket = null;
            config.getConfig().error(e);
        }
        return returnValue;
    }

}
