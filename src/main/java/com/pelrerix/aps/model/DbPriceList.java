/*
 * Holds the price lists, keyed by PRICEID and shown by PRICENAME, with a list select and an
 * inventory select read from string resources. getDefaultPrice picks the list flagged ISDEFAULT =
 * "1". setParameter binds the inventory id for SQL_SELECT_INVENTORY, and updateRecord writes
 * nothing.
 */
package com.pelrerix.aps.model;

import android.content.Context;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;

public class DbPriceList extends DbObject {

    public static final int SQL_SELECT_INVENTORY = 1001;

    public String sSqlPriceInventory;

    public DbPriceList(Context _context, DbManagerService _db) {
        super(_db, "PRICEID", "PRICENAME");
        sSqlSelect =_context.getResources().getString(R.string.db_pricelist_select);
        sSqlPriceInventory =_context.getResources().getString(R.string.db_pricelist_inventory);
    }

    public Integer getDefaultPrice(){
        Integer defPrice;

        // When no loaded row has ISDEFAULT equal to "1", price id 1 is used.
        DbRecord _def = findByStringVal("ISDEFAULT", "1");
        if  (_def != null) defPrice = (Integer)_def.getValue("PRICEID");
        else defPrice = 1;

        return defPrice;
    }


    @Override
    public int updateRecord(int _position) {
        return 0;
    }

    @Override
    protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord _record) {
        switch (sqlType) {
            case SQL_SELECT_INVENTORY:
                try {
                    // The inventory id is taken from the first element of _param and must be an
                    // Integer.
                    ps.set("a_Inventory", ((Integer) _param.get(0)).intValue());
                } catch (ULjException e) {
                    db.sqlError(e);
                }
                break;
        }
        // Runs after the switch for every statement type, including after a failed bind has been
        // passed to sqlError above.
        db.sqlError(null);
        return true;
    }

}
