/*
 * Wraps the push endpoints of PushApi so every call goes through safeApiCall or
 * safeApiCallIgnoreData and comes back as a NetworkResult. bind, settings and update return the
 * server's settings payload, while unbind and clearBadge discard the response data.
 */
package com.thin.app.push

import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData

/**
 * 推送仓库：封装 safeApiCall，把后端 token / 偏好 / 角标的请求串起来。
 * 所有方法返回 [NetworkResult]，调用方决定怎么呈现成功 / 未登录 / 失败态。
 */
class PushRepository {
    /**
     * Built once per repository instance from NetworkModule.
     */
    private val api = NetworkModule.create(PushApi::class.java)

    /** 上报设备 token。 */
    suspend fun bind(deviceToken: String): NetworkResult<PushSettingsPayload> =
        safeApiCall { api.bind(deviceToken) }

    /** 解绑设备 token。 */
    suspend fun unbind(): NetworkResult<Unit> = safeApiCallIgnoreData { api.unbind() }

    /** 拉取后端的各类提醒开关。 */
    suspend fun settings(): NetworkResult<PushSettingsPayload> = safeApiCall { api.settings() }

    /** 切换单类提醒开关，只上报被修改的那一项，其余字段传 null。 */
    suspend fun update(type: PushReminderType, enabled: Boolean): NetworkResult<PushSettingsPayload> {
        // On maps to 1 and off to 0, the same encoding PushSettings uses. For WATER switched on,
        // water=1 is sent and the other four fields go as null.
        val value = if (enabled) 1 else 0
        return safeApiCall {
            api.updateSettings(
                meal = if (type == PushReminderType.MEAL) value else null,
                weight = if (type == PushReminderType.WEIGHT) value else null,
                water = if (type == PushReminderType.WATER) value else null,
                sedentary = if (type == PushReminderType.SEDENTARY) value else null,
                rest = if (type == PushReminderType.REST) value else null,
            )
        }
    }

    /** 清空服务端角标。 */
    suspend fun clearBadge(): NetworkResult<Unit> = safeApiCallIgnoreData { api.clearBadge() }
}
