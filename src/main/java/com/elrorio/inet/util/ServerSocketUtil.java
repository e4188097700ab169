package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Creates listening sockets on a free port of a port range, as FTP active mode needs.
 */
public class ServerSocketUtil {

    private static int portStart;
    private static int portEnd;

    private ServerSocketUtil() {
    }

    /**
     * Sets the port range that the next server sockets bind to. A start of 0 or less, or an end
     * below the start, lets the system choose any free port.
     *
     * @param start the first port of the range
     * @param end the last port of the range (inclusive)
     */
    public static synchronized void setPortRange(int start, int end) {
        portStart = start;
        portEnd = end;
    }

    /**
     * Creates a server socket on the first free port of the range.
     *
     * @return a listening server socket
     * @throws IOException if no port of the range is free
     */
    public static synchronized ServerSocket createServerSocket() throws IOException {
        if (portStart <= 0 || portEnd < portStart) {
            return new ServerSocket(0);
        }
        for (int port = portStart; port <= portEnd; ++port) {
            try {
                return new ServerSocket(port);
            } catch (IOException ex) {
                // the port is in use: try the next one
            }
        }
        throw new IOException("No free port in range " + portStart + "-" + portEnd);
    }
}
