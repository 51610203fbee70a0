/*
 * Base type for list rows. position stays null until a holder binds the item.
 */
package com.pelrerix.aps.apsnew.adapters

abstract class BaseItem {
    var position: Int? = null
}
