// Stand-in for UltraLite's StreamHTTPParms: where the synchronisation server listens.
package com.welredex.ultralitejni12;

public class StreamHTTPParms {
    String host = "localhost";
    int port = 2440;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
