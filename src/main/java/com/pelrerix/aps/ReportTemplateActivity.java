/*
 * Generic report screen configured by intent extras: layout, view and SQL resources are looked up
 * by name at run time. onCreate builds the list with the header layout named after REPORTVIEW plus
 * "_head". Once the database service connects, onServiceConnected creates the Report, loads its
 * SQL from the string resource named by REPORTSQL and runs the report for today. The button opens
 * a date picker, and the picked date runs btRetrieve again, which selects with a_date, computes
 * totals and rebinds the list with the REPORTVIEW row layout.
 */
package com.pelrerix.aps;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrerix.dbmg.asa.TemplateRecordAdapter;
import com.pelrerix.util.DateInput;
import com.pelrerix.util.TemplateChildActivity;

import java.util.Date;
import java.util.HashMap;

public class ReportTemplateActivity extends TemplateChildActivity {
    TemplateRecordAdapter Rec;
    String sReportData;
    String sReportView;
    String sReportSql;
    Report dbReport;
    String sTotalColumn;
    ListView lvReport;
    TextView ed_date;
    Button btRetrieve;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The activity requires these extras; without them getExtras returns null and onCreate
        // throws.
        sReportData = extras.getString("REPORTDATA");
        sReportView = extras.getString("REPORTVIEW");
        sReportSql = extras.getString("REPORTSQL");
        sTotalColumn = extras.getString("TOTALCOLUMN");
        int id = getResources().getIdentifier("listdialog_date", "layout",  getPackageName());
        setContentView(id);
        id = getResources().getIdentifier("cmn_listDialog", "id",  getPackageName());
        lvReport = findViewById(id);
        id = getResources().getIdentifier("ed_Date", "id", getPackageName());
        ed_date = findViewById(id);
        id = getResources().getIdentifier("bt_report_retrieve", "id", getPackageName());
        btRetrieve = findViewById(id);
        btRetrieve.setOnClickListener(view -> DatePickDialog(ed_date));
        id = getResources().getIdentifier(sReportView + "_head", "layout", getPackageName());
        View header = getLayoutInflater().inflate(id,null,false);
        // The header is added before any adapter is set, and the list starts selection after it.
        lvReport.addHeaderView(header, null, true);
        lvReport.setSelectionAfterHeaderView();
    }

    public void DatePickDialog(TextView et){
        DateInput di = new DateInput(this, et, false,
                (action, data) ->
                    {
                        Date curDate = (Date) data;
                        // The picked date is passed on as java.sql.Date for the a_date parameter.
                        btRetrieve(new java.sql.Date(curDate.getTime()));
                    });
        di.show();
    }

    public void btRetrieve(Date date){
        // dbReport is null until onServiceConnected, so this must not run earlier.
        HashMap<String, Object> param = new HashMap();
        param.put("a_date", date);
        dbReport.doSelect(param);
        // Receives the resource name from REPORTSQL, not the SQL text loaded into sSqlSelect.
        dbReport.doSelectTotal(sReportSql);
        int id = getResources().getIdentifier(sReportView, "layout", getPackageName());
        Rec = new TemplateRecordAdapter(this, id, dbReport.getRecords());
        Rec.setTemplate(id);
        lvReport.setAdapter(Rec);
    }
    public void onDismiss(DialogInterface dialogInterface){
    }

    @Override
    public String patternField(String _fieldname) {
        return "";
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        super.onServiceConnected(componentName, service);
        dbReport = new Report(this, databaseService);
        // The extra names a string resource, e.g. REPORTSQL "x" resolves to R.string.x.
        int id = getResources().getIdentifier(sReportSql, "string", getPackageName());
        dbReport.sSqlSelect = getResources().getString(id);
        btRetrieve(new java.sql.Date(new Date().getTime()));

    }
}
