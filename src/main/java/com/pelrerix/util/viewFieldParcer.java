/*
 * Lets a screen render a database field into a view itself or supply its format pattern.
 */
package com.pelrerix.util;

import android.view.View;

import com.pelrerix.dbmg.asa.DbRecord;

public interface viewFieldParcer {
    public boolean parseField(View _view, DbRecord _rec, String _fieldname);
    public String patternField(String _fieldname);
}
