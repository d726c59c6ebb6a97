/*
 * Result of the assist-wait endpoint: an optional count and an optional, mutable msgNum.
 */
package com.dalvomex.business.home.vo

class AssistWaitVo(
        val count: Int?,
        var msgNum: Long?)
