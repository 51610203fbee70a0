/*
 * Shows one CustomerDescriptionItem as a label and value pair of TextViews, one holder per row of
 * the customer description card.
 */
package com.pelrerix.aps.screen.customerdebt

import android.view.View
import android.widget.TextView

import com.pelrerix.aps.R
import com.pelrerix.aps.apsnew.adapters.BaseHolder
import com.pelrerix.aps.apsnew.adapters.BaseItem

class CustomerDescriptionHolder(v: View) : BaseHolder(v) {
    companion object {
        var LAYOUT_ID = R.layout.card_customer_description
    }

    override var view = v

    init {
        view.context.resources.getStringArray(R.array.client_description)
    }

    var tvLabel: TextView = v.findViewById(R.id.tvLabel)
    var tvValue: TextView = v.findViewById(R.id.tvValue)

    override fun bindData(item: BaseItem, position: Int) {
        super.bindData(item, position)

        // The cast throws ClassCastException for any other item type, so this holder may only be
        // given CustomerDescriptionItem rows.
        val cdi = item as CustomerDescriptionItem
        tvLabel.text = cdi.label
        tvValue.text = cdi.value

    }
}
