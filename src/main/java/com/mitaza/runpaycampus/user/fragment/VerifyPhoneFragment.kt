/*
 * Lets a signed-in user confirm the phone number held in UserStore before changing the password.
 * The number is shown in tv_phone_num. The send action in the count-down widget reads that text
 * back, validates it and requests a code, and the countdown starts only when that request
 * succeeds. Submitting validates the stored number and the typed code, then calls checkResetCode.
 * The answer arrives through verifyResetCodeResult, which is observed from onViewCreated. On
 * success it opens ModifyPsdActivity and finishes the host activity.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.utils.PhoneUtils
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlButton
import com.mitaza.runpaycampus.base.ui.widget.EditTextCountDownView
import com.mitaza.runpaycampus.user.activity.ModifyPsdActivity

class VerifyPhoneFragment : BaseFragment(), View.OnClickListener {


    companion object {
        val TAG = VerifyPhoneFragment::class.java.simpleName

        fun newInstance(): VerifyPhoneFragment {
            return VerifyPhoneFragment()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_phone
    }

    /**
     * Set in onViewCreated. The click and observer callbacks read it, and lateinit throws if it is
     * read before assignment.
     */
    private lateinit var userViewModel: UserViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userViewModel = getViewModel(UserViewModel::class.java)
        initViews()

        observeCheckResult()
    }

    private fun observeCheckResult() {
        userViewModel.verifyResetCodeResult.observe(
            this,
            object : Observer<ServiceResult<*>> {
                // Both observers are tied to this fragment's lifecycle, so results are delivered
                // only while the fragment is active.
                override fun onChanged(o: ServiceResult<*>) {
                    handleResult(o)

                }

                private fun handleResult(result: ServiceResult<*>) {
                    // On success the code navigates away and closes the host activity. On failure
                    // the server message is shown as-is, with no fallback text, unlike the send
                    // handler.
                    if (result.isSuccess) {
                        // 验证结果正确.
                        ModifyPsdActivity.start(context!!)
                        activity?.finish()
                    } else {

                        this@VerifyPhoneFragment.showToast(result.message)
                    }
                }


            }
        )
    }


    override fun onClick(v: View?) {

        // 点击后检查验证码是否已经填写
        // 如果已经填写验证码
        // 请求结果
        // 请求结果正确
        // 进入修改密码界面

        // 请求结果错误则提示错误信息
        when (v?.id) {
            R.id.btn_submit -> {
                // Uses the stored user's number rather than the displayed text. When no user is
                // stored, an empty string goes to the validator.
                val phone = UserStore.get().getUser()?.phone ?: ""

                // No toast is shown here on failure; the branch only returns.
                if (!PhoneUtils.validatePhoneWithToast(context!!, phone))

                    return

                val smsCode = requireView().findViewById<EditTextCountDownView>(R.id.count_down_view)
                    .getSmsCode()

                if (TextUtils.isEmpty(smsCode)) {
                    showToast(
                        getString(R.string.str_edit_sms_code_hint)
                    )
                    return
                }
                // Codes shorter than 4 characters are rejected locally. For example, "123" shows
                // the second hint and never reaches checkResetCode. An empty code is caught by the
                // check above first.
                if (smsCode.length < 4) {
                    showToast(
                        getString(R.string.str_edit_sms_code_ok_hint)
                    )
                    return
                }

                // The result comes back asynchronously through verifyResetCodeResult and is
                // handled in observeCheckResult.
                userViewModel.checkResetCode(phone, smsCode)
            }
        }
    }

    private fun initViews() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_phone_num)
            .text = UserStore.get().getUser()?.phone

        requireView().findViewById<ControlButton>(R.id.btn_submit)
            .setOnClickListener(this)

        requireView().findViewById<EditTextCountDownView>(R.id.count_down_view)
            .setOnSmsSendClickListener(object : EditTextCountDownView.SendClickListener {
                override fun onSendClick(view: TextView) {

                    // Reads the label filled in initViews, so it matches the stored number. A null
                    // phone leaves empty text, which toString turns into "".
                    val phoneNum = requireView().findViewById<AppCompatTextView>(R.id.tv_phone_num)
                        .text.toString()

                    sendSmsCode(phoneNum)
                }
            })
    }


    private fun sendSmsCode(phone: String) {

        if (!PhoneUtils.validatePhoneWithToast(context!!, phone))
            return

        // Each send tap calls sendSmsCode again and attaches a new observer to the result it
        // returns. The second argument is the same 1 that the signed-out screen passes.
        userViewModel.sendSmsCode(
            phone, 1
        )
            .observe(
                this,
                object : Observer<ServiceResult<*>> {
                    override fun onChanged(o: ServiceResult<*>) {
                        handleResult(o)
                    }

                    private fun handleResult(result: ServiceResult<*>) {
                        if (result.isSuccess) {

                            // The countdown starts only after a successful response, so a failed
                            // send does not start it.
                            requireView().findViewById<EditTextCountDownView>(R.id.count_down_view)
                                .startCountDown()
                        } else {
                            // Falls back to the generic send-failure string when the server
                            // message is null or empty.
                            showToast(
                                if (TextUtils.isEmpty(result?.message)) getString(R.string.str_get_sms_fail)
                                else result.message
                            )
                        }
                    }
                }
            )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
