// Stand-in for UltraLite's SyncObserver: told of each synchronisation state.
package com.welredex.ultralitejni12;

public interface SyncObserver {
    boolean syncProgress(int state, SyncResult result);
}
