/*
 * Lets the signed-in user set a new password. Tapping btn_submit checks the two fields locally,
 * then asks UserViewModel to change the password for the cached user's phone, and observeResult
 * reacts to the outcome. Success shows a toast, clears the stored user data and closes the host
 * activity; failure shows the returned message.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_modify_psd.*

class ModifyPsdFragment : BaseFragment(), View.OnClickListener {

    companion object {

        val TAG: String = ModifyPsdFragment::class.java.simpleName

        fun newInstance(): ModifyPsdFragment {
            return ModifyPsdFragment()
        }
    }

    private lateinit var userViewModel: UserViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userViewModel = getViewModel(UserViewModel::class.java)
        initViews()
        observeResult()
    }

    private fun observeResult() {
        userViewModel.changePasswordResult.observe(this, Observer { result ->
            if (result.isSuccess) {
                showToastRes(R.string.str_modify_psd_suc)
                userViewModel.clearUserData()
                activity?.finish()
            } else {
                showToast(result.message)
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_submit -> {
                val psd = edit_psd.text.toString()
                val confirmPassword = edit_confirm_psd.text.toString()

                // Length is checked before equality, so "12345" typed twice gets the length hint,
                // and a short mismatched pair gets only that hint.
                if (psd.length < 6) {
                    showToast(getString(R.string.str_setting_psd_hint))
                    return
                }
                if (psd != confirmPassword) {
                    showToastRes(R.string.str_again_psd_different_hint)
                    return
                }
                // Without a cached user the phone falls back to an empty string, and the request
                // is still sent.
                val phone = UserStore.getInstance().currentUser?.phone ?: ""
                userViewModel.changePassword(phone, psd, confirmPassword)
            }
        }
    }

    private fun initViews() {
        btn_submit.setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_modify_psd

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
