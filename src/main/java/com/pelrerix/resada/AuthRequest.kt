/*
 * Carries the login and password that InventoryDetail sends to auth.
 */
package com.pelrerix.resada

class AuthRequest(var login: String, var password: String)
