/*
 * Drives a login screen with two modes, SMS code or password, chosen by tapping two tabs.
 * onViewCreated gets the UserViewModel, attaches one shared click listener to five views,
 * activates mode 1, and then sets up the agreement checkbox, its clickable text and the SMS send
 * callback. These steps call requireView(), so they must run after the view exists. The loginMode
 * field, set only by switchLoginMode, decides which inputs are shown and which branch the login
 * button validates. Login is blocked until the agreement image is selected, and that flag is
 * loaded from and saved to AppPreferences.
 */
package com.mitaza.runpaycampus.user.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.common.utils.PhoneUtils
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.widget.ControlButton
import com.mitaza.runpaycampus.base.ui.widget.ControlTextView
import com.mitaza.runpaycampus.base.ui.widget.EditTextPhoneCountDownView
import com.mitaza.runpaycampus.others.activity.H5Activity
import com.mitaza.runpaycampus.user.activity.VerifyUnLoginPhoneActivity

/**
 * Serves as the single OnClickListener for every tappable view here, and onClick dispatches on the
 * view id.
 */
class LoginFragment : BaseFragment(), View.OnClickListener {

    private lateinit var userViewModel: UserViewModel
    /**
     * Only switchLoginMode assigns this. The login branch has no else case, so any value other
     * than 1 or 2 would make the login button do nothing after the agreement check.
     */
    private var loginMode = 1  // 1: 验证码登录, 2: 密码登录

    companion object {
        val TAG: String = LoginFragment::class.java.simpleName

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before any click or SMS callback runs, because those read userViewModel
        // and a lateinit property throws if it is read before assignment.
        userViewModel = getViewModel(UserViewModel::class.java)

        setClickListeners()
        // Makes the SMS tab active whatever the layout's default visibility is: the countdown
        // phone field and code field are shown, and the password fields are hidden.
        switchLoginMode(1) // 默认验证码登录
        initPhoneViews()
    }

    // 处理协议同意和协议跳转
    private fun initPhoneViews() {
        // 初始化协议选择状态
        val ivProtocolSelect = requireView().findViewById<AppCompatImageView>(R.id.iv_protocol_select)
        // Restores the saved agreement choice; the selected flag is what the login button checks.
        ivProtocolSelect.isSelected = AppPreferences.getAgreeProtocol()

        // 设置协议文字点击跳转
        setupProtocolText()

        // 设置发送验证码回调
        val phoneCountdownView = requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
        phoneCountdownView.setOnSmsSendClickListener(object : EditTextPhoneCountDownView.PhoneSendClickListener {
            // Returns before any request when the phone number fails validation. The countdown
            // starts only after the observed result reports success.
            override fun onSendClick(phone: String) {
                // 手机号校验
                if (!PhoneUtils.validatePhoneWithToast(context!!, phone)) return

                // 发送验证码
                userViewModel.sendSmsCode(phone, 2).observe(this@LoginFragment, Observer { result ->
                    if (result.isSuccess) {
                        // 开始倒计时
                        requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown).startCountDown()
                    } else {
                        // Falls back to the generic failure string when the server message is null
                        // or empty.
                        showToast(if (!TextUtils.isEmpty(result?.message)) result?.message else getString(R.string.str_get_sms_fail))
                    }
                })
            }
        })
    }

    override fun onClick(v: View?) {
        // v is nullable, and a null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_protocol_select -> {
                // 切换协议选择状态
                val isProtocolSelected = !requireView().findViewById<AppCompatImageView>(R.id.iv_protocol_select).isSelected

                requireView().findViewById<AppCompatImageView>(R.id.iv_protocol_select).isSelected = isProtocolSelected

                // Saved at once, so the next initPhoneViews call restores this state.
                AppPreferences.setAgreeProtocol(isProtocolSelected)
            }

            R.id.tv_phone_login -> {
                // 切换验证码登录方式
                switchLoginMode(1)
            }
            R.id.tv_psd_login -> {
                // 切换密码登录方式
                switchLoginMode(2)
            }

            R.id.tv_login -> {
                // The agreement gate applies to both modes and runs before any field is read.
                if (!requireView().findViewById<AppCompatImageView>(R.id.iv_protocol_select).isSelected) {
                    // 未选中协议
                    showToast(getString(R.string.str_protocol_policy_hint))
                    return
                }

                when (loginMode) {
                    1 -> {  // 验证码登录
                        // SMS mode reads the phone number from the countdown view, which is a
                        // separate input from edit_phone in password mode.
                        val phone = requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown).getPhoneStr()
                        val smsCode = requireView().findViewById<AppCompatEditText>(R.id.edit_sms_code).text.toString()

                        if (!PhoneUtils.validatePhoneWithToast(context!!, phone)) return

                        if (TextUtils.isEmpty(smsCode)) {
                            showToastRes(R.string.str_edit_sms_code_hint)
                            return
                        }

                        // The code needs at least 4 characters: "123" is rejected and "1234"
                        // passes. No upper bound is checked here.
                        if (smsCode.length < 4) {
                            showToastRes(R.string.str_edit_sms_code_ok_hint)
                            return
                        }

                        // 调用API提交验证码登录
                        userViewModel.loginBySms(phone, smsCode)
                    }

                    2 -> {  // 密码登录
                        val phone = requireView().findViewById<AppCompatEditText>(R.id.edit_phone).text.toString()
                        val password = requireView().findViewById<AppCompatEditText>(R.id.edit_psd).text.toString()

                        if (!PhoneUtils.validatePhoneWithToast(context!!, phone)) return

                        if (TextUtils.isEmpty(password)) {
                            showToast(getString(R.string.str_edit_psd_hint))
                            return
                        }

                        // The password needs at least 6 characters: "abcde" is rejected and
                        // "abcdef" passes.
                        if (password.length < 6) {
                            showToast(getString(R.string.str_edit_psd_ok_hint))
                            return
                        }

                        // 调用API提交密码登录
                        userViewModel.loginByPassword(phone, password)
                    }
                }
            }

            // This view is only visible in password mode, because switchLoginMode hides it
            // otherwise.
            R.id.tv_forget_psd -> {
                // 跳转到找回密码页面
                VerifyUnLoginPhoneActivity.start(context!!)
            }
        }
    }

    /**
     * All five views share this fragment as their listener, so a new clickable view also needs a
     * branch in onClick.
     */
    private fun setClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_phone_login).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_psd_login).setOnClickListener(this)
        requireView().findViewById<ControlButton>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<ControlTextView>(R.id.tv_forget_psd).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_protocol_select).setOnClickListener(this)
    }

    /**
     * Each tab gets the same three style steps: bold typeface, primary colour and an underline
     * drawable when active, and the default typeface, grey and no drawable when inactive. The
     * inputs for the inactive mode are then hidden.
     */
    private fun switchLoginMode(mode: Int) {
        loginMode = mode

        val isPhoneLogin = (mode == 1)
        // 更新验证码登录样式
        requireView().findViewById<AppCompatTextView>(R.id.tv_phone_login).typeface =
            if (isPhoneLogin) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        requireView().findViewById<AppCompatTextView>(R.id.tv_phone_login).setTextColor(
            ContextCompat.getColor(context!!, if (isPhoneLogin) R.color.colorPrimary else R.color.color_999999)
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_phone_login)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, if (isPhoneLogin) R.drawable.line_login_size_w12_h3_primary else 0)

        // 验证码输入相关控件显示/隐藏
        requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown)
            .visibility = if (isPhoneLogin) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.edit_sms_code)
            .visibility = if (isPhoneLogin) View.VISIBLE else View.GONE
        // Turns off focus on the hidden countdown field so it cannot keep input focus while the
        // password fields are in use.
        requireView().findViewById<EditTextPhoneCountDownView>(R.id.edit_phone_countdown).setEditTextViewFocusable(isPhoneLogin)

        val isPsdLogin = (mode == 2)
        // 更新密码登录样式
        requireView().findViewById<AppCompatTextView>(R.id.tv_psd_login).typeface =
            if (isPsdLogin) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        requireView().findViewById<AppCompatTextView>(R.id.tv_psd_login).setTextColor(
            ContextCompat.getColor(context!!, if (isPsdLogin) R.color.colorPrimary else R.color.color_999999)
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_psd_login)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, if (isPsdLogin) R.drawable.line_login_size_w12_h3_primary else 0)

        // 密码输入相关控件显示/隐藏
        requireView().findViewById<ControlTextView>(R.id.tv_forget_psd).visibility = if (isPsdLogin) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.edit_phone).visibility = if (isPsdLogin) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.edit_psd).visibility = if (isPsdLogin) View.VISIBLE else View.GONE
        // Both focus flags are toggled so that a hidden edit_phone cannot hold focus. In password
        // mode it then requests focus so typing starts there.
        requireView().findViewById<AppCompatEditText>(R.id.edit_phone).isFocusable = isPsdLogin
        requireView().findViewById<AppCompatEditText>(R.id.edit_phone).isFocusableInTouchMode = isPsdLogin

        if (isPsdLogin) {
            requireView().findViewById<AppCompatEditText>(R.id.edit_phone).requestFocus()
        }
    }

    /**
     * Colours two ranges of the agreement sentence and makes them clickable; each range opens
     * H5Activity with its own page and title.
     */
    private fun setupProtocolText() {
        val protocolText = getString(R.string.str_protocol_policy)
        var spannableString = SpannableString(protocolText)

        // 设置第一个协议点击事件 (用户协议)
        val userAgreementStart = 10
        // The first range covers characters 10 to 15, because the end is exclusive. These offsets
        // are fixed, so setSpan needs the resource string to be at least 17 characters long, or it
        // throws.
        val userAgreementEnd = 16
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.colorPrimary)),
            userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Both the colour span and the click span are set on the same range, so the visible link
        // and the tappable area match.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 跳转到用户协议页
                H5Activity.start(context!!, "https://portal.example/webApp/#/userAgreement", text = getString(R.string.str_user_agreement))
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置第二个协议点击事件 (隐私协议)
        val privacyAgreementStart = 17
        // The second range runs from index 17 to the end of the string, so it grows or shrinks
        // with the text.
        val privacyAgreementEnd = protocolText.length // 协议文字的总长度
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.colorPrimary)),
            privacyAgreementStart, privacyAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 跳转到隐私协议页
                H5Activity.start(context!!, "https://portal.example/webApp/#/privacyAgreement", text = getString(R.string.str_user_privacy))
            }
        }, privacyAgreementStart, privacyAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置TextView支持富文本并启用点击
        requireView().findViewById<AppCompatTextView>(R.id.tv_protocol_policy).movementMethod =
            LinkMovementMethod.getInstance()
        // The movement method set above is what delivers taps to the ClickableSpans; without it
        // the ranges would only be coloured.
        requireView().findViewById<AppCompatTextView>(R.id.tv_protocol_policy).text = spannableString
    }

    /**
     * Only delegates to the superclass and adds no cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
