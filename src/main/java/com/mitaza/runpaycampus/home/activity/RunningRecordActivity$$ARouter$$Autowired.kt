/*
 * Copies the "position" int extra from the target's Intent into RunningRecordActivity.position,
 * keeping the field's current value when the extra is missing; any other target type makes the
 * cast throw.
 */
package com.mitaza.runpaycampus.home.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills RunningRecordActivity's extras; ARouter finds this class by its name. */
class `RunningRecordActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as RunningRecordActivity
        substitute.position = substitute.intent.getIntExtra("position", substitute.position)
    }
}
