/*
 * Auth reply: status compared with "OK", and a map holding "token".
 */
package com.pelrerix.resada

class AuthResponse {
    var status: String? = null
    var response: Map<String, String> = LinkedHashMap<String, String>()
}
