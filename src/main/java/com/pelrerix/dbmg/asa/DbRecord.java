/*
 * Holds one row as a map of field names to typed DbField values, together with the names of its
 * key column and display column and a list of child records. Field names are stored upper-cased,
 * so every lookup must pass the upper-case name. It travels between Android components as a
 * Parcelable: writeToParcel turns the field map into JSON with Gson, and the parcel constructor
 * rebuilds it. Only the two column names and the fields cross the parcel, so the child list starts
 * out empty on the receiving side.
 */
package com.pelrerix.dbmg.asa;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbRecord implements Parcelable {

    final ArrayList<DbRecord> childList = new ArrayList<>();
    HashMap<String, DbField> fields;
    String sKeyColumn;
    String sShowColumn;

    /**
     * Reads the three strings in the order writeToParcel writes them: key column, display column,
     * then the JSON of the fields; the date format has to match the one used there.
     */
    public DbRecord(Parcel in) {
        String[] value = new String[3];
        in.readStringArray(value);
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        sKeyColumn = value[0];
        sShowColumn = value[1];
        Type type = new TypeToken<HashMap<String, DbField>>() {
        }.getType();
        String strFields = value[2];
        fields = gson.fromJson(strFields, type);
        // Gson fills each DbField by reflection, so restoreTypes is called on each one after
        // parsing.
        for (DbField field : fields.values()) field.restoreTypes();
    }

    /**
     * Both column names are upper-cased so that they match the keys that addValue stores.
     */
    public DbRecord(String _key, String _value) {
        this.sKeyColumn = _key.toUpperCase();
        this.sShowColumn = _value.toUpperCase();
        this.fields = new HashMap<>();
    }

    /**
     * Builds each new field from the type and value alone, so view ids set through setFieldView
     * and the child list are not carried over.
     */
    public DbRecord clone() {
        DbRecord _new = new DbRecord(sKeyColumn, sShowColumn);
        for (Map.Entry<String, DbField> entry : fields.entrySet()) {
            String fieldname = entry.getKey();
            DbField _fld = entry.getValue();
            _new.addValue(fieldname, _fld.type, _fld.value);
        }
        return _new;
    }

    public ArrayList<DbRecord> getChildList() {
        return childList;
    }

    public void setChildList(List<DbRecord> _rows) {
        childList.clear();
        childList.addAll(_rows);
    }

    /**
     * A later call with the same name in any letter case replaces the earlier field.
     */
    public void addValue(String _fieldName, short _type, Object _value) {
        fields.put(_fieldName.toUpperCase(), new DbField(_type, _value));
    }

    public void setFieldView(String _fieldName, int _viewid) {
        DbField _fld = fields.get(_fieldName);
        if (_fld != null)
            _fld.viewId = _viewid;
    }

    /**
     * Matches case-insensitively anywhere in the display value; for example, the mask "ab" matches
     * the name "CABLE", and a null or empty mask never matches.
     */
    public boolean compareMask(CharSequence mask) {
        if (mask == null || mask.toString().isEmpty() || getName() == null)
            return false;

        return getName().toLowerCase().contains(mask.toString().toLowerCase());
    }

    public short getType(String _fieldName) {
        DbField _fld = fields.get(_fieldName);
        return _fld.type;
    }

    public Object getValue(String fieldName) {
        Object o = null;
        DbField fld = fields.get(fieldName);
        if (fld != null) {
            o = fld.value;
        } else {
            Log.e("BEAN REQ", "@@@@@@@@@@@@@@@@@@@@@@@@@@ Request Error for name " + fieldName);
        }

        return o;
    }

    public void setValue(String fieldName, Object val) {
        DbField _fld = fields.get(fieldName);
        if (_fld != null)
            _fld.setValue(val);
    }

    public int size() {
        return fields.size();
    }


    /**
     * If the field is missing, the NullPointerException is caught and the empty string is
     * returned.
     */
    public String toString(String fieldName, String _pattern) {
        DbField _fld = fields.get(fieldName);
        String s = "";
        try {
            s = _fld.toString(_pattern);
        }
        catch (NullPointerException e){
            Log.e("NULL"," null = "+fieldName);
        }
        return s;
    }

    public String toString() {
        return toString(sShowColumn);
    }

    public String toString(String _fieldName) {
        return toString(_fieldName, "");
    }

    /**
     * The display column must be present in the map.
     */
    public String getName() {
        DbField _fld = fields.get(sShowColumn);
        return _fld.value.toString();
    }

    /**
     * The key column's value must be an Integer.
     */
    public int getId() {
        return (Integer) fields.get(sKeyColumn).value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        java.lang.reflect.Type type = new TypeToken<HashMap<String, DbField>>() {
        }.getType();
        String fld = gson.toJson(fields, type);
        parcel.writeStringArray(new String[]{sKeyColumn, sShowColumn, fld});

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DbRecord createFromParcel(Parcel source) {
            return new DbRecord(source);
        }

        @Override
        public DbRecord[] newArray(int size) {
            return new DbRecord[size];
        }
    };
}
