/*
 * Filter part of InventoryRequest; article holds the inventory IDs to look up.
 */
package com.pelrerix.resada

class Expr {
    var article: MutableList<String> = mutableListOf()
}
