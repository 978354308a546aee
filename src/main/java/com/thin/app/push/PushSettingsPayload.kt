package com.thin.app.push

/** 推送设置接口返回的数据。 */
data class PushSettingsPayload(
    val settings: PushSettings = PushSettings(),
)
