/*
 * Lets a view report a top inset height captured by its ancestors.
 */
package com.mitaza.runpaycampus.base.ui.okview

interface InsetOwner {

    fun getInsetTop(): Int

}
