/*
 * Loads and saves operation headers, using one resource query narrowed in two ways: by operation
 * id, or by a type bitmask together with a partner. NOTES packs two UI fields into one string: its
 * first character is the payment-type spinner position, the second is a separator, and the rest is
 * the note text. fillComputedField splits NOTES into the two views, and parseComputeItem writes
 * one view back while keeping the other part. updateRecord inserts a header with no id and updates
 * any other.
 */
package com.pelrerix.aps.model;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;
import java.util.Date;

public class DbDocHeader extends DbObject {

    public static final int SQL_SELECT_LIST = 1001;

    public String sSqlSelectList;
    public String sSqlDeletDetail;

    public DbDocHeader(Context _context, DbManagerService _db ) {
        super(_db, "OPER_ID", "VSHOWNAME");
        sSqlSelect = _context.getResources().getString(R.string.db_oper_select);
        sSqlSelect = sSqlSelect .replace("/*!W*/", " where op.oper_id  = :DocId ");
        sSqlSelectList = _context.getResources().getString(R.string.db_oper_select);
        // The type filter is a bitmask test, so a mask of several type bits matches headers of any
        // of those types.
        sSqlSelectList = sSqlSelectList.replace("/*!W*/", " where (oper_type & :a_operType) <> 0   and partner_id   = :ClientSpId ");
        sSqlInsert = _context.getResources().getString(R.string.db_oper_insert);
        sSqlUpdate = _context.getResources().getString(R.string.db_oper_update);
        sSqlDelete = _context.getResources().getString(R.string.db_oper_delete);
        sSqlDeletDetail = _context.getResources().getString(R.string.db_oper_delete_detail);
    }


    @Override
    public void fillComputedField(View view, DbRecord row, String fieldname) {

        // Shows the note part only, for example "2&Paid" shows "Paid". A value that is null or
        // shorter than three characters shows as empty.
        if (fieldname.equals("NOTES")) {
            String  val  = (String) row.getValue ("NOTES");
            if (val != null  && val.length() >=3 ) val = val.substring(2);
            else val="";
            ((EditText)view).setText(val);
            return;
        }
        // The first character of NOTES selects the spinner position, for example "2&Paid" selects
        // 2. A null, empty or non-digit value falls through the catch and selects 0.
        if (fieldname.equals("PAYMENTTYPE")) {
            Spinner spin = (Spinner)view;
            String  val  = (String) row.getValue ("NOTES");
            int pos  = 0;
            try{
                pos =  Integer.valueOf(val.substring(0,1));
            } catch (Exception e) {
            }
            spin.setSelection(pos);

            return;
        }
    }

    @Override
    public void parseComputeItem(View view, DbRecord row, String fieldname) {
        int pos  = 0;
        String  val = "";
        String  prevValue  = (String) row.getValue ("NOTES");
        if (prevValue == null) prevValue = "";
        String prevPay, prevNotes;
        // Splits the stored value: "1&old" gives payment "1" and note "old". A two-character value
        // keeps its first character with an empty note. A value of length 0 or 1 gives payment
        // "0".
        if (prevValue.length() >=3) {
            prevPay = prevValue.substring(0,1);
            prevNotes =  prevValue.substring(2);
        } else {
            if (prevValue.length() >1 ) prevPay =  prevValue.substring(0,1);
            else prevPay = "0";
            prevNotes =  "";
        }

        if (fieldname.equals("NOTES")) {
            try{
                val = ((EditText) view).getText().toString();
                // Keeps the stored payment and replaces the note: with "1&old" stored and "new"
                // typed, NOTES becomes "1&new".
                row.setValue ("NOTES", prevPay + "&" + val);
            } catch (Exception e) {
                //no operation
            }
            return;
        }


        if (fieldname.equals("PAYMENTTYPE")) {

            Spinner spin = (Spinner)view;
            pos = spin.getSelectedItemPosition();
            // Keeps the stored note and replaces the payment: position 3 with "1&old" stored gives
            // "3&old".
            row.setValue ("NOTES",  String.valueOf(pos) + "&" + prevNotes);
            return;
        }

    }



    @Override
    protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> param, DbRecord record) {
        switch (sqlType){
            // Both select codes bind parameter 1 from param.get(0), which must be an Integer; the
            // list also binds the client id, parameter 2, from param.get(1).
            case SQL_SELECT :
                try {
                    ps.set( 1 , ((Integer) param.get(0)).intValue());
                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;
            case SQL_SELECT_LIST :
                try {
                    ps.set( 1 , ((Integer) param.get(0)).intValue());
                    ps.set( 2 , ((Integer) param.get(1)).intValue());
                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;
            // Delete is keyed by the record's OPER_ID.
            case SQL_DELETE :
                try {
                    ps.set("oper_id", ((Integer) record.getValue("OPER_ID")).intValue());
                } catch (ULjException e) {
                    e.printStackTrace();
                }

                break;
            // Insert needs non-null values for every field it unboxes. SUMSHIPMENT alone may be
            // null, and it is then stored as 0.
            case SQL_INSERT :
                try {
                    ps.set("oper_date", (Date)record.getValue ("OPER_DATE"));
                    ps.set("vground", (String) record.getValue("VGROUND"));
                    ps.set( "partner_id" , ((Integer) record.getValue("PARTNER_ID")).intValue());
                    ps.set( "personnel_id" , ((Integer) record.getValue("PERSONNEL_ID")).intValue());
                    ps.set( "pay_type" , ((Integer) record.getValue("PAY_TYPE")).intValue());
                    ps.set("nsum", ((Float) record.getValue("NSUM")).floatValue());
                    ps.set("nbonus", ((Float) record.getValue("NBONUS")).floatValue());
                    ps.set( "notes" , (String) record.getValue("NOTES"));
                    ps.set( "oper_type" , ((Integer) record.getValue("OPER_TYPE")).intValue());
                    if (record.getValue("SUMSHIPMENT")!= null) ps.set("sumShipment", ((Float) record.getValue("SUMSHIPMENT")).floatValue());
                    else ps.set("sumShipment", 0.0F);
                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;

            // Update binds neither the partner, the personnel nor the operation type, so those
            // keep their stored values.
            case SQL_UPDATE :
                try {
                    ps.set("oper_date", (Date)record.getValue ("OPER_DATE"));
                    ps.set("vground", (String) record.getValue("VGROUND"));
                    ps.set( "pay_type" , ((Integer) record.getValue("PAY_TYPE")).intValue());
                    ps.set("nsum", ((Float) record.getValue("NSUM")).floatValue());
                    ps.set("oper_id", ((Integer) record.getValue("OPER_ID")).intValue());
                    ps.set("nbonus", ((Float) record.getValue("NBONUS")).floatValue());
                    ps.set( "notes" , (String) record.getValue("NOTES"));
                    if (record.getValue("SUMSHIPMENT") != null)  ps.set("sumShipment", ((Float) record.getValue("SUMSHIPMENT")).floatValue());
                    else ps.set("sumShipment", 0.0F);
                } catch (ULjException e) {
                    e.printStackTrace();
                }

                break;

        }
        return true;
    }

    @Override
    public int updateRecord(int _position) {
        DbRecord _curRow = getRecords().get(_position);
        String _Action;
        Integer orderId;

        try {
            orderId = (Integer) _curRow.getValue("OPER_ID");
        }catch (NullPointerException e) {
            orderId = 0;
        }

        // A missing or zero OPER_ID marks an unsaved header.
        if (orderId == null || orderId.equals(0)) _Action = "INSERT";
        else  _Action = "UPDATE";

        if (_Action.equals("INSERT")) {
            // The id returned by the insert is written back into OPER_ID, so a later save of this
            // row takes the update branch. That id is also what the method returns.
            orderId = doSql(new ArrayList<>(),  sSqlInsert, SQL_INSERT, true , _curRow);
            _curRow.setValue("OPER_ID", orderId);
        } else if (_Action.equals("DELETE")) {
            doSql(new ArrayList<Object>(), sSqlDelete, SQL_DELETE, false, _curRow);
            _curRow.setValue("OPER_ID", null);
        } else {
            doSql(new ArrayList<Object>(), sSqlUpdate, SQL_UPDATE, false, _curRow);
        }
        // For an update, this returns the header's existing OPER_ID.
        return orderId;
    }
}
