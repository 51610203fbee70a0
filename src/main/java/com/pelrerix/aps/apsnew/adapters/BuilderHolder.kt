/*
 * Factory the adapter calls to create a holder for a view type.
 */
package com.pelrerix.aps.apsnew.adapters

import android.view.ViewGroup

interface BuilderHolder {
    fun build(parent: ViewGroup?, viewType: Int): BaseHolder
}
