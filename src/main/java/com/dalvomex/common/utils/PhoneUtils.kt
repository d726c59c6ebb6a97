/*
 * Validates phone numbers against a regex and, in validatePhoneWithToast, shows a toast telling
 * why an empty or non-matching number was rejected.
 */
package com.dalvomex.common.utils

import android.content.Context
import android.text.TextUtils
import com.dalvomex.common.R
import com.hjq.toast.ToastUtils

/**
 * 手机号工具类
 */
open class PhoneUtils {
    companion object {
        fun isValidPhone(str: String?): Boolean {
            // A null argument throws NullPointerException from the !! assertion.
            return str!!.matches("".toRegex())
        }

        fun validatePhoneWithToast(context: Context, phone: String): Boolean {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(R.string.user_phone_empty)
                return false
            }else if (!isValidPhone(phone)) {
                ToastUtils.show(R.string.user_phone_invalid)
                return false
            }
            return true
        }
    }
}
