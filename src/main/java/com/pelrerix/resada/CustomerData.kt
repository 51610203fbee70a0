/*
 * Customer record that Gson fills from capitalized JSON keys; CustomerDocData extends it.
 */
package com.pelrerix.resada

import com.google.gson.annotations.SerializedName

open class CustomerData {
    @SerializedName("ClientID") var clientID: String? = null
    @SerializedName("Name") var name:String? = null
    @SerializedName("Sum") var sum:Float? = null
}
