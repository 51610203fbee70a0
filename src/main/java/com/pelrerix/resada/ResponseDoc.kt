/*
 * Documents reply with a status flag, optional error text and a CustomerDocData payload.
 */
package com.pelrerix.resada

class ResponseDoc {
    var status: Boolean = false
    var error: String? = null
    var data: CustomerDocData? = null
}
