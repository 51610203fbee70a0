// Stand-in for UltraLite's SyncResult: the bytes a synchronisation has sent and received so far.
package com.welredex.ultralitejni12;

public class SyncResult {
    long sent;
    long received;

    public long getSentByteCount() {
        return sent;
    }

    public long getReceivedByteCount() {
        return received;
    }
}
