/*
 * Turns a database record into display rows or a Customer, both driven by the client_description
 * string array, where each entry pairs a record column with a label as COLUMN=label. Entries that
 * do not split into exactly two parts are skipped.
 */
package com.pelrerix.aps.model

import com.pelrerix.aps.R
import com.pelrerix.aps.apsnew.room.model.Customer
import com.pelrerix.aps.screen.customerdebt.CustomerDescriptionItem
import com.pelrerix.dbmg.asa.DbRecord
import com.pelrerix.util.App

class ConvertFactory {

    companion object {

        fun buildDescriptionList (rec : DbRecord, list: MutableList<CustomerDescriptionItem>) {
            val app = App.getInstance()
            val attr = app.resources.getStringArray(R.array.client_description)
            for (it in attr) {
                val col = it.split("=")
                if (col.size == 2) {
                    // The label goes first and the column value second; a missing or non-String
                    // value shows as an empty string.
                    val item = CustomerDescriptionItem(col[1], rec.getValue(col[0]) as? String ?: "")
                    list.add(item)
                }
            }
        }

        fun buildCustomer (rec : DbRecord) : Customer {
            val app = App.getInstance()
            val attr = app.resources.getStringArray(R.array.client_description)
            with (Customer()) {
                // A CUST_ID that is not an Int fails the cast. Of the columns below, only those
                // listed in the array are copied.
                custId = rec.getValue("CUST_ID") as Int
                for (it in attr) {
                    val col = it.split("=")
                    if (col.size == 2) {
                        when (col[0]) {
                            "CONTACT" -> contact = rec.getValue(col[0]) as? String
                            "ADDRESS" -> address = rec.getValue(col[0]) as? String
                            "FONE" -> phone = rec.getValue(col[0]) as? String
                            "CUST_NAME" -> custName = rec.getValue(col[0]) as? String
                        }
                    }
                }
                return this
            }
        }
    }
}
