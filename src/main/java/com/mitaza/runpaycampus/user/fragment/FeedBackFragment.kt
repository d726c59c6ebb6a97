/*
 * Takes feedback text and, on submit, rejects an empty field with a hint toast; otherwise it shows
 * a success toast and closes the host activity. The code here does not send the text anywhere.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_feed_back.*

/**
 * 意见反馈
 */
class FeedBackFragment : BaseFragment() {
    companion object {
        private val TAG = FeedBackFragment::class.java.simpleName
        val tag: String
            get() = TAG

        fun newInstance(): FeedBackFragment {
            return FeedBackFragment()
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_feed_back

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_submit.setOnClickListener {
            // Only a truly empty field is rejected; TextUtils.isEmpty does not trim, so input of
            // only spaces passes.
            if (TextUtils.isEmpty(edit_feed_back.text.toString())) {
                showToastRes(R.string.str_feed_back_hint)
                return@setOnClickListener
            }
            showToast("反馈成功")
            activity?.finish()
        }
    }

}
