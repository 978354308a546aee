/*
 * Turns MineApi calls into NetworkResult values and drops response data, so callers see only
 * success or failure.
 */
package com.thin.app.mine

import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCallIgnoreData

class MineRepository(private val api: MineApi = NetworkModule.create(MineApi::class.java)) {
    suspend fun logout(): NetworkResult<Unit> = safeApiCallIgnoreData { api.logout() }

    suspend fun updateNickname(nickname: String): NetworkResult<Unit> =
        safeApiCallIgnoreData { api.changeNickname(nickname) }

    /**
     * Takes an avatar URL string, not image bytes.
     */
    suspend fun updateAvatar(avatarUrl: String): NetworkResult<Unit> =
        safeApiCallIgnoreData { api.changeAvatar(avatarUrl) }

}
