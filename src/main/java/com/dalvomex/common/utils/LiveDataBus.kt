/*
 * Hands out one MutableLiveData per string key, created on first request and kept until clear().
 */
package com.dalvomex.common.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * 以 key 区分的 LiveData 事件总线
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>

    fun <T> channel(key: String, type: Class<T>): LiveData<T> = with(key, type)

    fun clear() = bus.clear()

    companion object {
        @JvmField
        val instance = LiveDataBus()

        fun get() = instance

        fun getInstance() = instance
    }
}
