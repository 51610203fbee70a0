/*
 * Base for code that draws views from DbRecord rows with a ViewHolder, and that keeps control
 * views in a map keyed by integer id.
 */
package com.pelrerix.util;

import android.view.View;

import com.pelrerix.dbmg.asa.DbRecord;

import java.util.HashMap;
import java.util.Map;

public abstract class CustomViewRedraw {
    /**
     * A second add with the same id replaces the earlier view. getControlViews hands out this live
     * map, not a copy.
     */
    private Map<Integer, View> controlArray = new HashMap<Integer, View>();

    public void addControlView(Integer id, View vt){
        controlArray.put(id, vt);
    }

    public Map<Integer, View> getControlViews(){
        return controlArray;
    }

    public abstract View onDrawView(View view, ViewHolder holder,  DbRecord row);
    public abstract View onDrawControl(View view, ViewHolder holder,  DbRecord row);
}
