/*
 * Holds the item last bound to a row and the click listener the adapter assigns. Binding also
 * writes the row position into the item.
 */
package com.pelrerix.aps.apsnew.adapters

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseHolder (open var view: View): RecyclerView.ViewHolder(view) {

    var mListener: RecyclerOnClickListener? = null

    var item: BaseItem? = null

    open fun bindData(item: BaseItem, position: Int) {
        this.item = item
        this.item!!.position = position
    }
}
