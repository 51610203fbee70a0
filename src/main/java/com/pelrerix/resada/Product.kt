/*
 * One product: image URLs, "gallery_common" URLs and a page link, shown by InventoryDetail.
 */
package com.pelrerix.resada

import com.google.gson.annotations.SerializedName

data class Product(
    val images: MutableList<String>,

    @SerializedName("gallery_common")
    val gallery_common: MutableList<String>,

    val link: String
)
