/*
 * Describes customers keyed by CUST_ID and shown by CUST_NAME, with its select, list, description,
 * turnover report and update statements read from string resources. setParameter binds nothing and
 * updateRecord writes nothing. The one write in this class is updateGeo, which stores a customer's
 * coordinates.
 */
package com.pelrerix.aps.model;

import android.content.Context;

import com.welredex.ultralitejni12.PreparedStatement;
import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbCustomer extends DbObject {

    public static final int SQL_SELECT_DESCRIPTION = 1001;

    public String sSqlListCust;
    public String sSqlDescription;
    public String sSqlDebtList;
    private String sSqlGeoUpdate;




    public DbCustomer(Context _context, DbManagerService _db) {
        super(_db, "CUST_ID", "CUST_NAME");
        sSqlSelect = _context.getResources().getString(R.string.db_customer_select);
        sSqlListCust = _context.getResources().getString(R.string.db_customer_free_list);
        sSqlDescription = _context.getResources().getString(R.string.db_customer_description);
        sSqlDebtList = _context.getResources().getString(R.string.db_report_cust_turnover);
        sSqlUpdate = _context.getResources().getString(R.string.db_customer_update_email);
        // Uses named parameters that updateGeo fills from a map, not through setParameter.
        sSqlGeoUpdate = " update customer set latitude = :latitude , longitude = :longitude   where cust_id = :cust_id ";


    }


    @Override
    protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord _record) {
        return true;
    }

    @Override
    public int updateRecord(int _position) {
        // Returns 0 without writing, so edited customer rows are never saved through this method.
        return 0;
    }

    /**
     * The record must carry LATITUDE, LONGITUDE and CUST_ID, which are passed to the update as
     * they are.
     */
    public void updateGeo (DbRecord rec){
        Map<String, Object>  param = new HashMap<>();

        param.put("latitude",  rec.getValue("LATITUDE") ) ;
        param.put("longitude",  rec.getValue("LONGITUDE") ) ;
        param.put("cust_id",  rec.getValue("CUST_ID") ) ;

        doSql (param, sSqlGeoUpdate, false);
    }




}
