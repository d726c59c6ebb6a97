/*
 * Lets a user who is not signed in enter a phone number, request an SMS code for it, and verify
 * that code to enter the forgotten-password flow. The view model comes from getActivityViewModel,
 * whereas the signed-in screen uses getViewModel. The send action re-reads the number from the
 * widget, validates it and calls sendSmsCode with 1, starting the countdown only on success. The
 * next button validates the number and requires a non-empty code before calling
 * checkVerificationCode. verifyCodeResult, observed from onViewCreated, opens ForgetPsdActivity on
 * success and finishes the host activity.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.utils.PhoneUtils
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlButton
import com.mitaza.runpaycampus.base.ui.widget.EditTextPhoneCountDownView
import com.mitaza.runpaycampus.user.activity.ForgetPsdActivity

class VerifyUnLoginPhoneFragment : BaseFragment() {

    companion object {

        val TAG = VerifyUnLoginPhoneFragment::class.java.simpleName


        fun newInstance(): VerifyUnLoginPhoneFragment {
            return VerifyUnLoginPhoneFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_unlogin_phone
    }

    /**
     * Assigned in onViewCreated before the click listeners and observers can use it.
     */
    private lateinit var userViewModel: UserViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userViewModel = getActivityViewModel(UserViewModel::class.java)

        initViews()
        observeVerifyResult()
    }


    private fun observeVerifyResult() {
        userViewModel.verifyCodeResult.observe(
            this,
            object : Observer<ServiceResult<*>> {
                override fun onChanged(o: ServiceResult<*>) {
                    handleResult(o)
                }

                fun handleResult(result: ServiceResult<*>) {

                    if (result.isSuccess) {


                        val context = context!!
                        // The number is read from the widget when the result arrives, not when the
                        // request was made. Editing the field after tapping next therefore changes
                        // what ForgetPsdActivity receives.
                        val phone = requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
                            .getPhoneStr()
                       ForgetPsdActivity.start(
                           context,
                           phone = phone
                       )

                        activity?.finish()
                    } else {

                        // Failure shows the raw message with no fallback string.
                        showToast(result.message)

                    }
                }
            }
        )
    }

    private fun initViews() {

        val nextButton = requireView().findViewById<ControlButton>(R.id.tv_next)

        nextButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    val phone = requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
                        .getPhoneStr()
                    val editText =
                        requireView().findViewById<AppCompatEditText>(
                            R.id.edit_sms_code
                        )
                    // Unlike the signed-in screen, no minimum length is checked here. Any
                    // non-empty code, for example "12", is sent on.
                    val smsCode = editText.text.toString()
                    // The phone is checked before the code, so an invalid number is reported even
                    // when the code is also empty.
                    if (!PhoneUtils.validatePhoneWithToast(context!!, phone)) {

                        return
                    }
                    if (TextUtils.isEmpty(smsCode)) {

                        showToastRes(R.string.str_edit_sms_code_hint)
                        return
                    }

                    // The outcome is delivered through verifyCodeResult and handled in
                    // observeVerifyResult.
                    userViewModel.checkVerificationCode(
                        phone, smsCode
                    )
                }
            }
        )

        requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
            .setOnSmsSendClickListener(object : EditTextPhoneCountDownView.PhoneSendClickListener {
                override fun onSendClick(phoneStr: String) {
                   val phoneStr = requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
                        .getPhoneStr()
                    sendSmsCode(phoneStr)
                }
            })
    }

    private fun sendSmsCode(phone: String) {
        if (!PhoneUtils.validatePhoneWithToast(context!!, phone))
            return

        // Every send tap registers a new observer, tied to this fragment, on the result of this
        // call.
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

                            // The countdown starts only once the server accepts the request.
                            requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
                                .startCountDown()
                        } else {
                            // When the message is null or empty, the generic send-failure string
                            // is used instead.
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
