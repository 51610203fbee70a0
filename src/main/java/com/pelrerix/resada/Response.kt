/*
 * Holds the list of Product values parsed from a products reply.
 */
package com.pelrerix.resada

data class Response (val products: List<Product>)
