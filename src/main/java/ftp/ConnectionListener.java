package ftp;

import java.io.IOException;
import app.bluetooth2.Connector;
import app.bluetooth2.ServerSocketConnection;
import app.bluetooth2.SocketConnection;

public class ConnectionListener implements Runnable, FtpCommandHandler.Callback {


    public static SocketConnection connect(String address, int port) throws IOException {
        String url = "socket://" + address + ":" + port;
        return (SocketConnection) Connector.open(url);
    }


    public static ServerSocketConnection listen(int port) throws IOException {
        // With no host in the URL, Connector.open gives a server connection on this port.
        String url = "socket://:" + port;
        return (ServerSocketConnection) Connector.open(url);
    }


    private boolean running = false;
    private FtpConfig config = null;
    private ServerSocketConnection serverSocket = null;
    private Thread thread = null;


    /**
     * Get the IP address that the listener is bound to.
     * @return the address or null if not in scope
     */
    public String getLocalAddress() {
        return this.serverSocket!=null ? this.serverSocket.getLocalAddress() : null;
    }


    // stub: always throws a NullPointerException
    public void onListening() {
        // Called from acceptLoop right after listen, so acceptLoop always ends here with a
        // NullPointerException, which run() logs as a warning.
        throw(null);
    }


    // stub: always throws a NullPointerException
    public void onError(Exception ex) {
        throw(null);
    }


    /**
     * Called by a session after it has closed a transferred file.
     * @param fileName - the path of the file
     */
    public void onFileClosed(String fileName) {
        this.config.getConfig().info("File closed: " + fileName);
    }


    /**
     * This method runs a loop where incoming connections to the server port
     * are "accept"ed. These are then passed to separate threads (the
     * FtpCommandHandler instances) which are responsible for actually
     * communicating with the client. The loop allows multiple concurrent
     * connections, not just one.
     * The call to accept blocks, so it's not a tight loop.
     * An exception while accepting is reported and ends the loop.
     * @param config - the configuration data for this listener
     * @throws IOException
     */
    public void acceptLoop(FtpConfig config) throws IOException {
        this.config = config;
        serverSocket = listen(config.getPort());

        onListening();

        // With no configured address, the listener's own address is stored in the shared config.
        if (config.getAddress()==null || config.getAddress().length()==0) {
            this.config.getConfig().info("SetSelfAddress: " + getLocalAddress());
            config.setAddress(getLocalAddress());
        }
        this.running = true;

        // Main acceptance / accept-loop
        while (this.running) {
            this.config.getConfig().info("Waiting on port " + config.getPort() + "...");
            SocketConnection incomingSocket = null;
            try {
                incomingSocket = (SocketConnection) serverSocket.acceptAndOpen();
            }
            catch (Exception e) {
                this.config.getConfig().warn("acceptAndOpen() - " + e.getMessage());
                // When stop() closed the socket, the failing accept is expected and is not
                // reported as an error.
                if (this.running) {
                    this.onError(e);
                }
                break;
            }
            // Checked again because stop() may run while accept is blocked.
            if (!this.running) {
                incomingSocket.close();
                break;
            }
            this.config.getConfig().info("Incoming Connection");

            FtpCommandHandler handler = new FtpCommandHandler(config, incomingSocket);
            handler.setCallback(this);
            // Each connection gets its own thread, so a slow client does not hold up accepting.
            new Thread(handler).start();
        }
        this.config.getConfig().info("Server exited.");
    }


    /**
     * Run the server in a thread. Call acceptLoop() passing the config.
     * @param cfg
     */
    public void start(FtpConfig cfg) {
        this.config = cfg;
        thread = new Thread(this);
        thread.start();
    }


    /**
     * Stop the server. Tries to close down the server socket cleanly.
     */
    public void stop() {
        try {
            // The flag is cleared before the socket is closed, so the blocked accept sees it is
            // stopping.
            this.running = false;
            if (this.serverSocket!=null) {
                this.serverSocket.close();
            }
        }
        catch (Exception e) {
            config.getConfig().warn("stop() " + e.getMessage());
        }
    }

    /**
     * Run the server loop.
     */
    @Override
    public void run() {
        try {
            // acceptLoop runs on the started thread with the config given to start().
            this.acceptLoop(this.config);
        }
        catch (Exception e) {
            this.config.getConfig().warn("run() - " + e.getMessage());
        }
    }

}
