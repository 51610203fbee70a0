package com.pelrerix.common;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter of a record adapter: rows of the source copy whose name matches the mask (compareMask)
 * refill the shown list, and an empty mask shows every row again.
 */
public class FilterAdapterHelper<T extends DbRecord> extends Filter {
    private final List<T> sourceList;
    private final List<T> shownList;
    private final ArrayAdapter<T> adapter;

    public FilterAdapterHelper(List<T> sourceList, List<T> shownList, ArrayAdapter<T> adapter) {
        this.sourceList = sourceList;
        this.shownList = shownList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence mask) {
        List<T> found = new ArrayList<>();
        for (T row : sourceList) {
            if (mask == null || mask.length() == 0 || row.compareMask(mask)) found.add(row);
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence mask, FilterResults results) {
        shownList.clear();
        shownList.addAll((List<T>) results.values);
        adapter.notifyDataSetChanged();
    }
}
