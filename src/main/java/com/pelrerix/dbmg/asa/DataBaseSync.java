/*
 * Runs a database synchronization in the background while a progress dialog reports its state,
 * then offers an app update when needed. onPreExecute shows the dialog, and doInBackground passes
 * this object to DB.synchronize along with the network type. As a SyncObserver, syncProgress
 * receives callbacks, stores the byte counts and publishes a text that onProgressUpdate puts in
 * the dialog. onPostExecute replaces the dialog with a summary whose Close button calls
 * checkUpdate. When the allowed version is newer, downloadFile fetches the package through
 * DownloadManager, and a one-shot receiver hands it to InstallFile.
 */
package com.pelrerix.dbmg.asa;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.welredex.ultralitejni12.SyncObserver;
import com.welredex.ultralitejni12.SyncResult;
import com.pelrerix.aps.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DataBaseSync extends AsyncTask<Integer, String, Boolean> implements SyncObserver { 

	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it stays null until the task starts.
	 */
	ProgressDialog progressDialog; 
	DbManagerService DB;
	Context context;
	/**
	 * Byte totals from the latest syncProgress callback, written during the sync and read in
	 * onPostExecute for the summary.
	 */
	long uploadBytes;
	long downlowdBytes;
	String netType;
	/**
	 * Version code taken from the VERSIONCODE parameter; checkUpdate compares the installed
	 * version against it.
	 */
	private int  versionAllow;
	
	public DataBaseSync(DbManagerService _DB, Context _context, String _netType ) {
		DB = _DB;
		context = _context; 
		netType = _netType;
		uploadBytes   = 0;
		downlowdBytes = 0;
		 
	}
	
	
	/**
	 * Maps a sync state code to its localized label. Codes outside 0 to 14 give an empty string,
	 * so the progress text then starts directly with the sent part.
	 */
	private String parseState(int _state) { 
		String sState = "";
		
        switch (_state) { 
	        case 0:  sState = context.getString(R.string.STARTING); break;			
	        case 1:  sState = context.getString(R.string.CONNECTING); break;		
	        case 2:  sState = context.getString(R.string.SENDING_HEADER); break;	
	        case 3:  sState = context.getString(R.string.SENDING_TABLE); break;		
	        case 4:  sState = context.getString(R.string.SENDING_DATA); break;		
	        case 5:  sState = context.getString(R.string.FINISHING_UPLOAD); break;
	        case 6:  sState = context.getString(R.string.RECEIVING_UPLOAD_ACK); break;	
	        case 7:  sState = context.getString(R.string.RECEIVING_TABLE); break;	
	        case 8:  sState = context.getString(R.string.RECEIVING_DATA); break;	
	        case 9:  sState = context.getString(R.string.COMMITTING_DOWNLOAD); break;
	        case 10: sState = context.getString(R.string.ROLLING_BACK_DOWNLOAD); break;	
	        case 11: sState = context.getString(R.string.SENDING_DOWNLOAD_ACK); break;	
	        case 12: sState = context.getString(R.string.DISCONNECTING); break;	        			
	        case 13: sState = context.getString(R.string.DONE); break;	        
	        case 14: sState = context.getString(R.string.ERROR); break;	        		
	        }
	        
        return sState;	
	}

	/**
	 * Scales a byte count to b, Kb or Mb, dividing by 1024 only while the value is strictly above
	 * 1024. For example 1024 gives " 1024 b", 1536 gives "   1.50 Kb" and 2097152 gives "   2.00
	 * Mb", with the default locale's decimal mark; larger values stay in Mb.
	 */
	private String parseBytes(long _bytes) {
 		
		float  fVal =  (float) _bytes;
        String sType = "b";
        if(fVal > 1024)
		{
			fVal /= 1024;
			sType = "Kb";
		}

		if(fVal > 1024)
		{
			fVal /= 1024;
			sType = "Mb";
		}
		
		String sFrm;
		if(sType.equals("b"))
			sFrm = "%5.0f";
		else 
			sFrm = "%7.2f";
		
		return String.format(sFrm, fVal) + " " + sType;
	}
	
    @Override
    protected void onPreExecute() { 
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.sync_in_process));
    } 
 
    @Override
	protected Boolean doInBackground(final Integer... args) { 

    	// Any exception from the sync is logged and reported as a failed sync, which onPostExecute
    	// then shows.
    	Boolean retVal = false;   
    		try {
				retVal = DB.synchronize(this, netType); 
			} catch (Exception e) {
			Log.e("tag", e.getMessage());
			} 
		    
		return retVal; 
	} 

  @Override
    protected void onProgressUpdate(final String... values) {
    	try {
    		// Runs on the UI thread; the only value ever published is the text built in
    		// syncProgress.
    		progressDialog.setMessage( values[0]);
    	} catch(Exception e) {
    		Log.e("tag", e.getMessage());
    	}
    }

    @Override
	protected void onPostExecute(final Boolean result) {
    	// The dialog may already be closed or detached from its window if the activity went away,
    	// so dismissal is guarded and that exception is ignored.
    	if (progressDialog!=null){
		    if ( progressDialog.isShowing() ) {
		    	try {
		    		progressDialog.dismiss();
		    	}  catch (IllegalArgumentException e){ /* not attached to window manager */}
		    }
    	}
    	
    	 // Nothing to show without a context.
        if( context == null )
            return; 

        // The summary lists the sent and received sizes. The outcome text is inserted in front
        // afterwards, and on failure DB.ErrMessage is appended at the end.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(android.R.string.dialog_alert_title);
        StringBuilder sb = new StringBuilder();
        
        sb.append( context.getString(R.string.sync_send) + parseBytes(uploadBytes) ); 
		sb.append( context.getString(R.string.sync_receive) + parseBytes(downlowdBytes) );
		if (result) 
		{ 
			sb.insert(0, context.getString(R.string.sync_success)); 
		}
		else {
			sb.insert(0, context.getString(R.string.sync_failed));
			sb.append("\n\r" + DB.ErrMessage);
	    }

		b.setMessage(sb.toString());
		
        // When the user presses close, dismiss and check for a new version.
        b.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() { 
            public void onClick(final DialogInterface dlg, final int which) {
                dlg.dismiss(); 
               checkUpdate();
            } 
        }); 
        b.create().show(); 
    }
 
	@Override
	public boolean syncProgress(int state, SyncResult result) { 
		// Called by the sync library while DB.synchronize runs; the counters are kept so
		// onPostExecute can show the final totals after the sync returns.
		uploadBytes = result.getSentByteCount();
		downlowdBytes = result.getReceivedByteCount(); 
		 
		String progressText = parseState(state) +  context.getString(R.string.sync_send) + parseBytes(uploadBytes) +
				 context.getString(R.string.sync_receive) + parseBytes(downlowdBytes); 

        // This callback runs during doInBackground, off the UI thread, so the text is handed to
        // onProgressUpdate instead of being set on the dialog here.
        publishProgress(progressText); 
		return false;
	}
	
 
	/**
	 * checks for new version.
	 */
	public void checkUpdate() {
		
		// A missing VERSIONCODE sets the threshold to 0. For example, an installed versionCode of
		// 12 against a value of "14" shows the prompt titled with 14, while an equal or higher
		// code shows nothing.
		String sVal = DB.getParamValue("VERSIONCODE");
		if(sVal != null)
			versionAllow = new Integer(sVal);
		else
			versionAllow = 0;

		int version = 0;
		// If the package lookup fails, version stays 0, so any positive threshold triggers the
		// prompt.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// if we do no have last version, than show message and allow to
		// download.
		if (version < versionAllow)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			alertDialog.setTitle(String.format(context.getString(R.string.title_new_version), versionAllow));
			alertDialog.setMessage(context.getString(R.string.text_new_version));
			// Only the Yes button starts a download; No just closes the dialog.
			alertDialog.setButton(context.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downloadFile("");
						}
					});
			alertDialog.setButton2( context.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.show();

		}
	}

	/**
	 * Downloads file.
	 */
	public void downloadFile(String _folder) {
		 
		DB.getParamValue("LOCALHOST");
		DB.getParamValue("REMOTEHOST");

		String fileName = DB.getParamValue("FILENAME");
		// The URL is APK_PATH with FILENAME appended directly, so APK_PATH must end with whatever
		// separator the server path needs.
		String url = DB.getParamValue("APK_PATH") + fileName;
		
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		request.setDescription(context.getString(R.string.program_update));
		request.setTitle(fileName);

		// Registered before the request is enqueued, so the receiver exists when the completion
		// broadcast arrives. It reacts to the first completion broadcast it receives, unregisters
		// itself and starts the install of fileName.
		BroadcastReceiver receiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// The onReceive parameter hides the field, so the outer context, which did the
					// registering, is named explicitly.
					DataBaseSync.this.context.unregisterReceiver(this);
					InstallFile(fileName);
		        }
		    }
		};
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
		 
		// file name will be the same as the file name in the server file path
		request.setDestinationInExternalPublicDir("db", fileName);

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		File file = new File("/mnt/sdcard/db/", fileName);

		// A previous copy is removed before enqueueing, so the install step does not open an older
		// package left at that path.
		if (file.exists()) {
			file.delete();
		}
 
		manager.enqueue(request); 
	}

	public void InstallFile(String fileName) {
		
		// ACTION_VIEW with the package-archive MIME type asks the system to open the file in the
		// package installer; the path must match where downloadFile saved it.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(new File("/sdcard/db/" + fileName)),
				"application/vnd.android.package-archive");
 
		context.startActivity(intent); 
		
	}

	/**
	 * If net has access to specified address
	 * 
	 * @param _address
	 *            for check
	 * @return if available
	 */
	public boolean isOnline(String _address) {
		// Requires an active or connecting network first, then blocks for up to 3000 ms waiting
		// for the host to answer. Unknown hosts and I/O errors are printed and give false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {

			boolean reachable = false;
			try {
				reachable = InetAddress.getByName(_address).isReachable(3000); // Timeout in ms
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return reachable;
		}
		return false;
	}


}
