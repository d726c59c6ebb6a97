/*
 * A single process-wide LiveData of LoginState, created lazily once under a lock and returned by
 * both get and getInstance. Each setter assigns value, which LiveData requires on the main thread,
 * and active observers then receive the new state.
 */
package com.dalvomex.business.user.engine.datasoure.local

import androidx.lifecycle.MutableLiveData
import com.dalvomex.common.net.ErrorThrowable

class LoginStateCenter : MutableLiveData<LoginState>() {
    companion object LoginStateAccess {
        fun get(): LoginStateCenter {
            return sInstance
        }

        fun getInstance() = sInstance

        private val sInstance: LoginStateCenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginStateCenter() }
    }

    // 101 is the not-logged-in state
    fun setNotLoggedIn() {
        value = LoginState(101)
    }

    fun setLoginState(state: Int, error: ErrorThrowable? = null) {
        value = LoginState(state, error)
    }

    fun notifyLoginSuccess() = setLoginState(101)

    fun clear() {
        // Observers receive null here, so they must allow for a missing state.
        value = null

    }
}
