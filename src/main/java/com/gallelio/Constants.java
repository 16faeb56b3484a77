package com.gallelio;

/**
 * Where the local EPUB server listens.
 */
public class Constants {

    private static int portNumber = 8080;

    public static int getPortNumber() {
        return portNumber;
    }

    public static void setPortNumber(int portNumber) {
        Constants.portNumber = portNumber;
    }

    public static String getLOCALHOST() {
        return "http://127.0.0.1:" + portNumber + "/";
    }
}
