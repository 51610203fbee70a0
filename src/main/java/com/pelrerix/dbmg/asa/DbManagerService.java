/*
 * Runs an Android service that owns one UltraLite connection to a database file kept in a "db"
 * folder on external storage. onStartCommand creates the file and schema when the action extra is
 * DBCREATE, opens the connection lazily through getConnection, and raises the schema version
 * stored under DBVER to DATABASEVERSION. If the syncParam row cannot be read, it seeds the row and
 * sends a local DBCREATE broadcast. Clients bind through LocalBinder and call executeSQL,
 * getParamValue or synchronize on the shared conn field. Many failures are stored in the public
 * sqlstate and ErrMessage fields instead of being thrown, so callers check the boolean result and
 * then read those fields.
 */
package com.pelrerix.dbmg.asa;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welredex.ultralitejni12.ConfigPersistent;
import com.welredex.ultralitejni12.Connection;
import com.welredex.ultralitejni12.DatabaseManager;
import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ResultSet;
import com.welredex.ultralitejni12.StreamHTTPParms;
import com.welredex.ultralitejni12.SyncParms;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.aps.BuildConfig;
import com.pelrerix.aps.R;
import com.pelrerix.util.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DbManagerService  extends Service{
    /**
     * Opened only by connectDb through getConnection, and stays null while the database file is
     * absent. disconnectDb releases it in onDestroy.
     */
    Connection conn;
    public String syncUserName;
    /**
     * Last error text, written by executeSQL, loadIni, sqlError, setParam and initDb. A successful
     * executeSQL does not clear it, so read it only after a false result.
     */
    public String ErrMessage;
    public int sqlstate;
    /**
     * Target schema version. onStartCommand compares it with the stored DBVER value and calls
     * upgradeSchema when the stored value is lower.
     */
    private final int DATABASEVERSION = 2;
    /**
     * These three fields are filled by loadIni. synchronize reads syncParam again and does not use
     * them.
     */
    String syncHostWiFi;
    String syncHostInet;
    int syncPort;
    BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Maps sync detail codes to localized strings. initErrorCode fills it only when onStartCommand
     * gets a non-null intent, and until then sqlError finds no entries.
     */
    final Map<String,String> errorCodeMap = new HashMap<>();

    private final IBinder mBinder = new LocalBinder();


    public DbManagerService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ITAPSERVICE","DbManagerService onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The connection is released first, and System.exit then ends the whole process rather
        // than only this service.
        disconnectDb();
        Log.d("ITAPSERVICE","DbManagerService onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle param;
        // With a null intent, database creation and error-map setup are skipped, but the
        // connection, upgrade and seeding steps below still run.
        if(  intent != null ) {
            param = intent.getExtras();
            initErrorCode();
            Log.d("ITAPSERVICE","DbManagerService onStartCommand ");

            // The extras must exist and hold an "action" string. If either is missing, this line
            // throws NullPointerException.
            if( param.getString("action").equals("DBCREATE") ) {
                ConfigPersistent config;
                try {
                    config  = DatabaseManager.createConfigurationFileAndroid(getDbFolder() + getDbFile(), getApplicationContext());
                    Connection conn = DatabaseManager.createDatabase(config);
                    createSchema(conn);
                    conn.release();
                } catch (ULjException e) {
                    // No database to connect to or seed: the error is kept and the start ends here.
                    sqlError(e);
                    Log.e("ITAPSERVICE", "DBCREATE failed: " + ErrMessage);
                    return super.onStartCommand(intent, flags, startId);
                }
            }

        }
        Log.d("ITAPSERVICE","DbManagerService After Create  ");
        // Runs after creation, so a database created just above is opened here. A connection
        // opened by an earlier start is kept.
        getConnection();
        if (conn != null) {
            // Example: stored 1 and DATABASEVERSION 2 runs upgradeSchema(conn, 1, 2). A stored 2
            // skips it.
            int version = getDatabaseVersion(conn);
            if (version < DATABASEVERSION) upgradeSchema(conn, version, DATABASEVERSION);
        }

        // loadIni fails when syncParam has no usable row. initDb then seeds it from the stored
        // USERNAME, and the DBCREATE broadcast is sent even if initDb rejects that id. Without a
        // database file there is nothing to read or seed.
        if( conn != null && !loadIni() ){
            Log.d("ITAPSERVICE","DbManagerService Do broadcast binding  ");
            initDb(getApplicationContext().getSharedPreferences("MLUSER", 0).getString("USERNAME", ""));
            Intent registrationComplete = new Intent(BroadcastMessages.DBCREATE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ITAPSERVICE","DbManagerService onCreate");
        // The receiver parses the JSON payload through DataBaseParam.fromJson. It is registered
        // here and unregistered in onDestroy, so it lives exactly as long as the service.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (intent.getAction().equals(BroadcastMessages.DBSQL)) {
                    String json = bundle.getString(BroadcastMessages.Requset.JSON);
                    DataBaseParam.fromJson(json);
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(BroadcastMessages.DBREQUEST));

    }

    /**
     * Gives clients in the same process a direct reference to the service, so they call its
     * methods without IPC.
     */
    public class LocalBinder extends Binder {
        public DbManagerService getService() {
            Log.d("ITAPSERVICE","DbManagerService getService");
            return DbManagerService.this;
        }

    }

    /**
     * stopSelf leads to onDestroy once no clients are bound, and onDestroy then exits the process.
     */
    public void stopImmediatly(){
        Log.d("ITAPSERVICE","Stop immediatly ");
        stopSelf();
    }

    /**
     * Synchronized, so concurrent first calls open at most one connection. It returns null while
     * the file is missing, and each later call tries connectDb again.
     */
    public synchronized Connection getConnection() {
        if(conn == null ){
            connectDb();
        }
        return conn;
    }


    private String getDbFolder(){
        // The trailing slash lets callers append getDbFile directly, giving the external storage
        // root followed by "/db/res_pda.udb".
        return Environment.getExternalStorageDirectory().getPath() + "/db/";
    }

    private String getDbFile(){
        return "res_pda.udb";
    }


    /**
     * Connects only if the file exists, then reloads the App's database constants. Every exception
     * is printed and leaves conn unchanged.
     */
    private void connectDb(){
        Log.d("ITAPSERVICE"," !!! Connect Db !!!  ");
        try {
            File file = new File(getDbFolder(), getDbFile());
            if( file.exists() ) {
                ConfigPersistent config = DatabaseManager.createConfigurationFileAndroid(getDbFolder() + getDbFile(), getApplicationContext());
                conn = DatabaseManager.connect(config);
                ((App) getApplicationContext()).loadDbConstant();
            }
        } catch (ULjException e) {
            e.printStackTrace();
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
        catch (Exception ee){
            ee.printStackTrace();
        }
    }

    private void disconnectDb(){

        try {
            // No connection was opened while the database file is missing.
            if (conn != null) conn.release();
        } catch (ULjException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through getConnection, so it opens the connection if needed. ULjException is only
     * printed.
     */
    public void commitDb(){
        try {
            getConnection().commit();
        } catch (ULjException e) {
            e.printStackTrace();
        }
    }

    public void rollbackDb(){
        try {
            getConnection().rollback();
        } catch (ULjException e) {
            e.printStackTrace();
        }
    }



    public boolean executeSQL(String _sql){
        return executeSQL( _sql, true);
    }

    /**
     * When autocommit is false, the caller must finish with commitDb or rollbackDb. On failure it
     * records sqlstate and ErrMessage, closes the statement through DbObject.close and returns
     * false, without rolling back.
     */
    public  boolean executeSQL(String _sql, boolean autocommit) {
        boolean retVal = true;
        PreparedStatement ps = null;
        try {
            ps = getConnection().prepareStatement(_sql);
            ps.execute();
            if (autocommit) {
                if (retVal)
                    commitDb();
                else rollbackDb();
            }
        // Reached only on success; the catch block closes the statement on the failure path.
        ps.close();
        } catch (ULjException ulsql) {
            this.sqlstate = ulsql.getErrorCode();
            this.ErrMessage = ulsql.getMessage();
            Log.e("SQL ERROR", _sql );
            Log.e("SQL ERROR", this.ErrMessage );
            retVal = false;
            DbObject.close(ps, null);
        }
        return retVal;
    }


    /**
     * Reads the first syncParam row into the fields. mlUser is read as an int, so 42 becomes "42".
     * Any ULjException stores its message and makes the result false.
     */
    public boolean loadIni(){
        boolean bRet = true;
        ErrMessage = "";
        PreparedStatement ps;
        ResultSet rs;
        try {
            ps = getConnection().prepareStatement("select mlUser,ipwifi, ipinet, nPort from syncParam ");
            rs = ps.executeQuery();
            rs.next();
            syncUserName = String.valueOf(rs.getInt(1));
            syncHostWiFi = rs.getString(2);
            syncHostInet = rs.getString(3);
            syncPort = rs.getInt(4);
            rs.close();
            ps.close();
        } catch (ULjException ue) {
            ErrMessage = ue.getMessage();
            bRet = false;
        }
        // String.valueOf of an int is never empty, so this test matters only when the read failed
        // before syncUserName was ever set.
        if( syncUserName == null || syncUserName.equals("") ) bRet = false;
        return bRet;
    }


    /**
     * Accepts only an id made entirely of digits, such as "1234", because the value is
     * concatenated into both SQL statements below. An id like "12a" returns false with "Invalid
     * user id".
     */
    public boolean initDb(String uid) {

        if (uid == null || !uid.matches("\\d+")) {
            ErrMessage = "Invalid user id";
            return false;
        }
        // Both statements go through executeSQL with autocommit. Their results are not checked, so
        // initDb returns true whenever the id passes the check.
        executeSQL("set option global_database_id = " + uid );
        executeSQL("insert into syncParam( " +
                " mlUser ,nPort ,ipwifi, ipinet  " +
                ") values (" + uid + ",2440,'21', '203.0.113.10' ) " );
        syncUserName = uid;
        return true;
    }

    /**
     * Returns null when no row matches or the query throws. The finally block closes both the
     * statement and the result set on every path.
     */
    public String getParamValue( String _ParamName ){
        String _val = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = getConnection().prepareStatement("select param_value from systemParam where param_name = ?");
            ps.set(1, _ParamName);
            rs = ps.executeQuery();
            if (rs.next()) _val = rs.getString(1);
        } catch (ULjException e) {
            e.printStackTrace();
        } finally {
            DbObject.close(ps, rs);
        }
        return _val;
    }


    /**
     * Reads syncParam into local variables, so the loadIni fields stay as they were. _type "WIFI"
     * selects the Wi-Fi host and any other value selects the internet host, while a null _type
     * throws NullPointerException. The password is the hardware id, the new password is the device
     * name, and _ui observes progress.
     */
    public boolean synchronize(DataBaseSync _ui, String _type)
    {
        boolean bStat = true;
        PreparedStatement ps;
        ResultSet rs;

        try {
            ps = getConnection().prepareStatement("select mlUser,ipwifi, ipinet, nPort from syncParam ");
            rs = ps.executeQuery();
            rs.next();
            String _syncUserName = String.valueOf(rs.getInt(1));
            String _syncHostWiFi = rs.getString(2);
            String _syncHostInet = rs.getString(3);
            Integer _syncPort = rs.getInt(4);
            rs.close();
            ps.close();

            SyncParms syncParms = getConnection().createSyncParms(_syncUserName, "res_pda");
            syncParms.setSyncObserver(_ui);
            StreamHTTPParms streamParms = syncParms.getStreamParms();
            if( _type.equals("WIFI") ) streamParms.setHost( _syncHostWiFi );
                else streamParms.setHost(  _syncHostInet );
            streamParms.setPort(_syncPort);

            syncParms.setPassword( App.getInstance().getHardwareId() );
            syncParms.setNewPassword(App.getDeviceName());
            getConnection().synchronize(syncParms);
            ((App)getApplicationContext()).loadDbConstant();

        } catch (ULjException ue) {
            bStat = false;
            sqlError(ue);
            ue.printStackTrace();
        }
    return bStat;
    }


    /**
     * A null argument resets the state to 0 and "". For -1497 with two parameters, an unmapped
     * detail code sets ErrMessage to null. With any other parameter count, ErrMessage keeps its
     * previous value.
     */
    public void sqlError(ULjException ule){
        if (ule != null ){
            sqlstate = ule.getErrorCode();
            // -1497: server-side sync error; the second parameter holds the detail code
            if( sqlstate == -1497 ){
                if( ule.getParameterCount() == 2 ){
                    String errorDetail = ule.getParameter((short) 2);
                    ErrMessage = errorCodeMap.get(errorDetail);

                }
            }
            else ErrMessage = ule.getMessage();
        }
        else {sqlstate =0; ErrMessage = ""; }
    }

    /**
     * Runs on every start with an intent. put replaces existing keys, so repeated calls leave the
     * five entries unchanged.
     */
    private void initErrorCode(){
        errorCodeMap.put("4001", getString(R.string.sql_4001) );
        errorCodeMap.put("4002", getString(R.string.sql_4002));
        errorCodeMap.put("4003", getString(R.string.sql_4003));
        errorCodeMap.put("4009", getString(R.string.sql_4009));
        errorCodeMap.put("2002", getString(R.string.sql_2002));

    }

    /**
     * Returns true when the file already exists. Otherwise it creates the folder and an empty
     * database without a schema and returns false. On a ULjException the message is kept and the
     * result stays true.
     */
    public boolean setParam(){
        boolean bExt = true;
        ErrMessage = "";
        File file = new File(getDbFolder(), getDbFile());
        try {
            if (file.exists()) {
                DatabaseManager.createConfigurationFileAndroid(getDbFolder() + getDbFile(), getApplicationContext());
            } else{
                File folder = new File(getDbFolder());
                if (!folder.exists()) folder.mkdirs();
                ConfigPersistent config  = DatabaseManager.createConfigurationFileAndroid(getDbFolder() + getDbFile(), getApplicationContext());
                // A local one: the released connection must not stay in the conn field.
                Connection conn = DatabaseManager.createDatabase(config);
                bExt = false;
                conn.release();
            }
        } catch (ULjException e) {
            ErrMessage = e.getMessage();
        }
        return bExt;
    }

    /**
     * Each step is guarded by oldVersion, so stored 0 or 1 runs upV2 before DBVER is written as
     * newVersion. If upV2 throws, DBVER keeps its old value and the next start tries again.
     */
    public void upgradeSchema(Connection con, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 2) {
                UpgradeScript.getInstance().upV2(con);
            }
            updateDbVersion(con, newVersion);
        } catch (ULjException ue) {
            ue.printStackTrace();
        }
    }

    /**
     * Returns the stored DBVER, with 0 reported as 1. If the read throws, dbVersion is still 0, so
     * a DBVER row of 1 is inserted and 0 is returned. onStartCommand then upgrades from 0, which
     * applies upV2 and writes 2.
     */
    private int getDatabaseVersion(Connection con) {
        Integer dbVersion = 0;
        PreparedStatement stm = null;
        try {
            stm = con.prepareStatement("select param_value from systemParam where param_name = 'DBVER' ");
            final ResultSet rs = stm.executeQuery();
            rs.next();
            dbVersion = rs.getInt("param_value");
            if (dbVersion == null || dbVersion == 0) {
                rs.close();
                return 1;
            } else {
                return dbVersion;
            }
        } catch (ULjException e) {
            e.printStackTrace();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (ULjException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the try block threw before it could return, so dbVersion is still 0
        // there.
        if (dbVersion == 0) {
            try {
                stm = con.prepareStatement("insert into systemParam ( param_name, param_value ) values('DBVER',1) ");
                stm.execute();
                stm.close();
                con.commit();
            } catch (ULjException ue) {
                ue.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Updates the existing DBVER row and commits. Exceptions reach upgradeSchema, which prints
     * them.
     */
    private void updateDbVersion(Connection con, int newVerion) throws ULjException {
        final PreparedStatement ps = con.prepareStatement("update systemParam set param_value = ? where param_name = 'DBVER' ");
        ps.set(1, newVerion);
        ps.execute();
        con.commit();
    }


    /**
     * Runs SQL held in string resources: createtable_1 to createtable_N, then createpublication,
     * then createindex_1 to createindex_M, with counts from BuildConfig. A tableCount of 3 runs
     * createtable_1, createtable_2 and createtable_3. Each statement's ULjException is logged and
     * the next statement still runs, so the method returns true whenever it finishes. A missing
     * resource name makes getIdentifier return 0 and getString throw, which the ULjException
     * catches do not cover.
     */
    public boolean createSchema(Connection _conn){
        Resources res = getApplicationContext().getResources();
        Integer cnt = BuildConfig.tableCount;
        String cmd;
        String sql;
        PreparedStatement  ps;
        for (int i = 1; i <= cnt.intValue(); i++ ){
                cmd = "createtable_" + String.format("%d", i);
                sql = res.getString(res.getIdentifier(cmd, "string", getApplicationContext().getPackageName()));
                try {
                    Log.w("ITAPSERVICE", sql);
                    ps = _conn.prepareStatement(sql);
                    ps.execute();
                    ps.close();
                } catch (ULjException e) {
                    Log.e("ITAPSERVICE", e.getMessage() );
                }
            }

        // The publication runs after all tables exist and before any index.
        sql = res.getString(res.getIdentifier("createpublication", "string", getApplicationContext().getPackageName()));
        try {
            ps = _conn.prepareStatement(sql);
            ps.execute();
            ps.close();
        } catch (ULjException e) {
            Log.e("ITAPSERVICE", e.getMessage() );
        }

        cnt = BuildConfig.indexCount;
        for (int i = 1; i <= cnt.intValue(); i++ ){
            cmd = "createindex_" + String.format("%d", i);
            sql = res.getString(res.getIdentifier(cmd, "string", getApplicationContext().getPackageName()));
            try {
                ps = _conn.prepareStatement(sql);
                ps.execute();
                ps.close();
            } catch (ULjException e) {
                Log.e("ITAPSERVICE", e.getMessage() );
            }
        }
        return true;
    }



}
