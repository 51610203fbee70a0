// Stand-in for UltraLite's DatabaseManager: creates and opens databases through H2.
package com.welredex.ultralitejni12;

import android.content.Context;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseManager {

    public static ConfigPersistent createConfigurationFileAndroid(String path, Context context) {
        return new ConfigPersistent(path);
    }

    public static Connection createDatabase(ConfigPersistent config) throws ULjException {
        File folder = new File(config.path);
        if (folder.exists()) throw new ULjException(-93, "Database already exists: " + config.path);
        folder.mkdirs();
        return open(config, false);
    }

    public static Connection connect(ConfigPersistent config) throws ULjException {
        if (!new File(config.path).isDirectory()) throw new ULjException(-83, "Database not found: " + config.path);
        return open(config, true);
    }

    private static Connection open(ConfigPersistent config, boolean mustExist) throws ULjException {
        try {
            java.sql.Connection c = DriverManager.getConnection(config.url(mustExist), "sa", "");
            c.setAutoCommit(false);
            return new Connection(c);
        } catch (SQLException e) {
            throw ULjException.of(e);
        }
    }
}
