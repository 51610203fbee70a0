/*
 * Holds string keys for broadcast messages. The top-level constants name message kinds, Requset
 * holds the key for a JSON payload, and FileDownload holds action values and extra names for
 * download progress. A sender and a receiver match only if both read the same constant.
 */
package com.pelrerix.dbmg.asa;

public class BroadcastMessages {

	public static String DBREQUEST 		= "dbRequest"; 
	public static String DBSTART 		= "dbStart"; 
	public static String DBCREATE 		= "dbCreate"; 
	public static String DBSELECT 		= "dbSelect"; 
	public static String DBSQL 			= "dbSql"; 
	public static String DBSQLNEWROW 	= "dbSqlNewRow"; 
	public static String DBRESULTSET 	= "dbResultSet"; 
	public static String FILEDOWNLOAD 	= "fileDownload"; 
	
	public static class Requset {
		public static String JSON = "json";
	}


	public static class FileDownload {
		public static String DOWNLOAD 		= "dwn"; 
		public static String FINISH 		= "stop"; 
		public static String action 		= "action"; 
		public static String total 			= "total"; 
		public static String current 		= "current"; 
		public static String currentFile 	= "curFile"; 
	}
	
	
	
}
