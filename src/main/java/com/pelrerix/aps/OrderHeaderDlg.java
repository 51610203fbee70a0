/*
 * Dialog for creating or editing an order header, bound to a DbDocHeader whose first record holds
 * the header fields. newOrder or openOrder must run before saving: they create dbHeader, load or
 * add the header record, fill the customer autocomplete through setAutoComplite and copy the
 * record onto the form. saveOrder reads the form back, checks the entered bonus against the
 * allowed bonus shown, saves the record and keeps the resulting id in orderId before dismissing.
 * isOpenDetail tells the caller whether the dialog was opened by newOrder.
 */
package com.pelrerix.aps;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrerix.aps.model.DbCustomer;
import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.dbmg.asa.TemplateRecordAdapter;
import com.pelrerix.util.App;
import com.pelrerix.util.DateInput;
import com.pelrerix.util.SyncParam;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderHeaderDlg extends Dialog implements View.OnClickListener {

    Context context;
    public String Custname;
    /**
     * Must be set by the caller before newOrder, which copies its NDEBT and NBONUS into the new
     * header.
     */
    public DbRecord CurrentCustomer;
    Button bOk;
    DbDocHeader dbHeader;
    public int orderId;
    /**
     * True after newOrder and false after openOrder.
     */
    boolean bOpenDetail;
    Integer custId;

    public OrderHeaderDlg(Context _context) {
        super(_context);
        context = _context;
        // The layout comes from App.configuration, so it must contain every view id looked up in
        // this class.
        setContentView(App.configuration.orderHeader);
        bOk = findViewById(R.id.ordHead_btOk);
        bOk.setOnClickListener(v -> {
            saveOrder();
        });

        final TextView edDate =  findViewById(R.id.ordHead_etExecDate);
        edDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog(edDate);
            }
        });

    }

    public void DatePickDialog(TextView et){
        DateInput di = new DateInput(context, et, true,null);
        di.show();
    }

    public boolean isOpenDetail() {
        return bOpenDetail;
    }

    public void saveOrder(){

        try{
            // A NullPointerException here, for example when neither newOrder nor openOrder has
            // created dbHeader, ends the save without closing the dialog.
            dbHeader.readForm(this, dbHeader.getRecords().get(0));
        }
        catch (NullPointerException e){
            return;
        }
        String sAllow = ((TextView) findViewById(R.id.ordHead_tvBonusAllow)).getText().toString();
        EditText edBonus = findViewById(R.id.ordHead_etBonus);
        String sBonus = edBonus.getText().toString();

        float bonus=0;float allowbonus=0;

        // Unparsable text leaves a value at 0. With an empty allowance, any positive bonus is
        // therefore rejected.
        try
        {allowbonus = Float.valueOf(sAllow);}
        catch (NumberFormatException e){}

        try
        {bonus = Float.valueOf(sBonus);}
        catch (NumberFormatException e){}

        // A bonus above the allowance is reset to the allowance with two decimals and a dot
        // separator (15.5 becomes "15.50" even in comma locales). The field turns red and the
        // dialog stays open; otherwise the field turns aqua and the save goes on.
        if (bonus > allowbonus){
            edBonus.setText(String.format("%.2f", allowbonus).replace(',','.'));
            edBonus.setBackgroundResource(R.color.OrangeRed);
            return;}
        else {edBonus.setBackgroundResource(R.color.Aqua);}

        // The value returned from saving record 0 becomes orderId, which callers read after
        // dismissal.
        orderId = dbHeader.updateRecord(0);
        dismiss();
    }

    public void onClick(View v) {

    }

    /**
     * Отобразить в диалоговом окне покупателей в виде AutoCompleteTextView
     * @param partner_id - id клиента, который надо сделать текущим
     * @param enabled - доступность списка
     */
    private void setAutoComplite(DbManagerService db, Integer partner_id, boolean enabled){
        // Loads customers for the autocomplete, narrowed to one customer when partner_id is given.
        DbCustomer cust = new DbCustomer(context, db);

        AutoCompleteTextView partner =  findViewById(R.id.ordhead_partner);
        partner.setEnabled(enabled);

        // в строку select для поиска покупателя добавляем выражение для поиска покупателя по partner_id
        String query = cust.sSqlListCust;
        if (partner_id != null){
            query = query.replace("/*!W*/", " where cust_id = " + partner_id.toString());
        }

        // читаем покупателя и формируем адаптер, в том числе устанавливаем покупателя, по которому строится заказ
        List<DbRecord> custList = cust.doSelect(new HashMap<String, Object>(), query,
                0, false, false, "CUST_ID", "CUST_NAME");
                // The matched customer's name is put into the field; with no match the field text
                // is left as it is.
                DbRecord curCust = cust.findByObjectValue("CUST_ID", partner_id, custList);
        if (curCust != null) {
            partner.setText((String) curCust.getValue("CUST_NAME"));
        }
        // Only an enabled field gets the list and the selection listener. Picking a customer
        // writes its CUST_ID into PARTNER_ID of header record 0, so dbHeader must exist before
        // this runs.
        if (enabled)
        {
            ArrayAdapter<DbRecord> adapter = new ArrayAdapter<DbRecord>(
                    context,
                    android.R.layout.simple_dropdown_item_1line,
                    custList
            );
            partner.setAdapter(adapter);
            partner.setOnItemClickListener((parent, view, position, id) -> {
                DbRecord rec = (DbRecord) parent.getAdapter().getItem(position);
                Integer cust_id = (Integer) rec.getValue( "CUST_ID");
                dbHeader.getRecords().get(0).setValue("PARTNER_ID", cust_id);

            });
        }
    }


    /**
     * The customer field is editable only when _ClientId is null; in that case setAutoComplite
     * replaces the adapter set here. Header defaults for a new order are filled in after the DocId
     * 0 select.
     */
    public void newOrder(DbManagerService _db, Integer _ClientId) {
        SyncParam sp = new SyncParam(_db);
        sp.doSelect(null);
        bOpenDetail = true;
        AutoCompleteTextView Partner;
        final ViewGroup layout;
        DbCustomer cust = new DbCustomer(context, _db);
        List<DbRecord> custList = cust.doSelect(new HashMap<String, Object>(), cust.sSqlListCust,
                0, false, false, "CUST_ID", "CUST_NAME");

        Partner = findViewById(R.id.ordhead_partner);
        TemplateRecordAdapter adapter = new TemplateRecordAdapter(context, R.layout.custrecord, custList);
        Partner.setAdapter(adapter);

        dbHeader = new DbDocHeader(context, _db);
        HashMap<String, Object> _parm = new HashMap<String, Object>();
        _parm.put("DocId", 0);
        dbHeader.doSelect(_parm);
        custId = _ClientId;
        orderId = 0;
        setAutoComplite(_db, _ClientId, _ClientId == null);
        int _row = dbHeader.addRecord();
        DbRecord rec = dbHeader.getRecords().get(_row);
        if (App.configuration.defaultPayType != null)
            rec.setValue("PAY_TYPE", App.configuration.defaultPayType);
        rec.setValue("PARTNER_ID", _ClientId);
        // The sync parameters must return a row with MLUSER, or this line throws; the user id is
        // stored as text.
        rec.setValue("PERSONNEL_ID", ((Integer) sp.getRecords().get(0).getValue("MLUSER")).toString());
        rec.setValue("NDEBT", (Float) CurrentCustomer.getValue("NDEBT"));
        rec.setValue("ALLOWBONUS", (Float) CurrentCustomer.getValue("NBONUS"));
        rec.setValue("OPER_TYPE", 1);
        Date d = Calendar.getInstance().getTime();
        rec.setValue("OPER_DATE", d);
        // Inflates a separate orderhead layout for mapToForm; fillForm then writes rec into this
        // dialog.
        layout = (ViewGroup) getLayoutInflater().inflate(R.layout.orderhead, null);



        // Connect data model onto layout
        dbHeader.mapToForm(layout);
        dbHeader.fillForm(this, rec);
    }

    /**
     * Opens an existing header by DocId with the customer fixed; bOpenDetail is false so the
     * caller can tell this path apart.
     */
    public void openOrder(DbManagerService _db, Integer _orderId) {
        SyncParam sp = new SyncParam(_db);
        sp.doSelect(null);

        bOpenDetail = false;
        final ViewGroup layout;
        dbHeader = new DbDocHeader(context, _db);
        HashMap<String, Object> _parm = new HashMap<String, Object>();
        _parm.put("DocId", _orderId);
        dbHeader.doSelect(_parm);

        orderId = _orderId;
        DbRecord _rec = dbHeader.getRecords().get(0);

        setAutoComplite(_db, (Integer) _rec.getValue( "PARTNER_ID"), false);
        layout = (ViewGroup) getLayoutInflater().inflate(R.layout.orderhead, null);

        // Connect data model onto layout
        dbHeader.mapToForm(layout);
        dbHeader.fillForm(this, _rec);
    }

}
