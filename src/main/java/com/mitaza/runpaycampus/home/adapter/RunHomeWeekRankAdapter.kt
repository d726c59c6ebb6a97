/*
 * Binds weekly running-rank entries to a custom rank row view. Each entry is passed to that view
 * together with its place in the list, counted without headers.
 */
package com.mitaza.runpaycampus.home.adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseAdapterQuick
import com.mitaza.runpaycampus.home.widget.ItemRunHomeRankView

class RunHomeWeekRankAdapter @JvmOverloads constructor(
    @LayoutRes layoutResId : Int = R.layout.item_run_home_week_rank) : BaseAdapterQuick<Any>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Any){
        bindWeekRankItem(holder,item as HomeRunRankVo)
    }

    /**
     * With one header row, the first rank item sits at adapter position 1 and is bound with index
     * 0. With no headers, the index equals the adapter position.
     */
    protected fun bindWeekRankItem(holder:BaseViewHolder, item:HomeRunRankVo){
        // rank position excludes header rows
        holder.getView<ItemRunHomeRankView>(R.id.item_run_rank_view).bind(item,holder.adapterPosition-headerLayoutCount)
    }
}
