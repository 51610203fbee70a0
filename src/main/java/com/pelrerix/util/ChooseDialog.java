/*
 * Dialog that lists DbRecord rows in layouts looked up by name. showData sets the list and clears
 * the last choice; tapping a row stores it in row and dismisses the dialog, so callers read row
 * after dismissal, where null means nothing was picked.
 */
package com.pelrerix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrerix.dbmg.asa.DbRecord;

import java.util.List;

public class ChooseDialog extends  Dialog implements  View.OnClickListener{
    ListView listDlg;
    public int ChooseID = 0;
    Context context;
    public DbRecord row;
    ArrayAdapter<DbRecord> listAdapter;
    List<DbRecord> listData;

    public ChooseDialog(Context _context){
        super(_context);
        context = _context;
        // The layout and list ids are resolved by name at runtime, so they must exist in the app
        // package's resources.
        setContentView(context.getResources().getIdentifier("listdialog", "layout", context.getPackageName()));
        listDlg = findViewById(context.getResources().getIdentifier("cmn_listDialog", "id", context.getPackageName()));
        listDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // showData must run before any tap, since listData stays null until it is called.
                row = listData.get(i);
                onSelectItem();
            }
        });
    }

    public void showData(List<DbRecord>  ls){
        listData = ls;
        // ArrayAdapter shows each record through its toString in the listrow layout.
        listAdapter = new ArrayAdapter<DbRecord>(context, context.getResources().getIdentifier("listrow", "layout", context.getPackageName()), listData);
        listDlg.setAdapter(listAdapter);
        row = null;
    }

    private void  onSelectItem(){
        dismiss();
    }


    @Override
    public void onClick(View view) {
        dismiss();
    }
}
