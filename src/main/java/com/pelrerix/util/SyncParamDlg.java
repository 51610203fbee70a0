/*
 * Dialog for editing the sync parameters. Retrieve selects the rows through SyncParam, maps and
 * fills the form from the first record, and wires the save button. onClose reads the form back
 * into that record, updates it and dismisses. Retrieve must run first, and the table needs at
 * least one row.
 */
package com.pelrerix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;

public class SyncParamDlg extends Dialog implements DialogInterface.OnClickListener{
    Button bSave;
    SyncParam dbSync;
    Context context;

    public SyncParamDlg(Context _context){
       super(_context);
       context = _context;
       setContentView(context.getResources().getIdentifier("syncparam", "layout", context.getPackageName()));
    }

    public void Retrieve(DbManagerService _db){
       dbSync = new SyncParam(_db);
       dbSync.doSelect(null);
       // A separately inflated copy of the same layout goes to mapToForm, while fillForm and
       // readForm are given this dialog itself.
       ViewGroup formLayout = (ViewGroup) getLayoutInflater().inflate(context.getResources().getIdentifier("syncparam", "layout", context.getPackageName()), null);
       dbSync.mapToForm(formLayout);
       // get(0) throws if the select returned no rows.
       dbSync.fillForm(this, dbSync.getRecords().get(0));

        bSave = findViewById(context.getResources().getIdentifier("mlParm_btSave", "id", context.getPackageName()));
        // The save button is wired here, not in the constructor, so saving works only after
        // Retrieve.
        bSave.setOnClickListener(v -> onClose());

   }

    //save and exit
    public void onClose(){
        // The form is read into the record before the update; otherwise the old values would be
        // written.
        dbSync.readForm(this, dbSync.getRecords().get(0));
        dbSync.updateRecord(0);

        this.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
