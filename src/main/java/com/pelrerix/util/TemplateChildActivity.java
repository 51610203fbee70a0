/*
 * Base for activities that share one lifecycle pattern. Each resume registers the activity as the
 * application's current one and binds to DbManagerService; each pause unregisters it and unbinds,
 * so databaseService and mBound follow the connection. The default viewFieldParcer methods decline
 * every field, so ViewHolder falls back to plain formatting unless a subclass overrides them.
 * MessageBoxDlg shows a Yes/No dialog and reports the answer through onMessageBoxClick, which
 * subclasses override. Subclasses set menuId and mainLayout to get an options menu and keyboard
 * hiding.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;

public abstract class TemplateChildActivity extends AppCompatActivity
        implements DialogInterface.OnDismissListener,viewFieldParcer,ServiceConnection {
    /**
     * Menu resource to inflate; 0 means no options menu, and it must be set before the framework
     * first builds the menu.
     */
    public int menuId = 0;

    /**
     * Used only for its window token when hiding the keyboard; while null, hideKeyboard does
     * nothing.
     */
    protected View mainLayout;
    public MessageBoxDlg MessageBox;
    /**
     * Null until onServiceConnected runs after a resume, so callers should check it or mBound
     * before use.
     */
    protected DbManagerService databaseService;
    protected boolean mBound;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ITAPSERVICE", "TemplateChildActivity onCreate");
        super.onCreate(savedInstanceState);
        // Built here rather than at the field declaration because the dialog constructor reads
        // string resources, which need the activity's context.
        MessageBox = new MessageBoxDlg(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("ITAPSERVICE", "TemplateChildActivity onStart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((App) this.getApplication()).setCurrentActivity(this);
        Log.d("ITAPSERVICE", "TemplateChildActivity onResume");
        Intent intent = new Intent(this, DbManagerService.class);
        // Binding is asynchronous: true only means the request was accepted, and databaseService
        // is filled in later by onServiceConnected.
        boolean ret = bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (ret) {
            Log.d("ITAPSERVICE", "TemplateChildActivity bind service ok");
        } else {
            Log.d("ITAPSERVICE", "TemplateChildActivity bind service failed");
        }
    }

    @Override
    protected void onPause() {
        Log.d("ITAPSERVICE", "TemplateChildActivity onPause");
        // Clears the application's current activity only while it still points to this instance,
        // so another activity's registration is left alone.
        this.clearReferences();
        // unbindService throws IllegalArgumentException when no binding is held, for example after
        // a failed bind in onResume, and that case is only printed. Unbinding does not call
        // onServiceDisconnected, so databaseService keeps its last value afterwards.
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Log.d("ITAPSERVICE", "TemplateChildActivity onServiceConnected");
        // The cast holds only for the local binder DbManagerService returns within the same
        // process.
        DbManagerService.LocalBinder  binder = (DbManagerService.LocalBinder) service;
        databaseService = binder.getService();
        mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("ITAPSERVICE", "TemplateChildActivity onServiceDisconnected");
        databaseService = null;
        mBound = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false tells the framework not to show a menu, which is the case while menuId
        // is 0.
        boolean retVal = false;
        if (menuId != 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menuId, menu);
            retVal = true;
        }
        return retVal;
    }

    private void clearReferences(){
        Activity currActivity = ((App)this.getApplication()).getCurrentActivity();
        if (this.equals(currActivity))
            ((App)this.getApplication()).setCurrentActivity(null);
    }

    /**
     * Declines every field, so ViewHolder.fillForm uses its default text formatting; subclasses
     * override this to render a field themselves and return true.
     */
    @Override
    public boolean parseField(View _view, DbRecord _rec, String _fieldname) {
        return false;
    }

    /**
     * Receives the Action passed to MessageBox.show and whether Yes was pressed; does nothing by
     * default.
     */
    public void onMessageBoxClick(String _Action, boolean _result) {}

    @Override
    public String patternField(String _fieldname) {
        return null;
    }

    protected void hideKeyboard(){
        if (mainLayout != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        }
    }

    /**
     * Yes/No confirmation built once per activity; every show reuses the same builder and button
     * listener.
     */
    protected class MessageBoxDlg {
        /**
         * Last answer, kept between dialogs; starts false.
         */
        boolean Retval = false;
        String Action;
        TemplateChildActivity context;
        DialogInterface.OnClickListener dialogClickListener;
        String Title;
        AlertDialog.Builder builder;


        public MessageBoxDlg(TemplateChildActivity _context) {
            context = _context;
            dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the two buttons the builder defines reach here; dismissing with back
                    // does not call this listener, so onMessageBoxClick is not called then.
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
         * Stores the action key and shows a new dialog, then returns at once, before the user can
         * answer, so the returned value is what the previous click set (false if none). The
         * current answer arrives in onMessageBoxClick with this Action.
         */
        public boolean show(String _title, String _Action) {
            Action = _Action;
            builder.setMessage(_title);
            builder.show();
            return Retval;
        }
    }

    protected void showSnakBar(String message) {
        // LENGTH_INDEFINITE keeps the bar up until its OK action dismisses it.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
        // snackbar_text is the design library's message view; single-line is turned off so long
        // messages wrap.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(false);
        snackbar.setAction(R.string.ok, v -> snackbar.dismiss());
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.show();
    }


}
