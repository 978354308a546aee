/*
 * Backs the calorie-share settings screen. It loads and updates share settings and the user's own
 * nickname and avatar, and it can unbind the share. Every successful change goes through apply or
 * applyPersonalProfile, which write the cache, publish to settings, post a
 * CalorieShareChangedEvent and ask the widget to refresh. Failures only show a message. Unbind
 * instead clears the cache, redraws the widget from it and fires the one-shot unbound event.
 */
package com.thin.app.calorieshare

import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.AlyUploadRepository
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.mine.MineRepository
import com.thin.app.widget.CalorieShareWidgetUpdater
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CalorieShareSettingsViewModel(
    private val repository: CalorieShareRepository = CalorieShareRepository(),
    private val profileRepository: MineRepository = MineRepository(),
) : BaseViewModel() {
    private val sessions: SessionManager = SessionManager.get()
    /**
     * Seeded from the cached settings so the screen has data before load returns. It may be null,
     * as its type allows.
     */
    private val mutableSettings = MutableStateFlow(CalorieShareCache.settings(AppContext.get()))
    val settings: StateFlow<CalorieShareSettingsPayload?> = mutableSettings.asStateFlow()
    private val mutableReverted = MutableSharedFlow<CalorieShareSettingsPayload>(extraBufferCapacity = 1)
    val reverted: SharedFlow<CalorieShareSettingsPayload> = mutableReverted.asSharedFlow()
    /**
     * The single buffered slot lets emit return without waiting on a slow collector. With no
     * replay, an event emitted while nobody collects is lost.
     */
    private val mutableUnbound = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val unbound: SharedFlow<Unit> = mutableUnbound.asSharedFlow()

    /**
     * On success, the fetched payload replaces both the cache and the state through apply. On
     * failure only the message is shown, and any other result is ignored.
     */
    fun load() {
        viewModelScope.launch {
            when (val result = repository.settings()) {
                is NetworkResult.Success -> apply(result.data)
                is NetworkResult.Failure -> showMessage(result.message)
                else -> Unit
            }
        }
    }

    /**
     * Text is trimmed before validation, so "  Bob  " is checked and sent as "Bob".
     */
    fun updateRemark(value: String) {
        val clean = value.trim()
        if (!isValidProfileText(clean)) return
        request { repository.updateRemark(clean) }
    }

    /**
     * The nickname goes to the profile repository rather than the share repository, and on success
     * it is copied into both the session and the cached settings.
     */
    fun updateNickname(value: String) {
        val clean = value.trim()
        if (!isValidProfileText(clean)) return
        viewModelScope.launch {
            when (val result = profileRepository.updateNickname(clean)) {
                is NetworkResult.Success -> applyPersonalProfile(nickname = clean)
                is NetworkResult.Failure -> showMessage(result.message)
                else -> Unit
            }
        }
    }

    /**
     * The file is uploaded first, and the returned URL is then registered with the profile. If the
     * upload throws, the profile call is skipped and the exception message, or a fixed fallback,
     * is shown.
     */
    fun updateAvatar(file: File) {
        viewModelScope.launch {
            showLoading(AppContext.get().getString(R.string.personal_info_avatar_uploading))
            runCatching {
                AlyUploadRepository.uploadFile(file, type = 1)
            }.onFailure {
                showMessage(it.message ?: "头像上传失败")
            }.getOrNull()?.let { avatarUrl ->
                when (val result = profileRepository.updateAvatar(avatarUrl)) {
                    is NetworkResult.Success -> applyPersonalProfile(avatarUrl = avatarUrl)
                    is NetworkResult.Failure -> showMessage(result.message)
                    else -> Unit
                }
            }
            // Also reached after an upload failure, because runCatching has already caught the
            // exception.
            hideLoading()
        }
    }

    /**
     * Only the column named by field receives 1 or 0, and the other two are sent as null. For
     * example, FIELD_WATER with enabled false sends shareWater = 0 with nulls for calories and
     * stickers; an unknown field sends three nulls.
     */
    fun updateShareSetting(field: String, enabled: Boolean) {
        val value = if (enabled) 1 else 0
        request {
            repository.updateSettings(
                shareCalories = if (field == FIELD_CALORIES) value else null,
                shareWater = if (field == FIELD_WATER) value else null,
                shareFoodStickers = if (field == FIELD_STICKERS) value else null,
            )
        }
    }

    fun unbind() {
        viewModelScope.launch {
            when (val result = repository.unbind()) {
                is NetworkResult.Success -> {
                    // The cache is cleared before the widget renders from it, and the unbound
                    // event is emitted last, after local state is gone.
                    CalorieShareCache.clear(AppContext.get())
                    CalorieShareWidgetUpdater.renderCached(AppContext.get())
                    EventBusExtend.postToBus(CalorieShareChangedEvent("unbound"))
                    mutableUnbound.emit(Unit)
                }
                is NetworkResult.Failure -> showMessage(result.message)
                else -> Unit
            }
        }
    }

    /**
     * Shared runner for updates that return the full settings payload, sending success to apply.
     */
    private fun request(block: suspend () -> NetworkResult<CalorieShareSettingsPayload>) {
        viewModelScope.launch {
            when (val result = block()) {
                is NetworkResult.Success -> apply(result.data)
                is NetworkResult.Failure -> {
                    showMessage(result.message)
                    // Re-publish the current settings after a failed update. The state flow drops
                    // an equal copy, so they go out through reverted.
                    mutableSettings.value?.let { mutableReverted.tryEmit(it) }
                }
                else -> Unit
            }
        }
    }

    private fun apply(value: CalorieShareSettingsPayload) {
        // The cache is written before the state and the event, so anything reading it after the
        // event sees the new payload.
        CalorieShareCache.saveSettings(AppContext.get(), value)
        mutableSettings.value = value
        EventBusExtend.postToBus(CalorieShareChangedEvent("settings_updated"))
        CalorieShareWidgetUpdater.requestRefresh(AppContext.get())
    }

    /**
     * The caller must pass already-trimmed text. Length counts UTF-16 chars: 8 passes and 9 fails.
     */
    private fun isValidProfileText(value: String): Boolean {
        if (value.isBlank()) {
            showMessage(
                AppContext.get().getString(R.string.calorie_share_value_empty)
            )
            return false
        }
        if (value.length > MAX_PROFILE_TEXT_LENGTH) {
            showMessage(
                AppContext.get().getString(R.string.calorie_share_value_too_long)
            )
            return false
        }
        return true
    }

    companion object {
        /**
         * Values a caller passes as field to updateShareSetting.
         */
        const val FIELD_CALORIES = "share_calories"
        const val FIELD_STICKERS = "share_food_stickers"
        const val FIELD_WATER = "share_water"
        private const val MAX_PROFILE_TEXT_LENGTH = 8
    }

    /**
     * A null argument keeps the current value, so one call can change only the nickname or only
     * the avatar. With no session, or with null settings, that part is skipped, but the event and
     * the widget refresh always run.
     */
    private fun applyPersonalProfile(nickname: String? = null, avatarUrl: String? = null) {
        sessions.currentSession()?.let { session ->
            sessions.save(
                session.copy(
                    displayName = nickname ?: session.displayName,
                    avatarUrl = avatarUrl ?: session.avatarUrl,
                )
            )
        }
        mutableSettings.value?.let { current ->
            val updated = current.copy(
                myNickname = nickname ?: current.myNickname,
                myAvatarUrl = avatarUrl ?: current.myAvatarUrl,
            )
            CalorieShareCache.saveSettings(AppContext.get(), updated)
            mutableSettings.value = updated
        }
        EventBusExtend.postToBus(CalorieShareChangedEvent("settings_updated"))
        CalorieShareWidgetUpdater.requestRefresh(AppContext.get())
    }

}
