/*
 * Fills one ranked row with the rank, avatar, name, distance and college of a runner. The init
 * block inflates the row layout into this ConstraintLayout and caches its child views once. bind
 * then refills them from a HomeRunRankVo each time, so a reused row can be bound again.
 */
package com.mitaza.runpaycampus.home.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvomex.business.runpay.vo.HomeRunRankVo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.GlideApp
import com.mitaza.runpaycampus.base.ImageLoader
import com.mitaza.runpaycampus.util.TypefaceUtils

/**
 * 首页 热门排行
 */
class ItemRunHomeRankView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val tvRankPosition: AppCompatTextView
    private val ivRankPosition: AppCompatImageView
    private val ivAvatar: AppCompatImageView
    private val tvName: AppCompatTextView
    private val tvRunKm: AppCompatTextView
    private val tvSchool: AppCompatTextView

    init {
        val view = inflate(context, R.layout.widget_run_home_week_rank, this)
        tvRankPosition = view.findViewById(R.id.tv_rank_pos)
        ivRankPosition = view.findViewById(R.id.iv_rank_pos)
        ivAvatar = view.findViewById(R.id.iv_avatar)
        tvName = view.findViewById(R.id.tv_name)
        tvRunKm = view.findViewById(R.id.tv_run_all_km)
        tvSchool = view.findViewById(R.id.tv_school)
        // Only the numeric rank text gets the custom typeface, because the top three ranks show
        // images instead.
        tvRankPosition.typeface = TypefaceUtils.getTypeface(context)
    }

    /**
     * position is zero-based; a null vo returns early and leaves whatever the row showed before.
     */
    fun bind(vo: HomeRunRankVo?, position: Int) {
        vo ?: return
        val rankPos = position + 1
        // Example: position 0 gives rankPos 1 and the first medal image, while position 3 gives
        // rankPos 4, shown as the text "4". Both branches set the visibility of the text and the
        // image, so a reused row never shows both.
        if (rankPos > 3) {
            tvRankPosition.visibility = View.VISIBLE
            ivRankPosition.visibility = View.GONE
            tvRankPosition.text = rankPos.toString()
        } else {
            tvRankPosition.visibility = View.GONE
            ivRankPosition.visibility = View.VISIBLE
            when (rankPos) {
                1 -> ivRankPosition.setImageResource(R.mipmap.ic_home_rank_one)
                2 -> ivRankPosition.setImageResource(R.mipmap.ic_home_rank_two)
                3 -> ivRankPosition.setImageResource(R.mipmap.ic_home_rank_three)
            }
        }
        // The stored value is a path appended to a fixed host; a null or empty path shows the
        // default image instead, which also replaces an avatar left from an earlier bind.
        if (!TextUtils.isEmpty(vo.headImgUrl)) {
            val url = "http://media.example/" + vo.headImgUrl
            ImageLoader.loadDefaultImage(GlideApp.with(ivAvatar), url, ivAvatar)
        } else {
            ivAvatar.setImageResource(R.drawable.ic_default_img)
        }
        tvName.text = vo.name
        // A null distance shows as "0km".
        tvRunKm.text = "${vo.runMk ?: "0"}km"
        tvSchool.text = vo.collegeName
    }

}
