/*
 * Registration and posting on the default EventBus. Registering twice or unregistering an object
 * that is not registered is skipped, so a fragment whose view is recreated stays registered once.
 */
package com.thin.app.core.common.ext

import org.greenrobot.eventbus.EventBus

object EventBusExtend {
    fun eventBusRegister(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    fun eventBusUnRegister(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
    }

    fun postToBus(event: Any) {
        EventBus.getDefault().post(event)
    }
}
