/*
 * Stand-in for the server holder of the Readium r2-streamer, which no registry here serves: one
 * EpubServer, made on the first call with that call's port.
 */
package org.readium.r2_streamer.server;

public class EpubServerSingleton {

    private static EpubServer server;

    public static synchronized EpubServer getEpubServerInstance(int port) {
        if (server == null) {
            server = new EpubServer(port);
        }
        return server;
    }

    public static synchronized void resetServerInstance() {
        server = null;
    }
}
