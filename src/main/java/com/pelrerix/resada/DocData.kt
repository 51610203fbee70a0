/*
 * One entry of a customer's Docs list; Gson fills date, number, sumCr and sumDb from capitalized
 * keys, and it extends BaseItem.
 */
package com.pelrerix.resada

import com.google.gson.annotations.SerializedName
import com.pelrerix.aps.apsnew.adapters.BaseItem

class DocData: BaseItem() {

    @SerializedName("Date") var date:String? = null
    @SerializedName("Number") var number:String? = null
    @SerializedName("SumCr") var sumCr:Float? = null
    @SerializedName("SumDb") var sumDb:Float? = null

}
