/*
 * Full-width share sheet anchored to the bottom of the screen. A tap on one of four buttons
 * becomes a ShareSDK Platform, which is handed to a PlatformSelectListener. The caller registers
 * the listener with setListener. onClick resolves the platform, notifies the listener if one is
 * set and then dismisses, and onDestroy drops the listener.
 */
package com.mitaza.runpaycampus.running.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.dialog.BaseDialogFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlTextView

class ShareDialogFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * Held only as a field, not in arguments or saved state. A fragment the system restores has no
     * listener until setListener is called again.
     */
    private var listener: PlatformSelectListener? = null

    companion object {

        private val TAG: String = ShareDialogFragment::class.java.simpleName

        fun newInstance(): ShareDialogFragment {
            return ShareDialogFragment()
        }

        fun getTagName(): String {
            return TAG
        }
    }

    override fun onStart() {
        super.onStart()

        // Sizes the dialog window to the full width, with its height following the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 放在底部
        dialog?.window?.setGravity(Gravity.BOTTOM)

        bindClickListeners()
    }

    private fun bindClickListeners() {
        val onClickListener = this

        findCachedViewById<ControlTextView>(R.id.tv_share_weixin).setOnClickListener(onClickListener)
        findCachedViewById<ControlTextView>(R.id.tv_share_weixin_friend).setOnClickListener(onClickListener)
        findCachedViewById<ControlTextView>(R.id.tv_share_qq_zone).setOnClickListener(onClickListener)
        findCachedViewById<ControlTextView>(R.id.tv_share_qq).setOnClickListener(onClickListener)
        findCachedViewById<ControlTextView>(R.id.tv_cancel).setOnClickListener(onClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        listener = null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun onClick(v: View?) {
        // Each button id maps to one platform: tv_share_weixin to Wechat, tv_share_weixin_friend
        // to WechatMoments, tv_share_qq to QQ and tv_share_qq_zone to QZone. Cancel and any other
        // view give null.
        val platform = when {
            v?.id == R.id.tv_share_weixin-> {
                ShareSDK.getPlatform(Wechat.NAME)
            }
            v?.id == R.id.tv_share_weixin_friend-> {
                ShareSDK.getPlatform(WechatMoments.NAME)
            }
            v?.id == R.id.tv_share_qq-> {
                ShareSDK.getPlatform(QQ.NAME)
            }
            v?.id == R.id.tv_share_qq_zone-> {
                ShareSDK.getPlatform(QZone.NAME)
            }
            v?.id == R.id.tv_cancel-> {
                dismissAllowingStateLoss()
                null
            }
            else -> null
        }

        // The listener is called only when a platform was found and a listener is set. The dialog
        // closes afterwards in every case.
        listener?.let {
            if (platform != null) {
                it.onPlatformSelected(platform)
            }
        }

        dismissAllowingStateLoss()
    }

    fun setListener(listener: PlatformSelectListener?) {
        this.listener = listener
    }

    /**
     * Receives the chosen platform during the click, before the dialog is dismissed.
     */
    interface PlatformSelectListener {
        fun onPlatformSelected(platform: Platform)
    }
}
