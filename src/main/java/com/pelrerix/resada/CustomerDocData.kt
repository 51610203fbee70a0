/*
 * Extends CustomerData with the "Docs" list of DocData entries, empty by default.
 */
package com.pelrerix.resada

import com.google.gson.annotations.SerializedName

class CustomerDocData: CustomerData() {
    @SerializedName("Docs") var docs: List<DocData> = ArrayList<DocData>()
}
