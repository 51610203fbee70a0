/*
 * Callback that receives the clicked row view and its adapter position.
 */
package com.pelrerix.aps.apsnew.adapters

import android.view.View

interface RecyclerOnClickListener {
    fun onItemClick(view: View, position: Int)
}
