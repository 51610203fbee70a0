/*
 * Feeds a list of DbRecord rows into a list view, building each row from a layout template.
 * setTemplate must run before rows are drawn: it records layoutId and fills viewTemplate, and
 * getView copies viewTemplate's view maps into a new ViewHolder for each freshly inflated row.
 * sourceList holds a copy of the items for the FilterAdapterHelper, which also receives
 * referenceList and this adapter. The Context passed in must implement viewFieldParcer.
 */
package com.pelrerix.dbmg.asa;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.pelrerix.common.FilterAdapterHelper;
import com.pelrerix.util.CustomViewRedraw;
import com.pelrerix.util.ViewHolder;
import com.pelrerix.util.viewFieldParcer;

import java.util.ArrayList;
import java.util.List;

public class TemplateRecordAdapter extends ArrayAdapter<DbRecord> {
    public final static int SEARCH_START = 0;
    public final static int SEARCH_CONTAIN = 1;
    protected final ArrayList<DbRecord> sourceList = new ArrayList<>();
    public boolean bColorRow = false;
    protected List<DbRecord> referenceList;
    protected ViewHolder viewTemplate;
    protected LayoutInflater vi;
    protected Context parent;
    protected CustomViewRedraw customViewRedraw = null;
    private final FilterAdapterHelper<DbRecord> adapterFilter;
    public int layoutId;


    public TemplateRecordAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        parent = context;
        vi = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This constructor passes referenceList while it is still unassigned, so the filter helper
        // receives null for it.
        adapterFilter = new FilterAdapterHelper<>(sourceList, referenceList, this);
    }

    public TemplateRecordAdapter(Context context, int textViewResourceId, List<DbRecord> items) {
        super(context, textViewResourceId, items);
        parent = context;
        referenceList = items;
        vi = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.w("ITAP_LOG", " TemplateRecordAdapter ");

        // The copy must be in place before the filter helper is built on sourceList.
        refreshData(items);
        adapterFilter = new FilterAdapterHelper<>(sourceList, referenceList, this);
    }

    public void setCustomViewRedraw(CustomViewRedraw customViewRedraw) {
        this.customViewRedraw = customViewRedraw;
    }

    public void refreshData(List<DbRecord> items) {
        sourceList.clear();
        sourceList.addAll(items);
    }

    public ViewGroup setTemplate(int lid) {
        layoutId = lid;
        ViewGroup v;
        viewTemplate = new ViewHolder();
        // Throws ClassCastException if the Context does not implement viewFieldParcer.
        viewTemplate.parcer = (viewFieldParcer) parent;
        v = (ViewGroup) vi.inflate(layoutId, null);
        viewTemplate.findAllElement(v);
        return v;
    }

    /**
     * Returns the first index at or after start whose column value, upper-cased, starts with the
     * mask (SEARCH_START) or contains it (any other mode), or -1 if there is none. For example,
     * with values "APPLE" and "PINE", the mask "pin" in SEARCH_START mode gives 1.
     */
    public int findByStringVal(String _col, String _mask, int start, int mode) {
        int _res = -1;
        if (getCount() == 0)
            return _res;

        for (int i = start; i < getCount(); i++) {
            try {
                DbRecord _cur = getItem(i);
                String _val = _cur.getValue(_col).toString().toUpperCase();
                if (mode == SEARCH_START) {
                    if (_val.startsWith(_mask.toUpperCase())) {
                        _res = i;
                        break;
                    }
                } else if (_val.contains(_mask.toUpperCase())) {
                    _res = i;
                    break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                break;
            }
        }
        return _res;
    }

    protected void initListeners(ViewHolder vh, View rowView) {
    }

    @Override
    public Filter getFilter() {
        return adapterFilter;
    }

    /**
     * A recycled row keeps its ViewHolder in the view's tag; only a newly inflated row gets copies
     * of the template's maps and listeners through initListeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup _parent) {

        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = vi.inflate(layoutId, null);
            holder = new ViewHolder();

            holder.getHolderView().putAll(viewTemplate.getHolderView());
            holder.parcer = viewTemplate.parcer;
            holder.getExtendsView().putAll(viewTemplate.getExtendsView());
            holder.userdrawViewId = viewTemplate.userdrawViewId;
            holder.initView(v);
            initListeners(holder, v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (position > getCount())
            return v;

        DbRecord cl_item = getItem(position);
        if (cl_item != null) {
            holder.fillForm(cl_item);
            // The redraw hook may return a different view, and that view is the one shown.
            if (customViewRedraw != null)
                v = customViewRedraw.onDrawView(v, holder, cl_item);

        }

        return v;
    }

}
