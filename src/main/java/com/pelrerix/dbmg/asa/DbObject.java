/*
 * Keeps one table's rows in memory over an UltraLite JNI connection owned by a DbManagerService,
 * and copies their values to and from Android form views. setSqlStatement stores the statements.
 * doSelect, run directly or through AsyncTaskSelect, fills the shared records list and rebuilds
 * the recInfo template from the result metadata. doSql and doInsert bind parameters, execute and
 * commit. mapToForm must run before fillForm, fillFormActivity, readForm or readFormActivity,
 * because they walk the FormElement ids it collects. Subclasses supply positional binding and
 * updateRecord, and may hook postSelect, makeParamByRow, fillComputedField and parseComputeItem.
 */
package com.pelrerix.dbmg.asa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ResultSet;
import com.welredex.ultralitejni12.ResultSetMetadata;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.common.SqlConst;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses must implement positional parameter binding and updateRecord; the other hooks default
 * to doing nothing.
 */
public abstract class DbObject {

    /**
     * These codes are passed as sqlType or _parseParm.
     */
    public static final int SQL_SELECT = 1000;
    /**
     * Each row variant is its statement code plus 100. setSqlStatement stores only RESELECT_ROW
     * among them; in this class the others can only reach the abstract setParameter through
     * doSql's _parseParm.
     */
    public static final int SQL_RESELECT_ROW = 1100;
    public static final int SQL_INSERT = 2000;
    public static final int SQL_INSERT_ROW = 2100;
    public static final int SQL_UPDATE = 3000;
    public static final int SQL_UPDATE_ROW = 3100;
    public static final int SQL_DELETE = 4000;
    public static final int SQL_DELETE_ROW = 4100;

    /**
     * The live row list: getRecords hands it out directly, doSelect clears and refills it in place
     * when saving, and addRecord and doSelectTotal append to it.
     */
    final private ArrayList<DbRecord> records = new ArrayList<DbRecord>();
    /**
     * Supplies the connection (conn), commitDb, and the application context used for toasts and
     * resource lookups.
     */
    protected DbManagerService db;
    /**
     * doSelect falls back to sSqlSelect when it is given a null SQL string.
     */
    public String sSqlSelect;
    public String sSqlInsert;
    public String sSqlUpdate;
    public String sSqlDelete;
    int iSelectParamCnt;
    int iInsertParamCnt;
    int iUpdateParamCnt;
    public String sSqlReselectRow;
    /**
     * sqlstate and ErrMessage are only written when a statement fails, so after a successful call
     * they may still hold an earlier error.
     */
    public int sqlstate;
    public String ErrMessage;
    /**
     * Template row holding column names and domain types with null values; addRecord clones it,
     * findAllElement records view ids in it, and readFormActivity walks its fields.
     */
    public DbRecord recInfo;
    /**
     * Default key and show columns handed to every DbRecord this object creates.
     */
    String sKeyColumn, sShowColumn;
    /**
     * View ids of tagged form elements; null until mapToForm runs.
     */
    ArrayList<Integer> FormElement;
    ArrayList<String> sColPostProcessing;
    /**
     * Maps a field name to the pattern getPattern hands to DbRecord.toString. Only the
     * three-argument constructor creates it; dynInit does not.
     */
    protected HashMap<String,String> hmPattern;

    /**
     * Leaves db, recInfo and hmPattern null; dynInit must set db and recInfo before any query
     * runs.
     */
    public DbObject(){}

    public DbObject(DbManagerService _db, String _key, String _show) {
        this.db = _db;
        this.sKeyColumn = _key;
        this.sShowColumn = _show;
        this.recInfo = new DbRecord(this.sKeyColumn, this.sShowColumn);
        sColPostProcessing = new ArrayList<String>();
        hmPattern = new HashMap<String,String>();
    }

    /**
     * Always returns true. When paramType is present and is not the hash-map type, the map is
     * unpacked (sqlType, arrayParam, dbrecord) and handed to the positional overload, whose result
     * is returned instead. A missing sqlType then throws on unboxing.
     */
    protected boolean setParameter(PreparedStatement ps, Map<String, Object> param){
        if (param == null) return true;
        String type = (String)param.get(SqlConst.ParamConst.paramType);
        if (type != null && !type.equals(SqlConst.ParamConst.ParamType.type_hashMap)){
            return setParameter(ps,
                    (int)param.get(SqlConst.ParamConst.sqlType),
                    (ArrayList<Object>)param.get(SqlConst.ParamConst.arrayParam),
                    (DbRecord)param.get(SqlConst.ParamConst.dbrecord));
        }
        // Binds each entry by name according to its exact runtime class. For example, {"ID"=5,
        // "NAME"=null} binds ID as an int and NAME as SQL NULL; a Long or Double value matches no
        // branch and is left unbound.
        Set set = param.entrySet();
        Iterator i = set.iterator();
        while(i.hasNext()){
            Map.Entry<String,Object> mentry = (Map.Entry<String,Object>)i.next();
            // A failure to bind one entry is swallowed, so the remaining entries are still bound.
            try {
                if (mentry.getValue() == null) ps.setNull(mentry.getKey());
                else if (mentry.getValue().getClass() == String.class)
                    ps.set(mentry.getKey(), (String) mentry.getValue());
                else if (mentry.getValue().getClass() == Integer.class)
                    ps.set(mentry.getKey(), (int) mentry.getValue());
                else if (mentry.getValue().getClass() == Date.class)
                    ps.set(mentry.getKey(), (Date) mentry.getValue());
                else if (mentry.getValue().getClass() == Float.class)
                    ps.set(mentry.getKey(), ((Float) mentry.getValue()).floatValue());
            }
            catch (ULjException sqlEx){
                // do nothing
            }
        }
        return true;
    }

    /**
     * Binds _param for the statement kind in sqlType, optionally from DbRec. Returning false makes
     * doSql skip execution, although it still commits.
     */
    protected abstract boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord DbRec);

    /**
     * Returns the internal list itself, so callers see later selects and additions.
     */
    public List<DbRecord> getRecords() {
        return this.records;
    }

    /**
     * Re-creates recInfo from the current key and show columns, for objects built with the
     * no-argument constructor; hmPattern is left as it was.
     */
    public void dynInit(Context _context, DbManagerService _db){
        this.db = _db;
        this.recInfo = new DbRecord(this.sKeyColumn, this.sShowColumn);
        sColPostProcessing = new ArrayList<String>();
    }

    /**
     * Only SQL_SELECT, SQL_RESELECT_ROW, SQL_INSERT, SQL_UPDATE and SQL_DELETE are stored.
     * Parameter counts are kept for select, insert and update only.
     */
    public void setSqlStatement(int _stat, String _sql, int _paramcnt){
        // Any other code is ignored without error. The parameter count is dropped for RESELECT_ROW
        // and DELETE, so setSqlStatement(SQL_DELETE, sql, 2) stores only sql.
        switch(_stat){
            case SQL_SELECT :
                this.sSqlSelect = _sql;
                this.iSelectParamCnt = _paramcnt;
                break;
            case SQL_RESELECT_ROW :
                this.sSqlReselectRow = _sql;
                break;
            case SQL_INSERT :
                this.sSqlInsert = _sql;
                this.iInsertParamCnt = _paramcnt;
                break;
            case SQL_UPDATE :
                this.sSqlUpdate = _sql;
                this.iUpdateParamCnt = _paramcnt;
                break;
            case SQL_DELETE :
                this.sSqlDelete = _sql;
                break;
        }
    }


    /**
     * Returns immediately; the default select fills records on the AsyncTask worker thread, and
     * the adapter is told to redraw on the main thread once the task finishes.
     */
    public void doSelectBackground(HashMap<String, Object> _param, TemplateRecordAdapter adapter){
        AsyncTaskSelect task = new AsyncTaskSelect(adapter);
        task.execute(_param);
    }


    public class AsyncTaskSelect extends AsyncTask<Map<String, Object>, Integer, Integer> {
        private TemplateRecordAdapter adapter;
        private int currentRow=0;
        public AsyncTaskSelect(TemplateRecordAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        protected Integer doInBackground(Map<String, Object>... params) {
            // Only the first map is used; a null map means no parameters, since setParameter
            // returns early on null.
            Map<String, Object> param = params[0];
            // Passing the task itself routes an error toast through the main looper.
            doSelect(param, sSqlSelect, SQL_SELECT, true, true, sKeyColumn, sShowColumn, this);
             return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // the rows are in, on the main thread
            adapter.notifyDataSetChanged();
        }

        /**
         * Nothing in this class calls publishProgress, so this only runs if a subclass of the task
         * does.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Runs the default select with saving, structure rebuild and postSelect, and returns the
     * records list itself.
     */
    public List<DbRecord> doSelect(Map<String, Object> _param){
        return doSelect(_param, sSqlSelect, SQL_SELECT, true, true, sKeyColumn, sShowColumn,null);
    }

    /**
     * Looks up a string resource named sReportSql + "_total" (for "sales", the resource
     * "sales_total"). When it does not exist, getIdentifier gives 0, getString throws
     * NotFoundException, and the method returns without querying.
     */
    public void doSelectTotal(String sReportSql){
        List<DbRecord> total;
        String sTotal = null;
        try {
            sTotal = db.getApplicationContext().getResources().getString(
                    db.getApplicationContext().getResources().getIdentifier(sReportSql + "_total", "string",
                            db.getApplicationContext().getPackageName()));
        }
        catch(Resources.NotFoundException notFe){
            sTotal = null;
        }
        if (sTotal == null) return;
        // Runs the total query without saving, without rebuilding recInfo and without postSelect
        // (parse code 0). The "" columns are not null, so the object's defaults are not used for
        // them.
        total = doSelect(null, sTotal, 0, false, false, "", "");
        if (total != null){
            for (DbRecord rec : total) {
                // Total rows are appended after the rows already loaded rather than replacing
                // them.
                records.add(rec);
            }
        }
    }

    public List<DbRecord> doSelect(Map<String, Object> _param, String _sql, int _parseParm, boolean _save, boolean _updStuct, String _sKeyColumn, String _sShowColumn){
        return doSelect(_param, _sql, _parseParm, _save, _updStuct, _sKeyColumn, _sShowColumn, null);
    }


    /**
     * Prepares _sql, or sSqlSelect when _sql is null, binds _param by name, optionally rebuilds
     * recInfo from the metadata, then turns each result row into a DbRecord. On failure it shows a
     * toast, sets sqlstate and ErrMessage, and returns the rows read so far. The statement and
     * result set are closed in every case.
     */
    public List<DbRecord> doSelect(Map<String, Object> _param, String _sql, int _parseParm, boolean _save, boolean _updStuct, String _sKeyColumn, String _sShowColumn, AsyncTaskSelect backgroundTask){
        ArrayList<DbRecord> _records;
        int curRecord = 0;

        if (_save) {
            _records = records;
            // When saving, the returned list is records itself. It is cleared before the query, so
            // a failing select leaves it empty or partly filled.
            records.clear();
        }
        else _records = new ArrayList<DbRecord>();

        if (_sKeyColumn == null) _sKeyColumn = this.sKeyColumn;
        if (_sShowColumn == null) _sShowColumn = this.sShowColumn;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (_sql == null)
                ps = db.conn.prepareStatement(this.sSqlSelect);
            else
                ps = db.conn.prepareStatement(_sql);
            setParameter(ps, _param);
            rs = ps.executeQuery();
            ResultSetMetadata rsm = rs.getResultSetMetadata();
            int columnCnt = rsm.getColumnCount();
            String columnName = "";
            // recInfo is replaced by a fresh record, so view ids stored in it by an earlier
            // mapToForm are lost.
            if (_updStuct) {
                this.recInfo = new DbRecord(_sKeyColumn, _sShowColumn);
                for (int i = 1; i <= columnCnt; i++) {
                    columnName = rsm.getWrittenName(i);

                    // The written name is kept unless it is null or has a dot after its first
                    // character. For example, a written name "t.NAME" is replaced by the table
                    // column name, which is then upper-cased.
                    if (columnName == null || columnName.indexOf(".") > 0){
                        columnName =rsm.getTableColumnName(i);
                    }
                    columnName = columnName.toUpperCase();
                    this.recInfo.addValue(columnName, rsm.getDomainType(i), null);
                }
            }
            while (rs.next()) {
                curRecord++;
                DbRecord rec = new DbRecord(_sKeyColumn, _sShowColumn);
                for (int i = 1; i <= columnCnt; i++) {
                    columnName = rsm.getWrittenName(i);

                    if (columnName == null || columnName.indexOf(".") > 0){
                        columnName =rsm.getTableColumnName(i);
                    }
                    try {
                        columnName = columnName.toUpperCase();
                        final short type = rsm.getDomainType(i);
                        Object value;
                        // UltraLite domain types: 6, 13 - dates; 9 - string; 1, 2, 19 - integers; 3 - real
                        switch (type) {
                            case 6:
                            case 13:
                                // A null date becomes the current time, so a missing date can't be
                                // told apart from now.
                                if (rs.isNull(i))
                                    value = new java.util.Date();
                                else
                                    value = rs.getDate(i);
                                break;
                            case 9:
                                // A null string is stored as an empty string.
                                if (rs.isNull(i)) value = new String();
                                else value = rs.getString(i);
                                break;
                            case 1:
                            case 2:
                            case 19:
                                // A null integer is stored as 0, the same as a stored zero.
                                value = new Integer((rs.isNull(i) ? 0 : rs.getInt(i)));
                                break;
                            case 3:
                                value = new Float((rs.isNull(i) ? 0 : rs.getFloat(i)));
                                break;
                            default:
                                // Any other domain type stores a fresh placeholder Object rather
                                // than data or null.
                                value = new Object();
                        }
                        rec.addValue(columnName, rsm.getDomainType(i), value);
                    }
                    catch (ULjException colEx) {
                        // a column that cannot be read is skipped
                    }
                }
                // postSelect runs only for SQL_SELECT and before the row is added, so the list
                // it gets holds only the earlier rows.
                if (_parseParm == SQL_SELECT) postSelect(rec, _records);
                _records.add(rec);
            }
        }
        catch (ULjException sqlEx) {
            String txt = sqlEx.getMessage();
            // A background select has no Looper on its thread, so its toast goes to the main one.
            if (backgroundTask == null) Toast.makeText(db.getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            else new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(db.getApplicationContext(), txt, Toast.LENGTH_LONG).show());
            this.sqlstate = sqlEx.getErrorCode();
            this.ErrMessage = sqlEx.getMessage();
        }
        finally {
            close(ps, rs);
        }
        return _records;
    }
    /**
     * Hook called for each selected row before it is appended; records holds only the earlier rows
     * at that point.
     */
    protected void postSelect(DbRecord _row, ArrayList<DbRecord> records){}

    /**
     * Searches the loaded records.
     */
    public DbRecord findByStringVal(String _col, String _mask){
        return findByStringVal(_col, _mask, records);
    }

    /**
     * Returns the first row whose column value, as text, starts with _mask, ignoring case;
     * otherwise null. For example, with mask "ab", "Xab" fails ("XA") and "ABC" matches. An empty
     * mask matches the first row.
     */
    public DbRecord findByStringVal(String _col, String _mask, ArrayList<DbRecord> _rec){

        DbRecord _res = null;
        String _val;
        String mask = _mask.toUpperCase();
        for (int i=0;i<_rec.size(); i++){
            DbRecord _cur = _rec.get(i);
            _val = _cur.getValue(_col).toString();
            if (_val.length() < _mask.length()) continue;
            _val = _val.substring(0, _mask.length()).toUpperCase();
            if (_val.equals(mask)) {
                _res = _cur;
                break;
            }
        }

        return _res;
    }


    public DbRecord findByObjectValue(String _col, Object _mask){
        return findByObjectValue(_col, _mask, records);
    }

    /**
     * Compares with equals, so the type must match: doSelect stores integers as Integer, so
     * Integer 5 finds a row while Long 5 or "5" does not.
     */
    public DbRecord findByObjectValue(String _col, Object _mask, List<DbRecord> _rec){
        DbRecord _res = null;
        Object _val;
        for (int i=0;i<_rec.size(); i++){
            DbRecord _cur = _rec.get(i);
            _val = _cur.getValue(_col);
            if (_val.equals(_mask)) {
                _res = _cur;
                break;
            }
        }

        return _res;
    }

    public abstract int updateRecord(int position);

    /**
     * Passing row 0 means setParameter receives records.get(0) when rows are loaded, or null when
     * the list is empty.
     */
    public int doInsert(ArrayList<Object> _param){
        return doSql(_param, this.sSqlInsert, SQL_INSERT, true, 0);
    }


    /**
     * An index outside the list, such as -1 or records.size(), passes a null record instead of
     * throwing.
     */
    public int doSql(ArrayList<Object> _param, String _sql, int _parseParm, boolean _NewRow, int _row){
        DbRecord _rec = null;
        if (_row >= 0 && _row < records.size()){
            _rec = records.get(_row);
        }
        return doSql(_param, _sql, _parseParm, _NewRow, _rec);
    }


    /**
     * Prepares _sql, binds through the positional setParameter, executes only if binding returns
     * true, and commits. Returns the new identity when _NewRow is set, and 0 otherwise or on
     * failure. The error toast is made on the calling thread, which therefore needs a Looper.
     */
    public int doSql(ArrayList<Object> _param, String _sql, int _parseParm, boolean _NewRow, DbRecord _rec){
        int newid = 0;
        PreparedStatement ps = null;
        try{
            ps = db.conn.prepareStatement(_sql);
            if (setParameter(ps, _parseParm, _param, _rec)) {
                ps.execute();
                // The identity is narrowed to int, so a value above Integer.MAX_VALUE comes back
                // wrapped.
                if (_NewRow) newid = (int) db.conn.getLastIdentity();
                else newid = 0;
            }
            // Commit is reached only without an exception; it still runs when setParameter
            // returned false.
            db.commitDb();
        } catch (ULjException sqlEx) {
            String txt = sqlEx.getMessage();
            Toast.makeText(db.getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            this.sqlstate = sqlEx.getErrorCode();
            this.ErrMessage = sqlEx.getMessage();
        }
        finally {
            close(ps, null);
        }
        return newid;
    }


    /**
     * Same flow as the positional doSql, but binding by name. The statement runs whenever the map
     * overload returns true, which the named path always does.
     */
    public int doSql(Map<String, Object> param, String _sql, boolean newRow){
        int newid = 0;
        PreparedStatement ps = null;
        try{
            ps = db.conn.prepareStatement(_sql);
            if (setParameter(ps, param)) {
                ps.execute();
                if (newRow) newid = (int) db.conn.getLastIdentity();
                else  newid = 0;
            }
            db.commitDb();
        } catch (ULjException sqlEx) {
            String txt = sqlEx.getMessage();
            sqlEx.printStackTrace();
            Toast.makeText(db.getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            this.sqlstate = sqlEx.getErrorCode();
            this.ErrMessage = sqlEx.getMessage();
        }
        finally {
            close(ps, null);
        }
        return newid;
    }

    /** Closes what is not null; a failure to close is only printed. */
    static void close(PreparedStatement ps, ResultSet rs) {
        try {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
        } catch (ULjException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for building positional parameters from a loaded row; this class returns null.
     */
    protected ArrayList<Object> makeParamByRow(int _position){
        return null;
    }

    /**
     * Appends a copy of the template row and returns its index, the size before appending: with 4
     * rows loaded it returns 4.
     */
    public int addRecord(){
        int _newRec = records.size();
        records.add(recInfo.clone());
        return _newRec;
    }

    /**
     * Must run after the doSelect that rebuilds recInfo, because it stores view ids into recInfo,
     * and before any fill or read method.
     */
    public  void mapToForm(ViewGroup _view){
        FormElement = findAllElement(null, _view);
    }


    /**
     * Walks the view tree depth first and collects the ids of views tagged "#DB_" or "#CP_",
     * appending to _arr when one is given. Tagged views are not searched further; other views are
     * searched when they have children.
     */
    protected  ArrayList<Integer>  findAllElement(ArrayList<Integer> _arr, ViewGroup _parent){
        int cnt, i;
        View one;
        String fieldname, tag;
        ArrayList<Integer> _ids;
        if (_arr == null){
            _ids = new ArrayList<Integer>();
        }
        else{
            _ids = _arr;
        }

        cnt = _parent.getChildCount();
        for ( i=0; i<cnt; i++){
            one = _parent.getChildAt(i);
            // EditText and ToggleButton are TextView subclasses, so in effect this accepts any
            // TextView or Spinner.
            if (one instanceof EditText || one instanceof Spinner  || one instanceof TextView|| one instanceof ToggleButton){
                try {
                    tag = one.getTag().toString();
                    if (tag != null && !tag.isEmpty()) {
                        // A tag such as "=Y;N#DB_ACTIVE" keeps its toggle values before '#';
                        // cutting at '#' leaves "#DB_ACTIVE", which splits into kind "#DB_" and
                        // field "ACTIVE".
                        if (tag.startsWith("=")){
                            int poz = tag.indexOf("#");
                            tag = tag.substring(poz);
                        }
                        fieldname = tag.substring(4);
                        tag = tag.substring(0, 4);
                    }
                    else continue;
                }
                catch (NullPointerException | StringIndexOutOfBoundsException nspE)
                {
                    tag = "";
                    fieldname = "";
                }
                // Only "#DB_" views are registered in recInfo; "#CP_" views are only listed for
                // the computed-field hooks.
                if (tag.equals("#DB_")) {
                    this.recInfo.setFieldView(fieldname, one.getId());
                    _ids.add(one.getId());
                    continue;
                }
                if (tag.equals("#CP_")) {
                    _ids.add(one.getId());
                    continue;
                }

            }
            // A view that is not a ViewGroup throws ClassCastException, which ends the descent at
            // that view.
            try {
                if (((ViewGroup) one).getChildCount() > 0) {
                    _ids = findAllElement(_ids, (ViewGroup) one);
                }
            }
            catch (ClassCastException ccex){
                // do nothing
            }

        }
        return _ids;
    }


    /**
     * Hook for "#CP_" views; fillForm and fillFormActivity pass the view, row and field name.
     */
    public void fillComputedField(View view, DbRecord row, String fieldname){
    }


    /**
     * Writes _row into the dialog's collected views, parsing each tag the way findAllElement does.
     * Only NullPointerException is caught, so a malformed tag throws here.
     */
    public void fillForm(Dialog _dlg, DbRecord _row){

        for (int i=0;i<FormElement.size();i++) {

            Integer id = FormElement.get(i);
            View one = _dlg.findViewById(id);
            String tag, fieldname;
            try{
                tag = one.getTag().toString();
                if (tag.startsWith("=")){
                    int poz = tag.indexOf("#");
                    tag = tag.substring(poz);
                }
                fieldname = tag.substring(4);
                tag       = tag.substring(0, 4);
            }
            catch (NullPointerException nspE)
            {
                tag = "";
                fieldname = "";
            }


            String fieldPattern = getPattern(fieldname);

            if (tag.equals("#CP_")){
                fillComputedField(one, _row, fieldname);
            }
            else if (tag.equals("#DB_")){
                if (one instanceof TextView) {
                    ((TextView)one).setText(_row.toString(fieldname, fieldPattern));
                    // A ToggleButton first gets the text and then its checked state from its on
                    // value.
                    if (one.getClass() == ToggleButton.class) setToggle((ToggleButton) one, _row, fieldname);
                }
                else if (one instanceof EditText){
                    ((EditText)one).setText(_row.toString(fieldname, fieldPattern));
                }
                else if (one instanceof Spinner){
                    Integer sPosition;
                    try {
                        // A null value, or a value that is not an Integer (for example the string
                        // "3"), selects position 0.
                        sPosition = (Integer) _row.getValue(fieldname);
                        if (sPosition==null) sPosition=0;
                    }
                    catch (NumberFormatException nfEx){ sPosition = 0;}
                    catch (ClassCastException ccEx){ sPosition = 0; }
                    ((Spinner)one).setSelection(sPosition);
                }
            }

        }

    }

    /**
     * Checks the toggle when the value is its on value, "=Y;N#DB_ACTIVE" giving on "Y", the
     * reverse of parseItem.
     */
    private void setToggle(ToggleButton one, DbRecord _row, String fieldname){
        String sChooseValues = one.getTag().toString();
        sChooseValues = sChooseValues.substring(1, sChooseValues.indexOf("#"));
        // The value is compared as String.valueOf, so Integer 1 matches "1", and a null value
        // becomes "null" and unchecks the toggle.
        one.setChecked(sChooseValues.substring(0, sChooseValues.indexOf(";")).equals(String.valueOf(_row.getValue(fieldname))));
    }

    /**
     * Same as fillForm, but it finds the views in an Activity instead of a Dialog.
     */
    public void fillFormActivity(Activity parent, DbRecord _row){
        for (int i=0;i<FormElement.size();i++) {

            Integer id = FormElement.get(i);
            View one = parent.findViewById(id);
            String tag, fieldname;
            try{
                tag = one.getTag().toString();
                if (tag.startsWith("=")){
                    int poz = tag.indexOf("#");
                    tag = tag.substring(poz);
                }
                fieldname = tag.substring(4);
                tag       = tag.substring(0, 4);
            }
            catch (NullPointerException nspE)
            {
                tag = "";
                fieldname = "";
            }

            String fieldPattern = getPattern(fieldname);

            if (tag.equals("#CP_")){
                fillComputedField(one, _row, fieldname);
            }
            else if (tag.equals("#DB_")){
                if (one instanceof TextView) {
                    ((TextView)one).setText(_row.toString(fieldname, fieldPattern));
                    if (one.getClass() == ToggleButton.class) setToggle((ToggleButton) one, _row, fieldname);
                }
                else if (one instanceof EditText){
                    ((EditText)one).setText(_row.toString(fieldname, fieldPattern));
                }
                else if (one instanceof Spinner){
                    Integer sPosition;
                    try {
                        sPosition = (Integer) _row.getValue(fieldname);
                        if (sPosition==null) sPosition=0;
                    }
                    catch (NumberFormatException nfEx){ sPosition = 0;}
                    catch (ClassCastException ccEx){ sPosition = 0; }
                    ((Spinner)one).setSelection(sPosition);
                }
            }

        }

    }


    /**
     * Reverse of fillForm: copies dialog view values into _row, sending "#DB_" views to parseItem
     * and "#CP_" views to the parseComputeItem hook.
     */
    public void readForm(Dialog _dlg, DbRecord _row) {
        for (int i=0;i<FormElement.size();i++) {

            int id = FormElement.get(i);
            View one = _dlg.findViewById(id);
            String Tag, fieldname;
            try{
                Tag = one.getTag().toString();
                if (Tag.startsWith("=")){
                    int poz = Tag.indexOf("#");
                    Tag = Tag.substring(poz);
                }
                fieldname = Tag.substring(4);
                Tag       = Tag.substring(0, 4);
            }
            catch (NullPointerException nspE)
            {
                Tag = "";
                fieldname = "";
            }

            if (Tag.equals("#DB_")){
                parseItem(one, _row, fieldname);
            }
            else if (Tag.equals("#CP_")){
                parseComputeItem(one, _row, fieldname);
            }
        }
    }

    /**
     * Like readForm on an Activity, followed by a second pass over the view ids registered in
     * recInfo. A "#DB_" field is therefore parsed twice; both passes read the same view.
     */
    public void readFormActivity(Activity parent, DbRecord _row) {
        for (int i=0;i<FormElement.size();i++) {
            int id = FormElement.get(i);
            View one = parent.findViewById(id);
            String Tag, fieldname;
            try{
                Tag = one.getTag().toString();
                if (Tag.startsWith("=")){
                    int poz = Tag.indexOf("#");
                    Tag = Tag.substring(poz);
                }
                fieldname = Tag.substring(4);
                Tag       = Tag.substring(0, 4);
            }
            catch (NullPointerException nspE)
            {
                Tag = "";
                fieldname = "";
            }

            if (Tag.equals("#DB_")){
                parseItem(one, _row, fieldname);
            }
            else if (Tag.equals("#CP_")){
                parseComputeItem(one, _row, fieldname);
            }
        }
        // Depends on mapToForm having run since the last rebuild of recInfo. A registered id
        // missing from this activity gives a null view, and parseItem throws on it.
        for (Map.Entry<String, DbField> entry : this.recInfo.fields.entrySet()) {
            int id = entry.getValue().viewId;
            // Fields whose viewId is 0 are skipped.
            if (id==0) continue;
            View one = parent.findViewById(id);
            String fieldname = entry.getKey();
            parseItem(one, _row, fieldname);
        }

    }



    /**
     * Never returns null, so a field without a pattern gets "".
     */
    public String getPattern(String _fieldname){
        String fieldPattern = hmPattern.get(_fieldname);
        if (fieldPattern == null) fieldPattern = "";
        return fieldPattern;
    }


    /**
     * Hook for reading "#CP_" views; this class does nothing.
     */
    public void parseComputeItem(View one, DbRecord _row, String fieldname){
    }


    /**
     * The checks are not chained with else. An EditText passes both text checks, and a
     * ToggleButton first stores its text, which the on/off value then overwrites.
     */
    public void parseItem(View one, DbRecord _row, String _fieldName){
        String sVal;
        if (one instanceof EditText) {
            sVal = ((EditText)one).getText().toString();
            _row.setValue(_fieldName, sVal);
        }

        if (one instanceof TextView) {
            sVal = ((TextView)one).getText().toString();
            _row.setValue(_fieldName, sVal);
        }

        if (one instanceof Spinner) {
            // Stores the selected item id, not the position. fillForm restores by position, so the
            // two only round-trip when ids equal positions.
            int pos = (int) ((Spinner)one).getSelectedItemId();
            _row.setValue(_fieldName, pos);
        }

        // Only an exact ToggleButton is handled. Its tag must contain '#' and ';', or the
        // substrings throw; a checked "=Y;N#DB_ACTIVE" stores "Y".
        if (one.getClass() == ToggleButton.class ) {
            String sOn="", sOff="", sChooseValues;
            // on/off values are kept in the tag before '#', separated by ';'
            sChooseValues = one.getTag().toString();
            sChooseValues = sChooseValues.substring(1, sChooseValues.indexOf("#"));
            sOn = sChooseValues.substring(0, sChooseValues.indexOf(";"));
            sOff = sChooseValues.substring(sChooseValues.indexOf(";")+1);
            if (((ToggleButton)one).isChecked()) sVal = sOn;
            else sVal = sOff;
            _row.setValue(_fieldName, sVal);

        }
    }


}
