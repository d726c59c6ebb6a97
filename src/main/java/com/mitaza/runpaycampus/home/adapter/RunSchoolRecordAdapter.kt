/*
 * Binds school running records to the same row layout as the original-record list. The fourth text
 * view shows a status label and colour instead of the average speed.
 */
package com.mitaza.runpaycampus.home.adapter

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvomex.business.runpay.vo.RunRecordVo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseAdapterQuick
import com.mitaza.runpaycampus.util.TimeUtils

class RunSchoolRecordAdapter @JvmOverloads constructor(
    @LayoutRes layoutResId : Int = R.layout.item_running_record) : BaseAdapterQuick<Any>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Any){
        bindSchoolRecordItem(holder,item as RunRecordVo)
    }

    protected fun bindSchoolRecordItem(holder:BaseViewHolder, item:RunRecordVo){
        val tvDistance = holder.getView<AppCompatTextView>(R.id.tv_distance)
        val tvRunTime = holder.getView<AppCompatTextView>(R.id.tv_run_time)
        val tvStartTime = holder.getView<AppCompatTextView>(R.id.tv_release_time)
        val tvSpeed = holder.getView<AppCompatTextView>(R.id.tv_speed)
        // With no distance the row reads "0.0km", because the fallback is the plain number 0.00.
        tvDistance.text = "${item.runMk?:0.00}km"
        // A missing running time is formatted as 0L rather than left blank.
        tvRunTime.text = TimeUtils.formatDuration((item.runningTime?.toLong()?:0L))
        tvStartTime.text = item.startTime
        // the speed view shows the record status here: 1 is normal, anything else abnormal
        if(item.dataStatus == 1){
            // The colour is set in both branches, because a recycled row would otherwise keep the
            // colour from its previous item.
            tvSpeed.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.color_333333))
            tvSpeed.text = "正常"
        }else{
            tvSpeed.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.color_FF942A))
            tvSpeed.text = "异常"
        }
    }
}
