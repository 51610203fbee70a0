/*
 * Customer record that extends BaseItem, so the shared adapter can bind it as a list row. The
 * SerializedName annotations give Gson snake_case JSON keys for the multiword fields. Every field
 * is nullable and starts as null.
 */
package com.pelrerix.aps.apsnew.room.model

import com.google.gson.annotations.SerializedName
import com.pelrerix.aps.apsnew.adapters.BaseItem
import java.util.Date

class Customer: BaseItem() {
    @SerializedName("cust_id")
    var custId: Int? = null
    @SerializedName("cust_name")
    var custName: String? = null
    var region: String? = null
    var address: String? = null
    var contact: String? = null
    var phone: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var debt:Float? = null
    var bonus:Float? = null
    /**
     * dtUpdate has no SerializedName, so Gson maps it by its own field name.
     */
    var dtUpdate: Date? = null
    @SerializedName("geo_source")
    var geoSource: String? = null
    @SerializedName("call_schedule")
    var callSchedule: String? = null
    @SerializedName("visit_schedule")
    var visitSchedule: String? = null
    @SerializedName("parent_id")
    var parentId: Int? = null
    @SerializedName("price_id")
    var priceId: Int? = null
    @SerializedName("manager_id")
    var managerId: Int? = null
}
