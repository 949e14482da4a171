/*
 * Copies the route extras into ModifyDevicePassActivity. The address string extra goes into
 * deviceAddress and the type int extra goes into modifyMode.
 */
package com.beldevo.device.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the two extras into the activity when ARouter injects it.
 */
class `ModifyDevicePassActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java);
        // The cast throws ClassCastException when target is any other type.
        val substitute: ModifyDevicePassActivity = target as ModifyDevicePassActivity
        substitute.deviceAddress =
            substitute.intent.getStringExtra("ModifyDevicePassActivityKeyAddress")

        // A missing type extra falls back to modifyMode's current value, which is 0 unless it was
        // already set.
        substitute.modifyMode = substitute.intent.getIntExtra(
            "ModifyDevicePassActivityKeyType",
            substitute.modifyMode
        )
    }
}
