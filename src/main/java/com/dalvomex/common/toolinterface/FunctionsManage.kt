/*
 * Defines a privately constructed class with one lazily built instance, created under
 * synchronization so all threads share it, plus four private maps from String keys to Any values.
 */
package com.dalvomex.common.toolinterface

import kotlin.LazyThreadSafetyMode

class FunctionsManage private constructor() {
    companion object{
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FunctionsManage()
        }
    }

    private val functions = mutableMapOf<String,Any>()

    private val pendingFunctions = mutableMapOf<String,Any>()

    private val registeredFunctions = mutableMapOf<String,Any>()

    private val typedFunctions = mutableMapOf<String,Any>()



}
