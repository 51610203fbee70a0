/*
 * Body of the inventory call: auth token, optional limit, and Expr filter.
 */
package com.pelrerix.resada

class InventoryRequest {
    var token : String? = null
    var limit : Int? = null
    var expr : Expr? = null
}
