/*
 * Keeps one process-wide store of run data, shared through the companion's instance, which clear
 * resets.
 */
package com.dalvomex.business.runpay

import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.runpay.vo.StartRunVo
import com.dalvomex.business.runpay.vo.TermRunVo
import kotlin.LazyThreadSafetyMode

class RunPayStore {

   val termRunLiveData = MutableLiveData<TermRunVo>()

    var termRunVo:TermRunVo? = null
    var startRunVo:StartRunVo? = null

    /**
     * 本地缓存清空
     */
    fun clear() {
        // Only the two plain fields are reset; termRunLiveData keeps its last value.
        termRunVo = null
        startRunVo = null
    }

    companion object {
        @JvmField
        val instance = RunPayStore()

        fun getInstance(): RunPayStore {
            return instance
        }
    }

}
