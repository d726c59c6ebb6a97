/*
 * Plain AppCompat dialog that reports its own lifecycle: CREATED in onCreate, STARTED in onStart
 * and DESTROYED when it leaves the window, so observers bound to it stop with it. The protected
 * constructor means only subclasses create instances.
 */
package com.mitaza.runpaycampus.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class BaseLifecycleDialog protected constructor(context: Context, theme: Int = 0) : AppCompatDialog(context, theme), LifecycleOwner {
    private var lifecycleRegistry: LifecycleRegistry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry?.markState(Lifecycle.State.CREATED)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry?.markState(Lifecycle.State.STARTED)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry?.markState(Lifecycle.State.DESTROYED)
    }

    /**
     * Throws before onCreate, because the registry stays null until then.
     */
    override fun getLifecycle(): Lifecycle = lifecycleRegistry!!
}
