/*
 * Stores the banknote counts of a cash count in cash_counnter, one row per date in daccount,
 * holding a manager and counts n1 through n500. updateRecord inserts a record whose DACCOUNT is
 * null and updates the others. setParameter binds the record's fields to the insert or update
 * statement that doSql runs.
 */
package com.pelrerix.aps.model;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;
import java.util.Date;

public class DbCashCounter extends DbObject {

    public String sSqlCostList = " select oper_id, nrecord, notes, num_value1   from operation_ext where oper_id = :a_oper_id ";
    public String sSqlSelectPaymntSum;
    public String sSqlInsertCost;
    public String sSqlUpdateCost;
    public String sSqlDeleteCost;


    public DbCashCounter(DbManagerService _db) {
        super(_db, "DACCOUNT", "DACCOUNT");
        // Loads the count row for one date, bound through a_daccount.
        sSqlSelect = "select  dAccount ,nmanager,n1,n2,n5,n10,n20,n50,n100,n200,n500,coins  from  cash_counnter  where daccount = :a_daccount ";
        // Totals nsum over the type-2 operations whose oper_date is the database's current date,
        // returned as allsum.
        sSqlSelectPaymntSum = "select sum ( nsum ) as allsum  from operation  where oper_type = 2 and oper_date = current date ";
        sSqlInsert = "insert into  cash_counnter (dAccount ,nmanager, n1,n2,n5,n10,n20,n50,n100,n200,n500 ) values (:a_dAccount ,:a_nmanager,:a_n1,:a_n2,:a_n5,:a_n10,:a_n20,:a_n50,:a_n100,:a_n200,:a_n500 ) ";
        sSqlUpdate = "update cash_counnter   set n1 = :a_n1,n2 = :a_n2,     n5 = :a_n5,n10 = :a_n10,    n20 = :a_n20,n50 = :a_n50,  n100 = :a_n100,n200 = :a_n200, n500 = :a_n500  where daccount= :a_daccount ";
        sSqlDelete = "delete from cash_counnter where daccount= :a_daccount ";
    }


    @Override
    protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord record) {

        switch (sqlType){
            case SQL_INSERT :
                try {
                    // Insert keys the row by the current date and time, not by a value taken from
                    // the record.
                    ps.set("a_daccount", new Date());
                    // NMANAGER and each count N1 through N500 must be non-null Integers, or the
                    // cast and unboxing fail.
                    ps.set("a_nmanager", ((Integer) record.getValue("NMANAGER")).intValue());
                    ps.set("a_n1", ((Integer) record.getValue("N1")).intValue());
                    ps.set("a_n2", ((Integer) record.getValue("N2")).intValue());
                    ps.set("a_n5", ((Integer) record.getValue("N5")).intValue());
                    ps.set("a_n10", ((Integer) record.getValue("N10")).intValue());
                    ps.set("a_n20", ((Integer) record.getValue("N20")).intValue());
                    ps.set("a_n50", ((Integer) record.getValue("N50")).intValue());
                    ps.set("a_n100", ((Integer) record.getValue("N100")).intValue());
                    ps.set("a_n200", ((Integer) record.getValue("N200")).intValue());
                    ps.set("a_n500", ((Integer) record.getValue("N500")).intValue());

                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;

            // Update rewrites only the nine counts, keyed by the record's DACCOUNT. NMANAGER is
            // left as stored.
            case SQL_UPDATE :
                try {
                    ps.set("a_daccount",  (Date) record.getValue("DACCOUNT") );
                    ps.set("a_n1", ((Integer) record.getValue("N1")).intValue());
                    ps.set("a_n2", ((Integer) record.getValue("N2")).intValue());
                    ps.set("a_n5", ((Integer) record.getValue("N5")).intValue());
                    ps.set("a_n10", ((Integer) record.getValue("N10")).intValue());
                    ps.set("a_n20", ((Integer) record.getValue("N20")).intValue());
                    ps.set("a_n50", ((Integer) record.getValue("N50")).intValue());
                    ps.set("a_n100", ((Integer) record.getValue("N100")).intValue());
                    ps.set("a_n200", ((Integer) record.getValue("N200")).intValue());
                    ps.set("a_n500", ((Integer) record.getValue("N500")).intValue());
                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    public int updateRecord(int _position) {
        // A null DACCOUNT means the day's row has not been stored yet, so it is inserted, and
        // the day it is stored under becomes its key for the next save.
        if (getRecords().get(_position).getValue("DACCOUNT") == null) {
            doSql(null, sSqlInsert, SQL_INSERT, true, getRecords().get(_position));
            getRecords().get(_position).setValue("DACCOUNT", new java.sql.Date(new Date().getTime()));
        } else {
            doSql(null, sSqlUpdate, SQL_UPDATE, true, getRecords().get(_position));
        }

        // Returns 0 on both paths.
        return 0;
    }
}
