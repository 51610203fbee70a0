/*
 * DbObject for the syncParam table, where each row holds an mlUser with a wifi IP, an internet IP
 * and a port. It supplies select, insert and update SQL with named parameters, binds those
 * parameters from the record's upper-case field names, and turns the port and user form fields
 * into Integers.
 */
package com.pelrerix.util;

import android.view.View;
import android.widget.EditText;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;

public class SyncParam extends DbObject {

    public SyncParam(DbManagerService _db){
        super(_db, "mlUser", "mlUser");

        sSqlSelect = "select mlUser,ipwifi, ipinet, nPort from syncParam";
        sSqlInsert = " insert into syncParam ( mlUser,ipwifi, ipinet, nPort ) values ( :mluser,:ipwifi,:ipinet,:nport ) ";
        sSqlUpdate = "update syncParam set ipwifi = :ipwifi,  ipinet = :ipinet,  nPort = :nport  where  mluser = :mluser ";
    }

    @Override
    protected boolean setParameter(PreparedStatement ps , int sqlType, ArrayList<Object> _param,  DbRecord _record ){
        try {
            // Only insert and update bind values, because the select has no parameters. IPWIFI and
            // IPINET must hold Strings and MLUSER and NPORT must hold Integers, or the casts
            // throw; a null Integer throws on unboxing.
            if (sqlType == SQL_INSERT || sqlType == SQL_UPDATE) { //Update || Insert
                ps.set("ipwifi",  (String) _record.getValue("IPWIFI"));
                ps.set("ipinet",  (String) _record.getValue("IPINET"));
                ps.set("mluser",  ((Integer) _record.getValue("MLUSER")).intValue());
                ps.set("nport",   ((Integer) _record.getValue("NPORT")).intValue());
            }
        } catch (ULjException e) {
        }
        // A ULjException from any set call is caught with nothing done, and true is returned
        // either way.
        return true;
    }
    @Override
    public int updateRecord(int _position){
        // Runs the update for the record at _position, so an index out of range throws. The method
        // returns 0 in every case.
        doSql(null, sSqlUpdate, SQL_UPDATE, false, getRecords().get(_position)); //apply changes
        return 0;
    }

    @Override
    public  void parseItem(View view, DbRecord _row, String _fieldname){
        // These two fields are parsed as Integers, so "8080" becomes 8080, while empty or
        // non-numeric text throws NumberFormatException. All other fields go to the base parser.
        if (_fieldname.equals("NPORT") || _fieldname.equals("MLUSER")){
            String s = ((EditText)view).getText().toString();
            Integer i = new Integer(s);
            _row.setValue( _fieldname, i );
        }else {
            super.parseItem(view, _row, _fieldname);
        }
    }

}
