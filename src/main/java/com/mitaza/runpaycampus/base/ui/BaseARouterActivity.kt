/*
 * Base activity that, after the normal create step, has ARouter fill the subclass's annotated
 * fields from the launching intent.
 */
package com.mitaza.runpaycampus.base.ui

import android.annotation.SuppressLint
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter

@SuppressLint("Registered")
open class BaseARouterActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }
}
