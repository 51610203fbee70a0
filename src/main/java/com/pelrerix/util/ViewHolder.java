/*
 * Collects a layout's database-bound views and fills them from a DbRecord. findAllElement walks
 * the view tree and records the ids of views tagged with DB_FIELD_PREFIX or
 * USERDEFINED_FIELD_PREFIX. initView then resolves those ids to views inside a given root, and
 * fillForm writes each recorded view's field, letting the parcer render it first. The calls must
 * run in that order, with parcer set before fillForm, because the map holds null views until
 * initView runs.
 */
package com.pelrerix.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewHolder {
    public static final String DB_FIELD_PREFIX = "#DB_";        // name of fields connected to Db
    public static final String CONTROL_FIELD_PREFIX = "#CN_";   // name of fields for controls (edittext etc...)
    public static final String COMPUTED_FIELD_PREFIX = "#CP_";  // name of computed fields
    public static final String USERDEFINED_FIELD_PREFIX = "#UD_";   // name of user defined fields

    public viewFieldParcer parcer;
    public ArrayList<Integer> userdrawViewId = new ArrayList<>();

    private HashMap<Integer, View> userdrawView = new HashMap<>();
    private HashMap<Integer, View> extendsView = new HashMap<>();
    private HashMap<Integer, View> holderView = new HashMap<>();


    /**
     * Recursive and depth-first. Views sharing an id collapse into one map key, while
     * userdrawViewId keeps one entry per tagged view.
     */
    public void findAllElement(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String tag;
            try {
                // A view without a tag, or with one shorter than four characters, throws here and
                // is treated as untagged.
                tag = child.getTag().toString();
                tag.substring(4);
                tag = tag.substring(0, 4);
            } catch (NullPointerException | StringIndexOutOfBoundsException e) {
                tag = "";
            }
            if (tag.equals(USERDEFINED_FIELD_PREFIX)) {
                userdrawViewId.add(child.getId());
            }
            // A tagged view of one of these types is recorded and not searched further; any other
            // view, tagged or not, is tried as a container.
            if (((child instanceof EditText) || (child instanceof Spinner) || (child instanceof ImageView)
                        || (child instanceof TextView) || (child instanceof ProgressBar))
                        && tag.equals(DB_FIELD_PREFIX)) {
                // The id is stored with a null view, which initView fills in.
                holderView.put(child.getId(), null);
            } else {
                // Views that are not containers fail the cast and are skipped.
                try {
                    findAllElement((ViewGroup)child);
                } catch (ClassCastException e) {
                    // non far nulla
                }
            }
        }
    }

    public void initView(View contextView) {
        // Each lookup searches only within contextView, so ids missing from it map to null.
        for (Integer id : holderView.keySet()) {
            View view = contextView.findViewById(id);
            // Progress bars get a range of 0 to 100, matching the whole-number values fillForm
            // sets.
            if (view instanceof ProgressBar) ((ProgressBar) view).setMax(100);
            holderView.put(id, view);
        }
        for (Integer id : userdrawViewId) {
            userdrawView.put(id,contextView.findViewById(id));
        }
        for (Integer id : extendsView.keySet()) {
            extendsView.put(id, contextView.findViewById(id));
        }
    }

    public void fillForm(DbRecord _row) {
        String fieldname;
        for (View view : holderView.values()) {
            // The field name is the tag after its four-character prefix, e.g. tag "#DB_price"
            // gives "price".
            fieldname = view.getTag().toString().substring(4);
            // When the parcer handles the view, it returns true and the default formatting is
            // skipped.
            if (!parcer.parseField(view, _row, fieldname)) {
                String value = "";
                try {
                    String sPattern = parcer.patternField(fieldname);
                    // Any NullPointerException while formatting leaves the value empty.
                    value = _row.toString(fieldname, sPattern);
                } catch (NullPointerException e) {
                    value = "";
                }
                // EditText is a TextView, so it takes this branch too; Spinner and ImageView views
                // are left unchanged.
                if (view instanceof TextView) {
                    ((TextView) view).setText(value);
                } else if (view instanceof ProgressBar) {
                    int pbVal = 0;
                    // Decimal text is truncated, so "42.7" sets 42; empty or non-numeric text sets
                    // 0.
                    try { pbVal = Float.valueOf(value).intValue(); } catch (NumberFormatException e) {}
                    ((ProgressBar) view).setProgress(pbVal);
                }
            }

        }
    }

    public HashMap<Integer, View> getHolderView() {
        return holderView;
    }

    public HashMap<Integer, View> getUserdrawView() {
        return userdrawView;
    }

    public void addExtView(Integer id, View view) { extendsView.put(id, view); }

    public View findExtViewById(Integer id) { return extendsView.get(id); }

    public HashMap<Integer,View> getExtendsView() { return extendsView; }

}
