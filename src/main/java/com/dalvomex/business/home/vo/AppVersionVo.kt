/*
 * Holds the version record from the app/version endpoint. All seven fields are non-null, and
 * toString prints string fields in single quotes.
 */
package com.dalvomex.business.home.vo

import com.dalvomex.common.annotation.Keep

@Keep
data class AppVersionVo(val appVersion: String, val appVersionCode: Int, val channel: String, val updateInfo: String, val downloadUrl: String, val status: Int, val description: String) {

    override fun toString(): String {
        return "AppVersionVo(appVersion='$appVersion', appVersionCode=$appVersionCode, channel='$channel', updateInfo='$updateInfo', downloadUrl='$downloadUrl', status=$status, description='$description')"
    }
}
