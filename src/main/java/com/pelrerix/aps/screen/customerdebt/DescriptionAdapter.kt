/*
 * Array adapter for the description list. Each string in data is a "COLUMN=Title" pair: the title
 * becomes the row label, and the value is read from row using the upper-cased column name. Views
 * are recycled through a ViewElements holder kept in the view tag.
 */
package com.pelrerix.aps.screen.customerdebt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.pelrerix.aps.R
import com.pelrerix.dbmg.asa.DbRecord

internal class DescriptionAdapter internal constructor(context: Context, textViewResourceId: Int, internal var data: Array<String>, internal var row: DbRecord) : ArrayAdapter<String>(context, textViewResourceId, data) {

    override fun getView(position: Int, cnvtView: View?, prnt: ViewGroup): View {
        val viewElements: ViewElements?
        var res = cnvtView

        // Only a fresh view is inflated and has its TextViews looked up; a recycled view takes
        // them from its tag.
        if (res == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            res = inflater.inflate(R.layout.description_item, null)


            viewElements = ViewElements()
            viewElements.tDescName = res!!.findViewById<View>(R.id.ds_name) as TextView
            viewElements.tDescValue = res!!.findViewById<View>(R.id.ds_value) as TextView
            res!!.tag = viewElements

        } else {
            viewElements = res!!.tag as ViewElements
        }
        // + данные сущности
        val colNameAndTitle = data[position]
        // For example, "name=Name" splits into [name, Name], which gives label "Name" and the
        // value of column NAME. "name=" loses its empty tail and has size 1, so it falls to the
        // blank branch.
        val colNameAndTitleArr = colNameAndTitle.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        when (colNameAndTitleArr.size) {
            2 -> {
                viewElements.tDescName!!.setText(colNameAndTitleArr[1])

                var textValue: String

                try {
                    textValue = row.toString(colNameAndTitleArr[0].toUpperCase())
                } catch (ex: NullPointerException) {
                    textValue = ""
                }

                viewElements.tDescValue!!.setText(textValue)
            }
            else -> {
                // a recycled row must not keep the previous entry
                viewElements.tDescName!!.setText("")
                viewElements.tDescValue!!.setText("")
            }
        }


        return res
    }
}
