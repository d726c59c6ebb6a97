/*
 * Resets the password for a phone number passed in through the fragment arguments. newInstance
 * stores the number under "data", and onViewCreated reads it back before binding the confirm
 * button and observing resetPasswordResult. The button checks both fields on the device and calls
 * resetPassword only once both are non-empty and equal. The outcome arrives through the LiveData:
 * success closes the activity, and failure shows its message.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.dalvomex.business.user.UserViewModel
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_forget_psd.*

/**
 * 忘记密码
 */
class ForgetPsdFragment : BaseFragment() {
    private lateinit var userViewModel: UserViewModel
    // Stays "" when no arguments or no "data" key were given, and is then passed unchanged to
    // resetPassword.
    private var phone = ""

    companion object {
        private val TAG = ForgetPsdFragment::class.java.simpleName
        val tag: String
            get() = TAG

        fun newInstance(phone: String): ForgetPsdFragment {
            val fragment = ForgetPsdFragment()
            val bundle = Bundle()
            bundle.putString("data", phone)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_forget_psd

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userViewModel = getViewModel(UserViewModel::class.java)
        arguments?.let {
            phone = it.getString("data", "")
        }
        bindClickListeners()
        observeResetResult()
    }

    private fun observeResetResult() {
        userViewModel.resetPasswordResult.observe(this, Observer {
            if (it.isSuccess) {
                showToastRes(R.string.str_reset_psd_suc)
                activity?.finish()
            } else {
                showToast(it.message)
            }
        })
    }

    private fun bindClickListeners() {
        tv_sure.setOnClickListener {
            val psd = edit_new_psd.text.toString()
            val againPsd = edit_again_new_psd.text.toString()
            // Both empty checks show the same hint; for example "abc" and "abd" pass both checks
            // but fail the equality check below.
            if (TextUtils.isEmpty(psd)) {
                showToastRes(R.string.str_edit_psd_hint)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(againPsd)) {
                showToastRes(R.string.str_edit_psd_hint)
                return@setOnClickListener
            }
            if (psd != againPsd) {
                showToastRes(R.string.str_again_psd_different_hint)
                return@setOnClickListener
            }
            // The second entry is still sent, even though it has just been checked to equal the
            // first.
            userViewModel.resetPassword(phone, psd, againPsd)
        }
    }
}
