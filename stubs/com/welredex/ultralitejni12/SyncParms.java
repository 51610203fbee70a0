// Stand-in for UltraLite's SyncParms: who synchronises which publication, and how.
package com.welredex.ultralitejni12;

/**
 * Holds sync user, version, passwords, observer and stream settings; setters just assign fields.
 */
public class SyncParms {
    final String userName;
    final String version;
    String password = "";
    String newPassword = "";
    SyncObserver observer;
    final StreamHTTPParms streamParms = new StreamHTTPParms();

    SyncParms(String userName, String version) {
        this.userName = userName;
        this.version = version;
    }

    public void setSyncObserver(SyncObserver observer) {
        this.observer = observer;
    }

    public StreamHTTPParms getStreamParms() {
        return streamParms;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
