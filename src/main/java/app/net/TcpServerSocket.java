/*
 * Listens for TCP clients and wraps each accepted socket in a TcpConnection, and also works out
 * which local IPv4 address to advertise. The address lookup walks every network interface, keeps
 * non-loopback dotted-quad addresses, ranks them by interface name and returns the best one. This
 * lookup runs afresh on each getLocalAddress call and logs every candidate it finds.
 */
package app.net;

import app.core.ObjectList;
import app.core.Comparison;
import app.bluetooth2.ServerSocketConnection;
import app.logging2.Log2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class TcpServerSocket implements ServerSocketConnection {
    private final ServerSocket serverSocket;

    public TcpServerSocket(int port) throws IOException {
        this(port, false);
    }

    public TcpServerSocket(int port, boolean forceLocalhost) throws IOException {
        // With forceLocalhost, the socket binds only to the localhost address with a backlog of
        // 100, so only this device can connect; otherwise it listens on all interfaces with the
        // default backlog.
        this.serverSocket = forceLocalhost ? new ServerSocket(port, 100, InetAddress.getByName("localhost")) : new ServerSocket(port);
    }

    public static String findLocalIp() {
        var candidates = collectLocalAddresses();

        Log2.info("** LocalIpAddressCandidates:");
        for (LocalAddressCandidate candidate : candidates) {
            Log2.info("  -----> " + candidate);
        }

        // Candidates arrive already sorted, so the first one is the best ranked; null means no
        // usable address was found.
        if (candidates.size() > 0) return candidates.get(0).getAddress();
        return null;
    }

    private static ObjectList<LocalAddressCandidate> collectLocalAddresses() {
        var candidates = new ObjectList<LocalAddressCandidate>();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (addr.isLoopbackAddress()) continue;
                    var address = addr.getHostAddress();
                    if (address.startsWith("/")) address = address.substring(1);
                    // The dotted-quad pattern keeps only IPv4 text, so IPv6 addresses are skipped.
                    if (address.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
                        candidates.add(new LocalAddressCandidate(iface.getName(), address));
                    }
                }
            }
        } catch (SocketException e) {
            // The error is only logged; addresses gathered before it are still sorted and
            // returned.
            Log2.printError(e.toString(), e);
        }

        candidates.sort(new Comparison() {
            @Override
            public int compare(Object o1, Object o2) {
                var item1 = (LocalAddressCandidate) o1;
                var item2 = (LocalAddressCandidate) o2;
                // Sorts by ascending priority, e.g. rmnet0 (100) and wlan0 (0) end up with wlan0
                // first.
                return Integer.compare(item1.getPriority(), item2.getPriority());
            }
        });

        return candidates;
    }

    @Override
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public String getLocalAddress() {
        return findLocalIp();
    }

    @Override
    public TcpConnection acceptAndOpen() throws IOException {
        // Blocks until a client connects, then hands the open socket to TcpConnection.
        Socket socket = serverSocket.accept();
        TcpConnection result = new TcpConnection(socket);
        return result;
    }

    static class LocalAddressCandidate {
        private final String name, address;
        private final int priority;

        public LocalAddressCandidate(String name, String address) {
            super();
            this.name = name;
            this.address = address;
            // The rank is fixed from the interface name at construction and drives the sort in
            // collectLocalAddresses.
            this.priority = rankInterface(name);
        }

        // Lower values sort first: Wi-Fi before others, mobile data last.
        private int rankInterface(String name) {
            if (name.startsWith("rmnet")) return 100;
            if (name.startsWith("wlan")) return 0;
            return 50;
        }

        public String getAddress() {
            return address;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public String toString() {
            return name + ":" + address;
        }
    }
}
