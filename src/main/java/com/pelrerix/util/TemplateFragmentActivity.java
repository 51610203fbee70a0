/*
 * Base for activities that bind to DbManagerService on each resume and unbind on each pause,
 * registering and unregistering themselves as the application's current activity along the way.
 * Each resume also forces the soft keyboard hidden. The bound service is exposed through
 * getDatabaseService. hideKeyboard takes a view and falls back to the focused one. MessageBoxDlg
 * delivers Yes/No answers to onMessageBoxClick, and showSnakBar shows messages that stay until
 * acknowledged.
 */
package com.pelrerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;

public abstract class TemplateFragmentActivity extends AppCompatActivity
        implements DialogInterface.OnDismissListener,viewFieldParcer,ServiceConnection {
    /**
     * Menu resource for onCreateOptionsMenu; 0 leaves the activity without an options menu.
     */
    public int menuId = 0;

    protected View mainLayout;
    public MessageBoxDlg MessageBox;
    /**
     * Null until onServiceConnected after a resume; unbinding in onPause does not clear it, only a
     * lost connection does.
     */
    protected DbManagerService databaseService;
    protected boolean mBound;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity's resources for the button labels, so it is built once the activity
        // is created.
        MessageBox = new MessageBoxDlg(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = false;
        if (menuId != 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menuId, menu);
            retVal = true;
        }
        return retVal;
    }

    public void onMessageBoxClick(String _Action, boolean _result) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the keyboard also stays hidden when the user returns to this
        // activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((App) this.getApplication()).setCurrentActivity(this);
        Log.d("ITAPSERVICE", "TFragment  onResume");
        Intent intent = new Intent(this, DbManagerService.class);
        // The boolean result is ignored; if binding fails, onPause's unbindService throws
        // IllegalArgumentException, which is caught there.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        Log.d("ITAPSERVICE", "TFragment  onPause");
        // Clears the application's current activity only if it still points to this instance.
        this.clearReferences();
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Log.d("ITAPSERVICE", "TFragment  onServiceConnected");
        // Valid only for the local binder DbManagerService hands out in the same process.
        DbManagerService.LocalBinder  binder = (DbManagerService.LocalBinder) service;
        databaseService = binder.getService();
        mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Called when the connection is lost, not on unbindService.
        databaseService = null;
        mBound = false;
    }

    private void clearReferences(){
        Activity currActivity = ((App)this.getApplication()).getCurrentActivity();
        if (this.equals(currActivity))
            ((App)this.getApplication()).setCurrentActivity(null);
    }


    @Override
    public boolean parseField(View _view, DbRecord _rec, String _fieldname) {
        return false;
    }

    @Override
    public String patternField(String _fieldname) {
        return null;
    }

    /**
     * Passing null targets the focused view; if nothing has focus either, nothing happens.
     * HIDE_IMPLICIT_ONLY leaves in place a keyboard the user opened explicitly.
     */
    protected void hideKeyboard(View current){
        View view;
        if (current == null) {
            view = getCurrentFocus();
        } else {
            view = current;
        }
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Returns null before the first connection or after a lost one.
     */
    public DbManagerService getDatabaseService() {
        return databaseService;
    }

    /**
     * Yes/No dialog whose answer goes to onMessageBoxClick together with the Action given to show;
     * the builder and listener are reused for every show.
     */
    public class MessageBoxDlg {
        boolean Retval = false;
        String Action;
        TemplateFragmentActivity context;
        DialogInterface.OnClickListener dialogClickListener;
        String Title;
        AlertDialog.Builder builder;


        public MessageBoxDlg(TemplateFragmentActivity _context) {
            context = _context;
            dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Other button codes keep the previous Retval; only these two buttons are
                    // defined.
                    switch (which){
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
            builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(getString(R.string.yes), dialogClickListener);
            builder.setNegativeButton(getString(R.string.no), dialogClickListener);
        }

        /**
         * Returns immediately after showing, so the result is the previous dialog's answer, false
         * before the first; the current answer arrives in onMessageBoxClick.
         */
        public boolean show(String _title, String _Action) {
            Action = _Action;
            builder.setMessage(_title);
            builder.show();
            return Retval;
        }
    }

    protected void showSnakBar(String message) {
        // Stays on screen until its OK action dismisses it, with white multi-line text on the
        // accent colour.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(false);
        snackbar.setAction(R.string.ok, v -> snackbar.dismiss());
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.show();
    }


}
