/*
 * Fills a running-record row with an entry's distance, duration, start time and average speed.
 * Convert casts each item to RunRecordVo, and the binding method then sets four text views found
 * by id.
 */
package com.mitaza.runpaycampus.home.adapter

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvomex.business.runpay.vo.RunRecordVo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseAdapterQuick
import com.mitaza.runpaycampus.util.TimeUtils

class RunOriginalRecordAdapter @JvmOverloads constructor(@LayoutRes layoutResId: Int = R.layout.item_running_record
) : BaseAdapterQuick<Any>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Any){
       bindOriginalRecordItem(holder,item as RunRecordVo)
    }

    protected fun bindOriginalRecordItem(holder:BaseViewHolder, item:RunRecordVo){
        val tvDistance = holder.getView<AppCompatTextView>(R.id.tv_distance)
        val tvRunTime = holder.getView<AppCompatTextView>(R.id.tv_run_time)
        // The start time goes into the view whose id is tv_release_time, because that is how the
        // shared row layout names it.
        val tvStartTime = holder.getView<AppCompatTextView>(R.id.tv_release_time)
        val tvSpeed = holder.getView<AppCompatTextView>(R.id.tv_speed)
        // A null distance prints the Double literal as "0.0km", since 0.00 is not formatted to two
        // decimals.
        tvDistance.text = "${item.runMk?:0.00}km"
        // A null runningTime is passed to TimeUtils.formatDuration as 0L, so the row still shows a
        // zero duration.
        tvRunTime.text = TimeUtils.formatDuration((item.runningTime?.toLong()?:0L))
        tvStartTime.text = item.startTime
        tvSpeed.text = item.averageSpeed
    }
}
