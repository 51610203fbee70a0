/*
 * Row data for the description list: one label and its value.
 */
package com.pelrerix.aps.screen.customerdebt

import com.pelrerix.aps.apsnew.adapters.BaseItem

class CustomerDescriptionItem(var label:String, var value:String) : BaseItem() {

}
