/*
 * Login status value: an integer state plus an optional error, with code returning state.
 */
package com.dalvomex.business.user.engine.datasoure.local

import com.dalvomex.common.net.ErrorThrowable

data class LoginState
    (
        val state: Int,
        val error: ErrorThrowable? = null
) {
    val code get() = state
}
