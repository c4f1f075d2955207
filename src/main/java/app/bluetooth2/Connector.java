package app.bluetooth2;

import app.http.HttpConnectionFactory;
import app.net.TcpConnection;
import app.net.TcpServerSocket;
import app.storage.FileHandle;

import java.io.IOException;
import java.util.ArrayList;

public class Connector {
    /**
     * Shared by every caller and searched in registration order, so the first provider whose
     * supports accepts the string wins. Duplicates are kept.
     */
    private static ArrayList<ConnectionProvider> registeredProviders=new ArrayList<>();


    public static void registerProvider(ConnectionProvider connectionProvider) {
        Connector.registeredProviders.add(connectionProvider);

    }

    public static ConnectionHandle open(String str) throws IOException {

        boolean isFile = str.startsWith("file");
        if (isFile) {

            return new FileHandle(str, false);
        }


        // Also matches https, since only the prefix is checked.
        boolean isHttp = str.startsWith("http");
        if (isHttp) {


            return new HttpConnectionFactory().open(str, 1, true);
        }


        boolean isSocket = str.startsWith("socket://");
        if (isSocket) {


            int nPort = 80;
            String address = str.substring(9);
            int colonIndex = address.indexOf(":");
            if (colonIndex >= 0) {


                nPort = Integer.valueOf(address.substring(colonIndex + 1)).intValue();
                address = address.substring(0, colonIndex);
            }
            String host = address.trim();
            if (host.length() == 0) {


                return new TcpServerSocket(nPort);
            }
            return new TcpConnection(host, nPort);
        }

        return findProvider(str);
    }


    public static ConnectionHandle open(String str, int nMode) {
        return open(str, nMode, true);
    }

    public static ConnectionHandle open(String str, int nMode, boolean bLoadDocs) {
        boolean modeFlag = false;
        boolean isFile = str.startsWith("file");
        if (isFile) {


            if (nMode == 4) {
                modeFlag = true;
            }
            return new FileHandle(str, modeFlag);
        }


        boolean isHttp = str.startsWith("http");
        if (isHttp) {


            return new HttpConnectionFactory().open(str, nMode, bLoadDocs);
        }


        boolean isSocket = str.startsWith("socket://");
        if (isSocket) {


            String address = str.substring(9);
            int colonIndex = address.indexOf(":");
            int nPort = 80;
            if (colonIndex >= 0) {


                nPort = Integer.valueOf(address.substring(colonIndex + 1)).intValue();
                address = address.substring(0, colonIndex);
            }
            // Unlike the one-argument open, the host is not trimmed, and an empty host still goes
            // to TcpConnection.
            return new TcpConnection(address, nPort);
        }

        return findProvider(str);
    }

    public static ServerSocketConnection openServerSocket(int i, boolean flag) throws IOException {
        return new TcpServerSocket(i, flag);
    }

    private static ConnectionHandle findProvider(String str) {


        for (ConnectionProvider connectionProvider : registeredProviders) {

            if (connectionProvider.supports(str)) {


                return connectionProvider.open(str);
            }
        }

        return null;
    }
}
