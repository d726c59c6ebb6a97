/*
 * Gson target for storage credentials, bucket, access URL and share domain.
 */
package com.dalvomex.business.key.vo

import com.google.gson.annotations.SerializedName
import com.dalvomex.common.annotation.Keep

@Keep
data class KeysVo(
    @SerializedName("qinnuAccessKey")
    var qiniuAccessKey: String,
    @SerializedName("qinnuSecretKey")
    var qiniuSecretKey: String,
    var qinNiuBucket: String,
    var qinNiuAccessUrl: String,
    var shareDomain: String
)
