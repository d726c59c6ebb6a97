/*
 * Process-wide LiveData carrying the latest network status; the receiver writes to it and
 * observers read it.
 */
package com.dalvomex.business.source

import androidx.lifecycle.MutableLiveData

class NetWorkChangedLiveData : MutableLiveData<NetworkChangedReceiver.NetWorkStatus>() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * instance.
         */
        private val instanceLazy: Lazy<NetWorkChangedLiveData> = lazy {
            NetWorkChangedLiveData()
        }

        fun getInstance(): NetWorkChangedLiveData {
            return loadInstance()
        }

        private fun loadInstance(): NetWorkChangedLiveData {
            return instanceLazy.value
        }
    }
}
