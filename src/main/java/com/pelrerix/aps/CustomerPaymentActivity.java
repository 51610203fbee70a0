/*
 * Creates or edits a single customer payment document header. The "action" extra chooses between a
 * new record for the given partner and loading the record with the given id. The sum and partner
 * come from the form: the partner autocomplete writes PARTNER_ID straight into the shared record
 * rec, and is locked whenever a partner is already known. On the save menu, saveOrder checks both
 * fields, stamps fixed payment values, today's dates and the current user, then writes the record;
 * the activity finishes only if that succeeds.
 */
package com.pelrerix.aps;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.pelrerix.aps.model.DbCustomer;
import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.common.IntentParam;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.SyncParam;
import com.pelrerix.util.TemplateChildActivity;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.document_layout)
@OptionsMenu(R.menu.paymentmenu)
public class CustomerPaymentActivity extends TemplateChildActivity {

    /**
     * Filled from the launching intent: docId for an existing document, action to pick new or
     * edit, and partnerId to preset the customer of a new payment.
     */
    @Extra("id")
    int docId;
    @Extra("action")
    int action;
    @Extra("acPartner")
    int partnerId;
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    List<DbRecord> custList;
    @ViewById(R.id.pay_sum)
    protected EditText etSum;
    @ViewById(R.id.pay_customer)
    protected AutoCompleteTextView acPartner;
    DbDocHeader paymentDoc;
    /**
     * The one header record the form edits; onServiceConnected sets it, the autocomplete listeners
     * change its PARTNER_ID, and saveOrder fills and writes it.
     */
    DbRecord rec;
    private Menu currentOptionsMenu;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @AfterViews
    public void initView() {
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        currentOptionsMenu = menu;
        if (null != currentOptionsMenu) {
            currentOptionsMenu.clear();
            getMenuInflater().inflate(R.menu.paymentmenu, currentOptionsMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curId = item.getItemId();
        switch (curId) {
            case R.id.m_pay_save:
                if (saveOrder()) finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        paymentDoc = new DbDocHeader(this, databaseService);
        HashMap<String, Object> parm = new HashMap();
        // New payment: a select with DocId 0, then a fresh record is added, fetched by the index
        // addRecord returns, and given the partner from the extra.
        if (action == IntentParam.ActionType.NEW.getValue()) {
            parm.put("DocId", 0);
            paymentDoc.doSelect(parm);
            rec = paymentDoc.getRecords().get(paymentDoc.addRecord());
            rec.setValue("PARTNER_ID", Integer.valueOf(partnerId));
        } else {
            parm.put("DocId", docId);
            // Existing payment: record 0 is loaded, and its PARTNER_ID replaces the extra value
            // before the stored sum is shown.
            partnerId = 0;
            paymentDoc.doSelect(parm);
            rec = paymentDoc.getRecords().get(0);
            partnerId = (Integer) rec.getValue("PARTNER_ID");
            etSum.setText(rec.getValue("NSUM").toString());
        }
        // The autocomplete is always set up enabled, then locked when a partner is known, so only
        // a new payment without a preset partner lets the user choose one.
        setAutoComplite(databaseService, partnerId, true);
        if (partnerId != 0)
            acPartner.setEnabled(false);
    }

    /**
     * Returns false and leaves the activity open when the sum is empty or no partner is chosen
     * (null or 0), and also when the sum does not parse as a float.
     */
    private boolean saveOrder() {
        String sumText = etSum.getText().toString();
        if (sumText == null || sumText.isEmpty()) {
            etSum.setError(Html.fromHtml("<font color='blue'>" + getString(R.string.err_enter_sum) + "</font>"));
            return false;
        }
        etSum.setError(null);
        Float fSum;
        try {
            fSum = Float.valueOf(etSum.getText().toString());
        } catch (NumberFormatException e) {
            etSum.setError(Html.fromHtml("<font color='blue'>" + getString(R.string.err_enter_sum) + "</font>"));
            return false;
        }
        // PARTNER_ID is 0 when no partner was preset or when the user cleared the autocomplete
        // text.
        if (rec.getValue("PARTNER_ID") == null || rec.getValue("PARTNER_ID").equals(0)) {
            acPartner.setError(Html.fromHtml("<font color='blue'>" + getString(R.string.err_enter_partner) + "</font>"));
            return false;
        }
        etSum.setError(null);
        // OPER_TYPE 2 and PAY_TYPE 0 are fixed for every payment saved here; both dates are set to
        // today, and bonus and shipment sum to zero.
        rec.setValue("OPER_TYPE", 2);
        rec.setValue("OPER_DATE", new Date((new java.util.Date()).getTime()));
        rec.setValue("NSUM", fSum);
        rec.setValue("PAY_TYPE", 0);
        rec.setValue("NBONUS", 0f);
        rec.setValue("DSHIPMENT", new Date((new java.util.Date()).getTime()));
        rec.setValue("NOTES", "");
        rec.setValue("SUMSHIPMENT", 0f);
        SyncParam sp = new SyncParam(databaseService);
        sp.doSelect(null);
        DbRecord param = sp.getRecords().get(0);
        // The current user comes from the first SyncParam row and is stored as a string.
        rec.setValue("PERSONNEL_ID", ((Integer) param.getValue("MLUSER")).toString());
        paymentDoc.updateRecord(0);
        return true;
    }

    /**
     * Loads every customer, shows the name of the one whose CUST_ID matches partner_id, and
     * attaches the dropdown and listeners only when the field is enabled.
     */
    private void setAutoComplite(DbManagerService db, Integer partner_id, boolean enabled) {
        DbCustomer cust = new DbCustomer(this, db);
        this.custList = cust.doSelect(new HashMap(), cust.sSqlListCust, 0, false, false, "CUST_ID", "CUST_NAME");
        DbRecord curCust = cust.findByObjectValue("CUST_ID", partner_id, this.custList);
        acPartner.setEnabled(enabled);
        if (curCust != null)
            acPartner.setText((String) curCust.getValue("CUST_NAME"));
        if (enabled) {
            // ArrayAdapter shows each DbRecord through its toString in the dropdown.
            ArrayAdapter<DbRecord> adapter = new ArrayAdapter<DbRecord>(this, android.R.layout.simple_dropdown_item_1line, this.custList);
            acPartner.setAdapter(adapter);
            acPartner.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the text resets PARTNER_ID to 0, so saveOrder rejects the payment
                    // until a customer is picked again.
                    if (s.toString() == null || s.toString().isEmpty())
                        rec.setValue("PARTNER_ID", Integer.valueOf(0));
                }
            });
            acPartner.setOnItemClickListener((parent, view, position, id) -> {
                // This local rec is the picked customer row; it hides the field, so the document
                // record is reached through CustomerPaymentActivity.this.rec.
                DbRecord rec = (DbRecord) parent.getAdapter().getItem(position);
                Integer cust_id = (Integer) rec.getValue("CUST_ID");
                CustomerPaymentActivity.this.rec.setValue("PARTNER_ID", cust_id);
                CustomerPaymentActivity.this.acPartner.dismissDropDown();
            });
        }
    }

}
