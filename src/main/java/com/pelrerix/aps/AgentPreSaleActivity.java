/*
 * Main screen of the app: it shows a three-column grid of configured task items and, if the layout
 * has one, a list of reports, and turns the action strings they produce into sync runs, a
 * parameter dialog, data deletion or report screens. It binds to DbManagerService in onResume and
 * unbinds in onPause, and the sync, parameter and delete actions use the bound instance held in
 * databaseService. Grid items send their actions to OnClickListItem, and buttons send their tags
 * to OnClickButton. Yes/no questions go through the inner MessageBoxDlg, which passes the answer
 * back to onMessageBoxClick together with an action key such as EXIT or DELALL.
 */
package com.pelrerix.aps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrerix.common.TaskItemAdapter;
import com.pelrerix.dbmg.asa.DataBaseSync;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.util.App;
import com.pelrerix.util.ReportManager;
import com.pelrerix.util.SyncParamDlg;

import java.util.Map;

public class AgentPreSaleActivity extends AppCompatActivity
		implements DialogInterface.OnDismissListener, ServiceConnection
{


	private RecyclerView.LayoutManager mLayoutManager;
	protected RecyclerView mRecyclerView;
	private TaskItemAdapter mAdapter;
	ListView menuList;
	int allowVersion;
	SharedPreferences prefs;
	Map<String, String> totalReport;
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected, so it stays null from the
	 * bind call in onResume until the connection callback arrives.
	 */
	DbManagerService databaseService;
	/**
	 * Set to true in onResume, on connection and after a successful unbind in onPause, and set to
	 * false on disconnect.
	 */
	boolean mBound;
	private static final int W_SYNC_PARAM = 1;
	private static final int W_REPORT_LIST = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout comes from the app configuration and must be set before initMenuList and the
		// findViewById calls below, which look up views in it.
		setContentView(App.configuration.mainLayout);
		initMenuList();
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Builds a thread policy that allows every operation and installs it for the current
		// thread, so StrictMode reports nothing for work done on it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String sVal = "";
		try
		{
			// If the lookup throws NameNotFoundException, sVal stays empty and the title ends with
			// " v ".
			PackageInfo pInfo = AgentPreSaleActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
			sVal = pInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}
		setTitle(getTitle() + " v " + sVal);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((App) getApplication()).setCurrentActivity(this);
		// The service is bound on each resume and unbound in onPause, so the two calls always come
		// in pairs across the activity's visible lifetime.
		Intent intent = new Intent(this, DbManagerService.class);
		this.bindService(intent, this, Context.BIND_AUTO_CREATE);
		mBound = true;
		mRecyclerView = findViewById(R.id.rvTest);
		mLayoutManager = new GridLayoutManager(this, 3);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// A new adapter is built on each resume from the configuration's task list, so changes to
		// that list show the next time the screen returns.
		mAdapter = new TaskItemAdapter(App.configuration.taskList);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new TaskItemAdapter.ClickListener()
		{
			@Override
			public void onItemClick(int position, View v)
			{
				// Each task item runs its own action and gets a callback that passes its result
				// string to OnClickListItem, which then dispatches on that string.
				mAdapter.taskList.get(position).doAction(AgentPreSaleActivity.this, userData -> {
					AgentPreSaleActivity.this.OnClickListItem(userData);
				});
			}

			@Override
			public void onItemLongClick(int position, View v)
			{

			}
		});

	}

	@Override
	protected void onPause()
	{
		Log.d("ITAPSERVICE", "Untrade onPause");
		clearReferences();
		// unbindService throws IllegalArgumentException when the connection is not registered, so
		// the catch keeps onPause from failing in that case.
		try
		{
			this.unbindService(this);
			mBound = false;
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		MessageBoxDlg mb = new MessageBoxDlg(this);
		mb.show(getString(R.string.msg_exit), "EXIT");
	}

	private void clearReferences()
	{
		// The current activity is cleared only if it is still this one, so an activity that has
		// already registered itself in App is left as it is.
		Activity currActivity = ((App) getApplication()).getCurrentActivity();
		if(this.equals(currActivity))
			((App) getApplication()).setCurrentActivity(null);
	}

	private void initMenuList()
	{
		menuList = findViewById(R.id.lvMenuList);

		// The report list is optional: when the layout has no lvMenuList view, nothing is set up
		// and no report menu is shown.
		if(menuList != null)
		{
			menuList.setOnItemClickListener((parent, view, position, id) -> {
				// The clicked row's report view and SQL name are copied into the intent, so
				// ReportTemplateActivity opens the report chosen in that row.
				ReportManager.ReportInfo row = ((TemplateTaskAdapter) menuList.getAdapter()).getItem(position);
				Intent intent = new Intent(this, ReportTemplateActivity.class);
				intent.putExtra("REPORTDATA", "Report");
				intent.putExtra("REPORTVIEW", row.getReportView());
				intent.putExtra("REPORTSQL", row.getReportSql());
				startActivity(intent);
			});
			TemplateTaskAdapter adapter = new TemplateTaskAdapter(
					this, // context
					R.layout.tasklist_item, // layout file
					App.configuration.getReportManager().getReportList()); // source data
			menuList.setAdapter(adapter);
		}
	}

	/**
	 * Only F_SYNC_INET, F_SYNC_PARAM and F_DEL_OLD do anything here; any other action string is
	 * ignored.
	 */
	public void OnClickListItem(String action)
	{
		if(action.equals("F_SYNC_INET"))
		{
			DoSync("INET");
			return;
		}
        if (action.equals("F_SYNC_PARAM")) {
            SyncParamDlg hDlg = new SyncParamDlg(this);
            // The dialog reads its data through databaseService, so it depends on the service
            // being connected by this point.
            hDlg.Retrieve(databaseService);
            hDlg.show();
            return;
        }
        if (action.equals("F_DEL_OLD"))
        {
            MessageBoxDlg mb = new MessageBoxDlg(this);
            mb.show(getString(R.string.title_del_data),"DELALL");
        }

	}

	// button click handler
	public void OnClickButton(View v)
	{
		Intent intent;
		// The view's tag decides the action, and the tag must have at least two characters because
		// its first two are compared with "F_".
		String action = v.getTag().toString();

		if(action.substring(0, 2).equals("F_"))
		{
			if(action.equals("F_APP_PARAM"))
			{
				return;

			}
			else if(action.equals("F_SYNC_INET"))
			{
				DoSync("INET");
				return;

			}
			if(action.equals("F_SYNC_PARAM"))
			{
				SyncParamDlg hDlg = new SyncParamDlg(this);
				hDlg.Retrieve(databaseService);
				hDlg.show();
				return;
			}

			// These checks are separate ifs rather than else-ifs, but each one compares the tag
			// with a different literal, so at most one branch runs for a given tag.
			if(action.equals("F_ADD_PAY"))
			{
				intent = new Intent(this, CustomerPaymentActivity_.class);
				startActivity(intent);
			}
			// Report section
			if(action.equals("F_REP_DL"))
			{
				try
				{
					// F_REP_DL, F_REP_PLAN and F_REP_CUST all open ReportTemplateActivity and
					// differ only in the REPORTVIEW and REPORTSQL extras; F_REP_DL takes its SQL
					// name from the configuration.
					intent = new Intent(this, Class.forName("com.pelrerix.aps.ReportTemplateActivity"));
					intent.putExtra("REPORTDATA", "Report");
					intent.putExtra("REPORTVIEW", "reportdl");
					intent.putExtra("REPORTSQL", App.configuration.brandReportName);
					startActivity(intent);
				}
				catch(ClassNotFoundException e)
				{
					Toast.makeText(getApplicationContext(), action + " Class NotFound ", Toast.LENGTH_SHORT).show();

				}
			}
			if(action.equals("F_REP_PLAN"))
			{
				try
				{
					intent = new Intent(this, Class.forName("com.pelrerix.aps.ReportTemplateActivity"));
					intent.putExtra("REPORTDATA", "Report");
					intent.putExtra("REPORTVIEW", "report_plan");
					intent.putExtra("REPORTSQL", "db_report_plan");
					startActivity(intent);
				}
				catch(ClassNotFoundException e)
				{
					Toast.makeText(getApplicationContext(), action + " Class NotFound ", Toast.LENGTH_SHORT).show();

				}
			}
			if(action.equals("F_REP_CUST"))
			{
				try
				{
					intent = new Intent(this, Class.forName("com.pelrerix.aps.ReportTemplateActivity"));
					intent.putExtra("REPORTDATA", "Report");
					intent.putExtra("REPORTVIEW", "reportdl");
					intent.putExtra("REPORTSQL", "db_report_total");
					startActivity(intent);
				}
				catch(ClassNotFoundException e)
				{
					Toast.makeText(getApplicationContext(), action + " Class NotFound ", Toast.LENGTH_SHORT).show();

				}
			}
            if (action.equals("F_DEL_OLD")) {
                MessageBoxDlg mb = new MessageBoxDlg(this);
                mb.show(getString(R.string.title_del_data), "DELALL");
            }
        }
        else
        {
            try {
                // A tag without the "F_" prefix is taken as a class name in com.pelrerix.aps. For
                // example, tag "X" starts com.pelrerix.aps.X.
                intent = new Intent(this, Class.forName("com.pelrerix.aps." + action));
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Toast.makeText(getApplicationContext(), action + " Class NotFound ", Toast.LENGTH_SHORT).show();
            }
        }
    }


	private void startDbService(String userId)
	{
		Log.w("ITAPSERVICE", "Untrade startDbService ");
		Intent intent = new Intent(this, DbManagerService.class);
		// The userId argument is sent to the started service under the extra key "action".
		intent.putExtra("action", userId); // parameters
		startService(intent); // start async_db_service
	}

	private void DoSync(String _netType)
	{
		// The sync task gets the bound service, this activity and the network type, which is
		// "INET" for both callers here.
		DataBaseSync dbSync = new DataBaseSync(databaseService, this, _netType);
		dbSync.execute(2000);
	}

	public void onMessageBoxClick(String action, boolean result)
	{
		// The service is stopped explicitly before finish() because a service started with
		// startService keeps running after the activity has unbound from it.
		if(action.equals("EXIT") && result)
		{
			Log.d("ITAPSERVICE", "Press exit button ");
			Intent servIntent = new Intent(getApplicationContext(), DbManagerService.class);
			stopService(servIntent);
			finish();
			return;
		}

		// Deletion runs only after a yes answer and only while the service is connected.
		if(action.equals("DELALL") && result && databaseService != null)
		{
            Snackbar sb;
            String sResult;
            String delStr = getResources().getString(R.string.db_util_delete_detail_old);
            // The header delete runs only after the detail delete succeeds, so a failure in the
            // first step skips the second, and the service's ErrMessage is added to the message
            // shown to the user.
            if (databaseService.executeSQL(delStr)) {
                if (databaseService.executeSQL(getResources().getString(R.string.db_util_delete_header_old)))
                    sResult = getString(R.string.msg_data_deleted);
                else
                    sResult = getString(R.string.msg_data_deleted_error) + databaseService.ErrMessage;
            } else
                sResult = getString(R.string.msg_data_deleted_error) + databaseService.ErrMessage;
            // The Snackbar is attached to the grid that onResume sets up, and it is shown with
            // light cyan background and black text.
            sb = Snackbar.make(mRecyclerView, sResult, Snackbar.LENGTH_LONG);
            View snackBarView = sb.getView();
            snackBarView.setBackgroundColor(getResources().getColor(R.color.LightCyan));
            TextView textView = snackBarView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.Black));
            sb.show();

        }
	}

	/**
	 * A reusable yes/no dialog that hands the user's answer to onMessageBoxClick together with the
	 * action key given to show.
	 */
	protected class MessageBoxDlg
	{
		String Action, Title;
		boolean Retval = false;
		DialogInterface.OnClickListener dialogClickListener;
		AgentPreSaleActivity context;
		AlertDialog.Builder builder;
		public MessageBoxDlg(AgentPreSaleActivity _context)
		{
			context = _context;
			dialogClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The positive button gives true and the negative gives false, and either way
					// the answer is reported together with the Action stored by the most recent
					// show call.
					switch(which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							Retval = true;
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							Retval = false;
							break;
					}
					context.onMessageBoxClick(Action, Retval);
				}
			};
			// The builder is created once per dialog object, and each show call only replaces its
			// message before showing a new dialog.
			builder = new AlertDialog.Builder(context);
			builder.setPositiveButton(R.string.yes, dialogClickListener);
			builder.setNegativeButton(R.string.no, dialogClickListener);
		}

		/**
		 * Stores the action key and shows the dialog; the user's answer comes later through
		 * onMessageBoxClick.
		 */
		public boolean show(String title, String action)
		{
			Action = action;
			builder.setMessage(title);
			builder.show();
			return (Retval);
		}
	}

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

	@Override
	public void onServiceConnected(ComponentName className,
								   IBinder service)
	{
		// Bound to DbManagerService, cast the IBinder and get the service
		// instance
		DbManagerService.LocalBinder binder = (DbManagerService.LocalBinder) service;
		Log.d("ITAPSERVICE", "Untrade onServiceConnected");
		// The cast above requires the binder returned by DbManagerService to be its LocalBinder,
		// which gives direct access to the service object.
		databaseService = binder.getService();
		mBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		databaseService = null;
		mBound = false;
		Log.d("ITAPSERVICE", "Untrade onServiceDisconnected");
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
