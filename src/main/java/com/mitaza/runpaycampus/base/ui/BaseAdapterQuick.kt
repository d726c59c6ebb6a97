/*
 * Base for BaseQuickAdapter lists bound to one layout. It adds an optional comparison callback and
 * a DiffUtil.Callback that reads two lists and passes both comparisons to that callback.
 */
package com.mitaza.runpaycampus.base.ui

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseAdapterQuick<T>(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

    /**
     * While this is null, BaseDiffUtilCallBack reports every old and new pair as different.
     */
    var callback: QuickDiffCallback<in T>? = null

    interface QuickDiffCallback<in T> {
        fun isItemSame(oldItem: T, newItem: T): Boolean
        fun isContentSame(oldItem: T, newItem: T): Boolean
    }

    inner class BaseDiffUtilCallBack :
        DiffUtil.Callback() {
        /**
         * These must be assigned before DiffUtil runs the comparisons.
         */
        lateinit var adapter: BaseAdapterQuick<T>
        lateinit var oldList: List<T>
        lateinit var newList: List<T>

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * DiffUtil's positions index straight into oldList and newList, so neither list may change
         * while the diff runs.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldT = oldList[oldItemPosition]
            val newT = newList[newItemPosition]
            return adapter.callback?.isItemSame(oldT, newT) ?: false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldT = oldList[oldItemPosition]
            val newT = newList[newItemPosition]
            return adapter.callback?.isContentSame(oldT, newT) ?: false
        }
    }
}
