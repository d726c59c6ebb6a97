/*
 * Mutable holder whose every field is nullable, so readers must null-check each value.
 */
package com.dalvomex.business.key.vo

data class KeyStore(
    var qiniuAccessKey : String? = null,
    var qiniuSecretKey : String? = null,
    var qinNiuBucket : String? = null,
    var qinNiuAccessUrl : String? = null,
    var shareDomain : String? = null,
    var uid : Long?  = null,
    var desKey : String? = ""
)
