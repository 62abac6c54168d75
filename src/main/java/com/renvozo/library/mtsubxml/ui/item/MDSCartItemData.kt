/*
 * Wraps a cart material item with two UI flags: isSelectable, which the cart view holder uses to
 * show or hide the checkbox, and isChecked, which only stores a value for rights_type 1, where it
 * starts true. Any other type always reads false and ignores writes.
 */
package com.renvozo.library.mtsubxml.ui.item

import com.renvozo.library.mtsub.bean.MDMaterialData

/**
 * Shopping cart entry wrapping a material item and its selection state.
 *
 * @see com.renvozo.library.mtsub.bean.MDMaterialData.Item
 */
internal class MDSCartItemData(val item: MDMaterialData.Item) {
    var isSelectable = true
    var isChecked: Boolean
        get() = when (item.rights_type) {
            1    -> checked
            else -> false
        }
        set(value) {
            when (item.rights_type) {
                1 -> checked = value
            }
        }

    private var checked = item.rights_type == 1

    /**
     * Equality and hashCode use only item, so two wrappers of the same item are equal whatever
     * their checked or selectable state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MDSCartItemData) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "MDSCartItemData(item=$item)"
    }
}
