/*
 * Manages one local UltraLite database file: creating it with its schema, running SQL, reading
 * parameter tables and synchronizing with a remote server. getInstance hands out one shared
 * object, and setParam must run first to set the folder, file and Context that the other methods
 * use. The methods that run statements open a fresh connection through connectDb, do their work
 * and release it before returning. Failures are recorded in the shared ErrMessage and sqlstate
 * fields, and later calls overwrite them.
 */
package com.pelrerix.dbmg.asa;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.welredex.ultralitejni12.ConfigPersistent;
import com.welredex.ultralitejni12.Connection;
import com.welredex.ultralitejni12.DatabaseManager;
import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ResultSet;
import com.welredex.ultralitejni12.StreamHTTPParms;
import com.welredex.ultralitejni12.SyncParms;
import com.welredex.ultralitejni12.ULjException;

import java.io.File;

public class DbManager {

	private static DbManager instance = null;

	Context context;
	ConfigPersistent _config;
	/**
	 * Replaced on each connectDb; it keeps its previous object when the database file is missing.
	 */
	Connection _conn;

	public int ml_uid;

	/**
	 * Error code and text of the last failure. executeSQL, getParamValue and sqlError set both,
	 * while the other methods set only ErrMessage.
	 */
	public int sqlstate;

	public String ErrMessage;
	public String dbFile;
	public String dbFolder;
	public String agentName;
	String syncUserName;
	String syncHostWiFi;
	String syncHostInet;
	/**
	 * Read from the dbsyncversion string resource in setParam and passed with the user name to
	 * createSyncParms in synchronize.
	 */
	String syncVersion;
	
	int    syncPort ; 
	 
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private DbManager() { }

	public static DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	/**
	 * Fills data base parameters and tries to create new if not exists
	 * @param _folder
	 * @param _dbFile
	 * @param _context
	 */
	public void setParam(String _folder, String _dbFile, Context _context) {
	 
		this.dbFolder = _folder;
		this.dbFile = _dbFile;
		this.context = _context;

		this.ErrMessage = "";

		// The configuration path is dbFolder concatenated with dbFile, so dbFolder must end with a
		// separator to name the same file the existence check looks at; for example "/data/db/"
		// and "app.udb" give "/data/db/app.udb".
		File file = new File(dbFolder, dbFile);
		try {
			if (file.exists())
				_config = DatabaseManager.createConfigurationFileAndroid(dbFolder + dbFile, context);
			else {
				
				// A new database gets its folder created if needed, is created empty and is then
				// filled by createSchema.
				File folder = new File( dbFolder);
				if(!folder.exists()) folder.mkdirs();
				
				_config = DatabaseManager.createConfigurationFileAndroid(dbFolder + dbFile, context);
				_conn = DatabaseManager.createDatabase( _config);
				// each schema statement connects on its own
				_conn.release();

				createSchema();
			} 
		} catch (ULjException e) {
			ErrMessage = e.getMessage();
		}  

		Resources res = context.getResources();
		// getIdentifier returns 0 for a missing resource and getString then throws, so this
		// resource must exist even when opening the database failed.
		syncVersion = res.getString( res.getIdentifier("dbsyncversion", "string", context.getPackageName()  ));
		
	}

	/**
	 * Connects to data base
	 */
	public void connectDb() {
		
		try{
			// Does nothing when the file is missing, leaving _conn as it was. Errors are only
			// printed, so callers notice them only when they use _conn.
			File file = new File(dbFolder, dbFile);
			if (file.exists()) {
				_config = DatabaseManager.createConfigurationFileAndroid(dbFolder + dbFile, context);
				_conn = DatabaseManager.connect(_config);
			}
		} catch (ULjException e) {
			 e.printStackTrace();			
		} catch (NullPointerException ne) {
			ne.printStackTrace();			
		} catch (Exception ee) {
			ee.printStackTrace();			
		}

	}

	/**
	 * Disconnect from data base
	 */
	public void disconnectDb() {
		try {
			_conn.release();
		} catch (ULjException e) { 
			e.printStackTrace();
		}
	}

	/**
	 * commits data base
	 */
	public void commitDb() {
		try {
			_conn.commit();
		} catch (ULjException e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Rollback data base
	 */
	public void rollbackDb() {
		try {
			_conn.rollback();
		} catch (ULjException e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Deletes data base
	 */
	public void deleteDb() {

		File file = new File(dbFolder, dbFile);
		file.delete();
	}

	/**
	 * Execute SQL command
	 * @param _sql
	 * @return boolean true if success
	 */
	public boolean executeSQL(String _sql) {
		boolean retVal = true;
		// Each statement gets its own connection and transaction: commit on success, rollback on
		// failure, then release.
		connectDb();

		try {
			PreparedStatement ps = _conn.prepareStatement(_sql);
			ps.execute();

		} catch (ULjException ulsql) {
			// The failure is shown as a toast and logged with the SQL text; returning false lets
			// callers such as createSchema combine results.
			sqlstate   = ulsql.getErrorCode();
			ErrMessage = ulsql.getMessage(); 
			Toast.makeText(context.getApplicationContext(), ErrMessage,
					Toast.LENGTH_LONG).show();
			
			Log.e("SQL ERROR", _sql);
			Log.e("SQL ERROR", ErrMessage);
			retVal = false;
		}

		if (retVal)
			commitDb();
		else
			rollbackDb();

		disconnectDb();
		return retVal;
	}

	/**
	 * Reads the parameters of synchronization from the table syncParam
	 * 
	 * @return true if success
	 */
	public boolean loadIni() {

		ErrMessage = "";
		boolean bRet = false;

		try {

			connectDb();

			PreparedStatement ps = _conn.prepareStatement("select mlUser,ipwifi, ipinet, nPort from syncParam ");

			ResultSet rs = ps.executeQuery();

			// Only the first row of syncParam is used; its values are copied into the user, host
			// and port fields.
			rs.next();

			syncUserName = String.valueOf(rs.getInt(1));
			syncHostWiFi = rs.getString(2);
			syncHostInet = rs.getString(3);
			syncPort = rs.getInt(4);
			bRet = true;

			disconnectDb();

		} catch (ULjException ue) {
			ErrMessage = ue.getMessage();
			bRet = false;
			disconnectDb();
		}

		return bRet;
	}

	/**
	 * Initialization of the database. Sets global_database_id, fill syncParam
	 * default values.
	 * 
	 * @param _uid
	 * @return true
	 */
	public boolean initDb(String _uid) {

		// The option and the default row each go through executeSQL, which commits them
		// separately; the defaults come from the def_wifi, def_inet and def_port string resources.
		connectDb();

		this.executeSQL("set option global_database_id = " + _uid);
 
		Resources res = context.getResources();
		String  sWifi = res.getString( res.getIdentifier("def_wifi", "string", context.getPackageName()  ));
		String  sInet = res.getString(res.getIdentifier("def_inet", "string", context.getPackageName()  ));
		String sPort  = res.getString(res.getIdentifier("def_port", "string", context.getPackageName()  ));

		// Values are concatenated into the SQL. The uid and port go in unquoted, so they must be
		// numeric, while both hosts are quoted.
		this.executeSQL("insert into syncParam( mlUser ,nPort ,ipwifi, ipinet  ) values ("	+ _uid + "," + sPort 
				+ ",'" + sWifi + "', '" + sInet + "' ) ");

		disconnectDb();

		syncUserName = _uid;

		return true;
	}

	/**
	 * find the value for paramName in the table systemParam
	 * 
	 * @param _ParamName
	 * @return ParamValue
	 */
	public String getParamValue(String _ParamName) {

		String _val = null;

		try {
			connectDb();

			// The name is bound as a parameter. The result is the first matching row, or null when
			// no row matches or the query fails.
			PreparedStatement ps = _conn
					.prepareStatement("select param_value from systemParam where param_name = ?");
			ps.set(1, _ParamName);

			ResultSet rs = ps.executeQuery();

			if (rs.next()) {

				_val = rs.getString(1);

			}
			disconnectDb();

		} catch (ULjException e) {
			String txt = e.getMessage();
			Toast.makeText(context.getApplicationContext(), txt,
					Toast.LENGTH_LONG).show();
			sqlstate   = e.getErrorCode();
			ErrMessage = e.getMessage(); 
			disconnectDb();
		}

		return _val;
	}

	/**
	 * Synchronize - synchronizes local data base with remote.
	 * 
	 * @param _ui
	 * @param _type
	 * @return boolean true if success
	 */
	public boolean synchronize(DataBaseSync _ui, String _type) {

		boolean bStat = true;
		ErrMessage = "";

		/* Use the TelephonyManager to obtain a reference to the device. */
		TelephonyManager m_telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		/* Use the TelephonyManager to obtain the device type. */
		int deviceType = m_telephonyManager.getPhoneType();

		/* Every device type is synchronized the same way. */
		switch (deviceType) {
		default:

			// Reads syncParam again rather than using the fields loadIni filled, so settings
			// changed in the table take effect on the next sync.
			connectDb();

			try {
				PreparedStatement ps = _conn
						.prepareStatement("select mlUser,ipwifi, ipinet, nPort from syncParam ");

				ResultSet rs = ps.executeQuery();

				rs.next();

				String _syncUserName = String.valueOf(rs.getInt(1));
				String _syncHostWiFi = rs.getString(2);
				String _syncHostInet = rs.getString(3);
				Integer _syncPort = rs.getInt(4);

				SyncParms syncParms = _conn.createSyncParms(_syncUserName,
						syncVersion);
				// Progress callbacks go to _ui.syncProgress, which updates its dialog text.
				syncParms.setSyncObserver(_ui);

				StreamHTTPParms streamParms = syncParms.getStreamParms();

				// Only the exact text "WIFI" picks the Wi-Fi host; any other type uses the
				// internet host.
				if (_type.equals("WIFI"))
					streamParms.setHost(_syncHostWiFi);
				else
					streamParms.setHost(_syncHostInet);

				streamParms.setPort(_syncPort);

				// Blocks until the sync finishes or throws; a ULjException marks the sync failed
				// and keeps its message for the caller.
				_conn.synchronize(syncParms);

			} catch (ULjException ue) {
				bStat = false;
				ErrMessage = ue.getMessage(); 
				ue.printStackTrace();
			}

			disconnectDb();
		}
 
		return bStat;

	}

	/**
	 * Find SQL error and fills ErrMessage
	 * @param ule
	 */
	public void sqlError(ULjException ule) {
		// Passing null clears the last error.
		if (ule != null) {
			sqlstate = ule.getErrorCode();
			ErrMessage = ule.getMessage(); 
			Toast.makeText(context.getApplicationContext(), ErrMessage,
					Toast.LENGTH_LONG).show();
		} else {
			sqlstate = 0;
			ErrMessage = "";
		}
	}

	/**
	 * Creates schema of local table definitions from string resources
	 * @return boolean true if success
	 */
	public boolean createSchema() {
		
		boolean _ret = true;
		Integer _cnt;
		String cmd;
		
		Resources res = context.getResources();
		// Runs createtable_1 to createtable_N, where N is schema_table_cnt, so "3" runs
		// createtable_1, createtable_2 and createtable_3. It then runs the publication and then
		// createindex_1 up to schema_index_cnt, so the tables exist before anything refers to
		// them.
		_cnt = Integer.valueOf( res.getString( res.getIdentifier("schema_table_cnt", "string", context.getPackageName()  ) ));
		
		for(int i = 1; i <= _cnt; i++){
			cmd = "createtable_" + String.format("%d", i);
			String sql = res.getString(res.getIdentifier(cmd, "string", context.getPackageName()  ));
			// executeSQL comes before the &&, so every statement still runs after an earlier
			// failure; the result is true only if all of them succeed.
			_ret = executeSQL( sql) && _ret;
		}

		String sql = res.getString(res.getIdentifier( "createpublication", "string", context.getPackageName()  ));
		_ret = executeSQL( sql) && _ret;

		_cnt = Integer.valueOf( res.getString( res.getIdentifier("schema_index_cnt", "string", context.getPackageName()  ) ));
		
		for(int i = 1; i <= _cnt; i++){
			cmd = "createindex_" + String.format("%d", i);
			String sql1 = res.getString(res.getIdentifier(cmd, "string", context.getPackageName()  ));
			_ret = executeSQL( sql1) && _ret;
		}

		
		return _ret;

	}
}
