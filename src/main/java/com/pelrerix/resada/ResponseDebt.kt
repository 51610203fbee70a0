/*
 * Debt reply with a status flag, optional error text and a CustomerData payload.
 */
package com.pelrerix.resada

class ResponseDebt {
    var status: Boolean = false
    var error: String? = null
    var data: CustomerData? = null
}
