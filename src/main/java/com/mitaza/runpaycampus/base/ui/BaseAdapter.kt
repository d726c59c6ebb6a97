/*
 * Abstract RecyclerView adapter base that holds a spacing value and a fixedSize flag, plus hooks
 * for list diffing. Spacing defaults to 8dp converted to pixels. BaseDiffUtilCallBack reads its
 * old and new lists and forwards item and content comparisons to the adapter's callback, so
 * callback must be set before a diff runs.
 */
package com.mitaza.runpaycampus.base.ui

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.velrovo.utilscore.AppConfig
import cn.velrovo.utilscore.utils.DensityUtils

@Suppress("unused")
abstract class BaseAdapter<T, H : BaseViewHolder<in T>>(
    private val spacing: Int = DensityUtils.dp2px(
        AppConfig.get().getContext(), 8f),
    private val fixedSize: Boolean = true
) : RecyclerView.Adapter<H>() {

    private val items = ArrayList<T>()


    /**
     * 用于计算前后两次List<T>的diff值，允许额外的条件检测
     */
    var callback: DiffCallback<in T>? = null

    inner class BaseDiffUtilCallBack :
        DiffUtil.Callback() {
        /**
         * These must be assigned before DiffUtil calls the comparisons, otherwise reading them
         * throws UninitializedPropertyAccessException.
         */
        lateinit var adapter: BaseAdapter<T, H>
        lateinit var oldList: List<T>
        lateinit var newList: List<T>

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldT = oldList[oldItemPosition]
            val newT = newList[newItemPosition]
            // With no callback set, every pair counts as different, so DiffUtil treats the whole
            // old list as removed and the new list as inserted.
            return adapter.callback?.isItemSame(oldT, newT) ?: false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldT = oldList[oldItemPosition]
            val newT = newList[newItemPosition]
            return adapter.callback?.isContentSame(oldT, newT) ?: false
        }
    }

    /**
     * isItemSame decides identity, for example equal ids. DiffUtil asks isContentSame only for
     * pairs that pass isItemSame, to decide whether a row needs rebinding.
     */
    interface DiffCallback<in T> {
        fun isItemSame(oldItem: T, newItem: T): Boolean

        fun isContentSame(oldItem: T, newItem: T): Boolean
    }
}
