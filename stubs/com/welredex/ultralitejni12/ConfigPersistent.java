// Stand-in for UltraLite's ConfigPersistent: the path of one database. The replacement keeps the
// database as a folder of that name holding H2's files.
package com.welredex.ultralitejni12;

public class ConfigPersistent {
    final String path;

    ConfigPersistent(String path) {
        this.path = path;
    }

    String url(boolean mustExist) {
        return "jdbc:h2:file:" + path + "/data" + (mustExist ? ";IFEXISTS=TRUE" : "");
    }
}
