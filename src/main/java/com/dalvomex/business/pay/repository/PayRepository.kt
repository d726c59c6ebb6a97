/*
 * Payment repository that holds the PayApi, a Gson instance and the shared UserStore instance, and
 * defines no operations on them.
 */
package com.dalvomex.business.pay.repository

import com.google.gson.Gson
import com.dalvomex.business.pay.api.PayApi
import com.dalvomex.business.user.engine.datasoure.local.UserStore

/**
 * 支付模块
 */
class PayRepository(private val payApi: PayApi) {

    private val gson: Gson = Gson()
    private val localDataSource: UserStore = UserStore.getInstance()




}
