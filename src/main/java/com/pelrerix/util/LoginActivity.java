/*
 * Start screen that checks that external storage is mounted and whether the database file exists.
 * If the file exists, it opens the main activity, whose class is loaded by name. Otherwise it
 * creates the db folder and waits for the user to enter a number, which is saved to shared
 * preferences before App starts the database service with "DBCREATE". A local broadcast receiver,
 * registered only while the activity is resumed, opens the main activity when the DBCREATE
 * broadcast arrives.
 */
package com.pelrerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.BroadcastMessages;

import java.io.File;

public class LoginActivity extends Activity {
    BroadcastReceiver mRegistrationBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Without mounted storage the database path cannot be used, so an error dialog is shown,
        // and return skips the file check and the receiver setup.
        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            // Setting Dialog Title
            alertDialog.setTitle(getString(R.string.title_sdcard_error));
            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.msg_sdcard_error));

            alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                    // System.exit ends the whole process, not only this activity.
                    System.exit(0);
                }
            });

            alertDialog.show();
            return;
        }

        // check for Database file
        String fileName = Environment.getExternalStorageDirectory().getPath() + "/db/";
        File file = new File(fileName, "res_pda.udb");
        if (!file.exists() ) {
            // Database not found
            File fld = new File(fileName);
            // mkdirs also creates any missing parent folders, so the service has a folder to
            // create the file in.
            if (!fld.exists()) {
                fld.mkdirs();
            }
        }else{
            Log.d("ITAPSERVICE", "Login Activity start next  " );
            // startMainActivity finishes this activity, but onCreate carries on below and still
            // creates the receiver.
            startMainActivity();
        }
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("ITAPSERVICE", "LOgin Get Broadcast " );
                // The IntentFilter already limits delivery to DBCREATE, so this check repeats that
                // rule.
                if (intent.getAction().equals(BroadcastMessages.DBCREATE)){
                  startMainActivity();
                }
            }
        };


    }

    @Override
    protected void onResume() {
        super .onResume();
        // Registered in onResume and unregistered in onPause, so any DBCREATE broadcast sent while
        // the activity is paused is not received here.
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(BroadcastMessages.DBCREATE));
    }

    @Override
    protected void onPause() {
        super .onPause();
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        finish();
        System.exit(0);
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void startMainActivity(){
        try {
            // The target class is loaded by name. If it is missing, the stack trace is printed and
            // the user stays on this screen.
            Intent intent = new Intent(LoginActivity.this, Class.forName("com.pelrerix.aps.AgentPreSaleActivity"));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the entered text as USERNAME in the MLUSER preferences, then has App start the service
     * with "DBCREATE". The main activity opens once the DBCREATE broadcast comes back. commit
     * writes synchronously, so the value is stored before the service start is requested.
     */
    public void onInstallClick(View v){
        EditText manager = findViewById(R.id.login_number);
        String managerId = manager.getText().toString();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MLUSER", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USERNAME", managerId);
        editor.commit();
        Log.d("ITAPSERVICE", "Login  Start service with create");
        ((App) getApplicationContext()).startDbService("DBCREATE");

    }

}
