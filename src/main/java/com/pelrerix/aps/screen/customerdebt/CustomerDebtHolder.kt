/*
 * Binds one row of the customer document list. Position 0 shows localized column headings. Every
 * other position shows a DocData's number, date, debit sum and credit sum. The four TextViews are
 * looked up once per holder and reused on every bind.
 */
package com.pelrerix.aps.screen.customerdebt

import android.view.View
import android.widget.TextView

import com.pelrerix.aps.R
import com.pelrerix.aps.apsnew.adapters.BaseHolder
import com.pelrerix.aps.apsnew.adapters.BaseItem
import com.pelrerix.resada.DocData

class CustomerDebtHolder(v: View) : BaseHolder(v) {
    companion object {
        var LAYOUT_ID = R.layout.card_cust_turn
    }

    override var view = v

    var tvName: TextView = v.findViewById(R.id.repct_name)
    var tvDate: TextView = v.findViewById(R.id.repct_date)
    var tvSumDb: TextView = v.findViewById(R.id.repdl_nsum)
    var tvSumCr: TextView = v.findViewById(R.id.repct_nsumcr)

    override fun bindData(item: BaseItem, position: Int) {
        super.bindData(item, position)

        // Row 0 is the heading row and its item is never read, so the list can put any placeholder
        // there.
        if (position == 0) {
            val ctx = tvName.context.applicationContext
            tvName.text = ctx.getString(R.string.lbl_head_docname)
            tvDate.text = ctx.getString(R.string.lbl_head_date)
            tvSumDb.text = ctx.getString(R.string.lbl_head_db)
            tvSumCr.text = ctx.getString(R.string.lbl_head_cr)

            return
        }

        val doc = item as DocData
        tvName.text = doc.number
        // Keeps the characters at indices 0 through 4, so a non-null date must be at least five
        // characters long; a null date sets null text.
        tvDate.text = doc.date?.substring(0..4)
        tvSumDb.text = "${doc.sumDb}"
        tvSumCr.text = "${doc.sumCr}"
    }
}
