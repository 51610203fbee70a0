/*
 * Keeps one day's cash cost lines, stored in operation_ext under a single operation row of type 3
 * for that date. getTodayCosts finds or creates that row, keeps its id in operId and loads its
 * lines. addNewCost appends an unsaved line carrying that id, updateRecord inserts or updates a
 * line, and calcTotalSum adds up the amounts. Call getTodayCosts first, because addNewCost copies
 * operId as it stands.
 */
package com.pelrerix.aps.model;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.SyncParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbCashCosts extends DbObject {

    /**
     * Id of the day's type-3 operation row. getTodayCosts sets it, and addNewCost copies it into
     * each new line.
     */
    private Integer operId;
    public String sSqlNewOper;
    public String sSqlHeadOper;

    public DbCashCosts(DbManagerService _db) {
        super(_db, "DACCOUNT", "DACCOUNT");
        sSqlSelect = " select oper_id, nrecord, vnotes, num_value1   from operation_ext where oper_id = :a_oper_id ";
        sSqlInsert = "insert into  operation_ext (oper_id , vnotes, num_value1  ) values (:a_oper_id , :a_notes, :a_num_value1 ) ";
        sSqlUpdate = "update operation_ext    set vnotes = :a_notes ,     num_value1 = :a_num_value1  where nrecord = :a_nrecord ";
        sSqlDelete = "delete from operation_ext where nrecord = :a_nrecord ";
        // Finds the day's cost head row. getTodayCosts uses only the first row it returns.
        sSqlHeadOper = "select oper_id ,oper_date , oper_type  from operation where oper_type = 3 and oper_date = :a_current_date" ;
        sSqlNewOper =  " insert into operation (cust_id ,  personnel_id, oper_date ,oper_type )  values (1, :a_manager , :a_current_date , 3 ) ";
    }


    public  List<DbRecord> getTodayCosts(Date today){

        Map<String, Object> param = new HashMap<>();

        param.put("a_current_date", new java.sql.Date(today.getTime()));

        // The head select binds a_current_date, the date part of today.
        List <DbRecord>  OperHead = doSelect ( param, sSqlHeadOper, 0, false ,  false , "", "");

        // при первом обращении в текущий день создадим строку в операции типа расход
        if (OperHead.isEmpty()) {
            // The new head row's manager comes from MLUSER in the first SyncParam record, so that
            // table must hold at least one row.
            SyncParam sp = new SyncParam (db);
            sp.doSelect(null);
            param.put("a_manager", sp.getRecords().get(0).getValue("MLUSER").toString());
            // When the insert returns 0, operId keeps its earlier value, which is null if no head
            // was found or created before.
            int newId  =  doSql ( param , sSqlNewOper, true );
            if (newId != 0) operId = newId;
            // As below, only a_oper_id is bound for sSqlSelect.
            param.clear();
            param.put("a_oper_id", operId );
        } else {
            operId = (Integer) OperHead.get(0).getValue("OPER_ID");
            param.clear();
            param.put("a_oper_id", operId );
        }

        // Runs sSqlSelect with only a_oper_id bound, and the records it loads are then returned
        // through getRecords.
        doSelect ( param );
        return this.getRecords();
    }

    public DbRecord addNewCost (String notes, Float nsum){
        // NRECORD is left null so that updateRecord later takes the insert branch for this row.
        DbRecord newRow = new DbRecord("","");
        newRow.addValue("NRECORD", (short) 2, null);
        newRow.addValue("OPER_ID", (short) 2, operId);
        newRow.addValue("VNOTES", (short) 9, notes  );
        newRow.addValue("NUM_VALUE1", (short) 3, nsum  );
        // The row is only added to the in-memory list, and nothing is written until updateRecord
        // is called for its position.
        getRecords().add(newRow);
        return newRow;
    }

    public float calcTotalSum (){
        // Sums NUM_VALUE1 over the loaded rows, so an empty list gives 0. For example, rows of
        // 12.5 and 7.5 give 20.0.
        float result = 0;
        for (DbRecord rec : getRecords()){
            // Every row needs a non-null Float in NUM_VALUE1, or the cast and unboxing fail.
            result += (Float) rec.getValue("NUM_VALUE1");
        }
        return result;
    }

    @Override
    protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord record) {

        switch (sqlType){
            // SQL_INSERT and SQL_UPDATE are passed by updateRecord. A bind failure is
            // only printed, and true is still returned.
            case SQL_INSERT :
                try {
                    // Insert binds the head id, the note and the amount. NRECORD is not bound
                    // here, and updateRecord takes it from the insert's result.
                    ps.set("a_oper_id", ((Integer) record.getValue("OPER_ID")).intValue());
                    ps.set("a_notes", (String) record.getValue("VNOTES"));
                    ps.set("a_num_value1" , ((Float) record.getValue("NUM_VALUE1")).floatValue());
                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;

            case SQL_UPDATE :
                try {
                    ps.set("a_notes", (String) record.getValue("VNOTES"));
                    ps.set("a_num_value1" , ((Float) record.getValue("NUM_VALUE1")).floatValue());
                    // The update is keyed by NRECORD, which must hold an Integer.
                    ps.set("a_nrecord", ((Integer) record.getValue("NRECORD")).intValue());
                } catch (ULjException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    public int updateRecord(int _position) {
        // A null NRECORD marks a line that is not stored yet, such as one from addNewCost. After
        // the insert, the returned id is stored as NRECORD, so the next save of this row takes the
        // update branch.
        if ( getRecords().get(_position).getValue("NRECORD") == null) {
            Integer newid = doSql (null, sSqlInsert, SQL_INSERT ,  true , getRecords().get(_position));
            getRecords().get(_position).setValue ("NRECORD",newid);
        } else {
           doSql (null, sSqlUpdate, SQL_UPDATE ,  true , getRecords().get(_position));
        }

        // Returns 0 on both paths, so callers get no id from this method.
        return 0;
    }
}
