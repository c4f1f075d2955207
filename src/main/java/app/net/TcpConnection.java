/*
 * Wraps a java.net.Socket behind the SocketConnection interface, either opening a new client
 * connection to a host and port or adopting an already connected socket from a server accept.
 * Callers tune the socket through small numeric option codes, then open input, output or data
 * streams. The stream and address methods first check that the socket exists and is open, and they
 * report failure as IOException.
 */
package app.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import app.bluetooth2.SocketConnection;

public class TcpConnection implements SocketConnection {
    public Socket socket;

    public TcpConnection(String host, int port) {
        try {
            this.socket = new Socket(host, port);
            // The 6000 ms read timeout makes blocking reads on the streams fail with a timeout
            // exception instead of waiting indefinitely.
            this.socket.setSoTimeout(6000);
        } catch (IOException e) {
            // Connection failures such as an unknown host surface as the original IOException,
            // even though the constructor declares none.
            throw sneakyThrow(e);
        }
    }

    public TcpConnection(Socket enclosedSocket) {
        // A socket that is already closed is not stored, which leaves socket null so the stream
        // methods throw IOException.
        if (!enclosedSocket.isClosed()) {
            this.socket = enclosedSocket;
        }
    }

    @Override
    public void setSocketOption(byte name, int value) throws IOException {
        // Codes map to options as follows: 0 no-delay, 1 linger, 2 keep-alive, 3 receive buffer, 4
        // send buffer; code 100 is accepted silently and any other code is rejected.
        if (socket.isClosed()) throw new IOException();
        switch (name) {
            case 0:
                socket.setTcpNoDelay(value != 0);
                break;
            case 3:
                if (value <= 0) throw new IllegalArgumentException();
                socket.setReceiveBufferSize(value);
                break;
            case 4:
                if (value <= 0) throw new IllegalArgumentException();
                socket.setSendBufferSize(value);
                break;
            case 2:
                socket.setKeepAlive(value != 0);
                break;
            case 1:
                if (value < 0) throw new IllegalArgumentException();
                // Zero disables lingering; a positive value enables it for that many seconds, e.g.
                // 5 makes close wait up to 5 seconds for unsent data.
                socket.setSoLinger(value != 0, value);
                break;
            case 100:
                // accepted, but has no effect
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if (socket == null || socket.isClosed() || !socket.isBound()) throw new IOException();
        return socket.getInputStream();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (socket == null || socket.isClosed() || !socket.isBound()) throw new IOException();
        return socket.getOutputStream();
    }

    @Override
    public String getLocalAddress() throws IOException {
        if (socket == null || socket.isClosed()) throw new IOException();
        // InetAddress.toString gives the host-name/IP form, unlike getAddress, which returns only
        // the IP text.
        return socket.getLocalAddress().toString();
    }

    @Override
    public String getAddress() throws IOException {
        if (socket == null || socket.isClosed()) throw new IOException();
        return socket.getInetAddress().getHostAddress();
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the checked exception escapes unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
