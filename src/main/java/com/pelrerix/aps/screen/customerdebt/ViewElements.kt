/*
 * Per-row holder for the two TextViews that DescriptionAdapter stores in a view's tag.
 */
package com.pelrerix.aps.screen.customerdebt

import android.widget.TextView

internal class ViewElements {
    var tDescName: TextView? = null
    var tDescValue: TextView? = null
}
