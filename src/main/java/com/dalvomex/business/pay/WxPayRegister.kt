/*
 * Process-wide holder for the WeChat API object, reached through one lazily created synchronized
 * instance.
 */
package com.dalvomex.business.pay

import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * 微信支付注册
 */
class WxPayRegister {

    companion object {
        val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WxPayRegister() }
    }

    var wxApi : IWXAPI? = null

}
