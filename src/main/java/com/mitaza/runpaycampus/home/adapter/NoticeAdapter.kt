/*
 * Shows each notice in a list row with its title and release time. The quick-adapter base calls
 * convert once per row, which casts the item and passes it to the binding method.
 */
package com.mitaza.runpaycampus.home.adapter

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvomex.business.runpay.vo.NoticeVo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseAdapterQuick

class NoticeAdapter @JvmOverloads constructor(@LayoutRes layoutResId : Int = R.layout.item_notice) : BaseAdapterQuick<Any>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Any){
        // Every item must be a NoticeVo, because any other type makes this cast throw a
        // ClassCastException.
        bindNoticeItem(holder,item as NoticeVo)
    }

    protected fun bindNoticeItem(holder:BaseViewHolder, itemData:NoticeVo){
        // Both views are looked up by id in the row layout, so item_notice must contain tv_title
        // and tv_release_time.
        val tvTitle = holder.getView<AppCompatTextView>(R.id.tv_title)
        val tvReleaseTime = holder.getView<AppCompatTextView>(R.id.tv_release_time)
        tvTitle.text = itemData.title
        tvReleaseTime.text = itemData.releaseTime
    }
}
