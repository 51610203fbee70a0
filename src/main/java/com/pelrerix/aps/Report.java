/*
 * Report rows loaded through DbObject and never written back: setParameter binds nothing and
 * returns false, and updateRecord returns 0. Its select SQL is assigned from outside through
 * sSqlSelect.
 */
package com.pelrerix.aps;

import android.content.Context;

import com.welredex.ultralitejni12.PreparedStatement;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;

public class Report extends DbObject {
    String sDlSql;

    public Report(Context _context, DbManagerService _db){
        super(_db, "OrderNo", "Productname");

    }

    protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord _record) {

        return false;
    }

    @Override
    public int updateRecord(int _position) {
        return 0;
    }


}
