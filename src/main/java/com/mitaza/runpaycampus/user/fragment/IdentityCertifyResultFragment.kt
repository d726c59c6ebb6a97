/*
 * Shows the outcome of identity certification. The outcome is a boolean passed through newInstance
 * under "data", and success is the default. bindResult uses that flag to set the icon, title,
 * failure description, main button label and visibility of the back-home link. On success the main
 * button goes home; on failure it reopens IdentityCertifyActivity, and the separate link offers a
 * way home instead. Every navigation then finishes the current activity.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.view.View
import com.dalvomex.common.utils.LiveDataBus
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.user.activity.IdentityCertifyActivity
import kotlinx.android.synthetic.main.fragment_identity_certify_result.*

/**
 * 身份认证结果
 */
class IdentityCertifyResultFragment : BaseFragment() {
    // Remains true when the fragment is created without arguments, so a missing flag shows the
    // success screen.
    private var certifySuccess = true

    companion object {
        private val TAG = IdentityCertifyResultFragment::class.java.simpleName
        val tag: String
            get() = TAG

        fun newInstance(success: Boolean): IdentityCertifyResultFragment {
            val fragment = IdentityCertifyResultFragment()
            val bundle = Bundle()
            bundle.putBoolean("data", success)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_identity_certify_result

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            certifySuccess = it.getBoolean("data", true)
        }
        bindResult()
        btn_ok.setOnClickListener {
            if (certifySuccess) {
                //认证成功回到首页
                LiveDataBus.getInstance().with("key_live_data_int", Int::class.java).value =
                    1001
                MainActivity.start(context!!)
            } else {
                //认证失败重新认证
                IdentityCertifyActivity.start(context!!)
            }
            // Runs after either branch, so this result screen is not left behind the screen just
            // started.
            activity?.finish()
        }
        tv_back_home.setOnClickListener {
            //回到首页
            LiveDataBus.getInstance().with("key_live_data_int", Int::class.java).value =
                1001
            MainActivity.start(context!!)
            activity?.finish()
        }
    }

    private fun bindResult() {
        iv_certify_result.setImageResource(
            if (certifySuccess) R.mipmap.ic_certify_suc
            else R.mipmap.ic_certify_fail
        )
        tv_certify_result.text =
            getString(if (certifySuccess) R.string.str_certify_suc else R.string.str_certify_fail)
        // INVISIBLE keeps the description's space in the layout on success, while tv_back_home
        // below uses GONE and gives up its space.
        tv_certify_fail_desc.visibility = if (certifySuccess) View.INVISIBLE else View.VISIBLE
        btn_ok.text =
            getString(if (certifySuccess) R.string.str_back_home else R.string.str_again_certify)
        tv_back_home.visibility = if (certifySuccess) View.GONE else View.VISIBLE
    }
}
