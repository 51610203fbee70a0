/*
 * Inventory reply: status string plus the payload whose products list InventoryDetail reads.
 */
package com.pelrerix.resada

data class InventoryResponse(val status: String, val response: Response)
