/*
 * Backs the personal "mine" screen by holding a MineUiState flow rebuilt from the current session,
 * and by launching coroutines that refresh the user and today's targets, log out, rename, change
 * the avatar and edit targets. Each write action shows loading, calls a repository, and on success
 * updates the session or local target store before republishing state. targetRevision and
 * refreshJob are shared by refresh and updateTarget, so a manual edit cancels and invalidates a
 * pending server refresh. A successful logout is emitted once through a channel rather than
 * through state.
 */
package com.thin.app.mine

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareCache
import com.thin.app.calorieshare.CalorieShareChangedEvent
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.AlyUploadRepository
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.HomeRepository
import com.thin.app.plan.PlanChangedEvent
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanRepository
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanTargets
import com.thin.app.push.PushDeviceStore
import com.thin.app.push.PushRepository
import com.thin.app.startup.StartupRepository
import com.thin.app.widget.CalorieShareWidgetUpdater
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MineViewModel(
    private val repository: MineRepository = MineRepository(),
    private val startupRepository: StartupRepository = StartupRepository(),
    private val homeRepository: HomeRepository = HomeRepository()
) : BaseViewModel() {

    private val sessions = SessionManager.get()
    private val pushRepository = PushRepository()
    private val planRepository = PlanRepository()
    private val mutableState = MutableStateFlow(MineUiState.from(sessions.currentSession()))
    /**
     * Bumped by every accepted updateTarget call. refreshTargets captures it before its request
     * and drops the result if it changed, e.g. captured 3, user edits to 4, and the response is
     * ignored.
     */
    private var targetRevision = 0L
    val uiState: StateFlow<MineUiState> = mutableState.asStateFlow()
    /**
     * The buffered channel lets send return without waiting for a collector, and receiveAsFlow
     * hands each event to only one collector.
     */
    private val loggedOutChannel = Channel<Unit>(Channel.BUFFERED)
    val loggedOut: Flow<Unit> = loggedOutChannel.receiveAsFlow()
    private var refreshJob: Job? = null

    fun refresh() {
        // State is republished from the cached session at once, even when a refresh is already
        // running.
        mutableState.value = MineUiState.from(sessions.currentSession())
        // Prevents overlapping refreshes: a second call while one is active only re-reads the
        // session.
        if (refreshJob?.isActive == true) {
            return
        }
        refreshJob = viewModelScope.launch {
            // 同步最新个人信息和今日目标。
            when (val result = startupRepository.refreshLoggedInUser()) {
                is NetworkResult.Success -> mutableState.value = MineUiState.from(result.data)
                is NetworkResult.Failure -> Unit
            }
            // Runs after the user refresh whether that refresh succeeded or failed.
            refreshTargets()
        }
    }

    private suspend fun refreshTargets() {
        val userId = sessions.currentSession()?.userId ?: return
        val revision = targetRevision
        when (val result = homeRepository.dietToday(PlanMapper.todayDate())) {
            is NetworkResult.Success -> {
                // 异步结果回来的时候，用户可能已经切号或手动改过目标，这时应该放弃旧结果。
                if (sessions.currentSession()?.userId != userId || targetRevision != revision) {
                    return
                }
                val context = AppContext.get()
                val current = PlanTargetStore.resolve(context)
                val targets = PlanTargets(
                    calorieKcal = result.data.calorieTarget?.toInt()?.takeIf { it > 0 } ?: current.calorieKcal,
                    waterMl = result.data.waterTarget?.toInt()?.takeIf { it > 0 } ?: current.waterMl,
                    steps = result.data.stepTarget?.toInt()?.takeIf { it > 0 } ?: current.steps
                )
                PlanTargetStore.save(context, targets)
                // Rebuilds the whole state from the session, unlike persistTargets, which copies
                // only the three target fields.
                mutableState.value = MineUiState.from(sessions.currentSession())
            }
            is NetworkResult.Failure -> Unit
        }
    }

    fun logout() {
        viewModelScope.launch {
            showLoading()
            // Push unbinding and clearing the local bound flag happen before the server logout and
            // are not undone if that logout fails.
            pushRepository.unbind()
            PushDeviceStore.clearBound(AppContext.get())
            when (val result = repository.logout()) {
                is NetworkResult.Success -> {
                    // The session is cleared and the event sent only on success. On failure the
                    // user stays logged in and sees the message.
                    sessions.clear()
                    loggedOutChannel.send(Unit)
                }
                is NetworkResult.Failure -> showMessage(result.message)
            }
            hideLoading()
        }
    }

    fun updateNickname(nickname: String) {
        // Trims first and then cuts to the limit, so "  abcdefghijkl " becomes "abcdefghij". A
        // whitespace-only input is caught by the blank check.
        val normalized = nickname.trim().take(NICKNAME_MAX_LENGTH)
        if (normalized.isBlank()) {
            showMessage(AppContext.get().getString(R.string.personal_info_nickname_empty))
            return
        }
        val currentSession = sessions.currentSession()
        // An unchanged name skips the request. With no session the comparison is against null and
        // never matches, so the request still goes out.
        if (normalized == currentSession?.displayName?.trim()) {
            return
        }

        viewModelScope.launch {
            showLoading()
            when (val result = repository.updateNickname(normalized)) {
                is NetworkResult.Success -> {
                    // Re-reads the session when the response arrives and saves the new name only
                    // if a session still exists.
                    sessions.currentSession()?.copy(displayName = normalized)?.let { updatedSession ->
                        sessions.save(updatedSession)
                    }
                    mutableState.value = MineUiState.from(sessions.currentSession())
                    showMessage(AppContext.get().getString(R.string.personal_info_nickname_saved))
                }
                is NetworkResult.Failure -> showMessage(result.message)
            }
            hideLoading()
        }
    }

    fun updateAvatar(file: File) {
        // Rejects a missing path, a directory or an empty file before any coroutine starts.
        if (!file.isFile || file.length() <= 0L) {
            showMessage(AppContext.get().getString(R.string.personal_info_avatar_read_failed))
            return
        }

        viewModelScope.launch {
            showLoading(AppContext.get().getString(R.string.personal_info_avatar_uploading))
            // runCatching turns an upload exception into a failure value. A blank error message is
            // replaced by a string resource.
            val uploadResult = runCatching {
                AlyUploadRepository.uploadFile(file, uploadType = 1)
            }
            val avatarUrl = uploadResult.getOrElse { error ->
                showMessage(error.message.orEmpty().ifBlank {
                    AppContext.get().getString(R.string.calorie_share_avatar_upload_failed)
                })
                // Loading must be hidden here because return@launch skips the hideLoading call at
                // the end.
                hideLoading()
                return@launch
            }

            // The profile is updated only after the upload has produced a URL.
            when (val result = repository.updateAvatar(avatarUrl)) {
                is NetworkResult.Success -> applyAvatar(avatarUrl)
                is NetworkResult.Failure -> showMessage(result.message)
            }
            hideLoading()
        }
    }

    /**
     * Spreads a saved avatar URL to the session, the UI state and the cached calorie-share
     * settings, then notifies listeners and the widget.
     */
    private fun applyAvatar(avatarUrl: String) {
        sessions.currentSession()?.copy(avatarUrl = avatarUrl)?.let { updatedSession ->
            sessions.save(updatedSession)
        }
        mutableState.value = MineUiState.from(sessions.currentSession())

        val context = AppContext.get()
        // Cached settings are rewritten only if they already exist, but the event and widget
        // refresh below always run.
        CalorieShareCache.settings(context)?.let { cachedSettings ->
            CalorieShareCache.saveSettings(
                context,
                cachedSettings.copy(myAvatarUrl = avatarUrl)
            )
        }
        EventBusExtend.postToBus(CalorieShareChangedEvent("settings_updated"))
        CalorieShareWidgetUpdater.requestRefresh(context)
        showMessage(context.getString(R.string.personal_info_avatar_saved))
    }

    fun updateTarget(type: MineTargetType, value: Int) {
        // Non-positive values are ignored silently, with no message.
        if (value <= 0) {
            return
        }
        // Bumping the revision and cancelling the refresh before the request keeps a late server
        // response from overwriting this edit. The cancel also stops any user refresh still in
        // progress.
        targetRevision += 1L
        refreshJob?.cancel()

        val context: Context = AppContext.get()
        // Only the chosen field changes. The others, and the plan profile, are read from local
        // stores before the coroutine starts.
        val current = PlanTargetStore.resolve(context)
        val nextTargets = when (type) {
            MineTargetType.CALORIE -> current.copy(calorieKcal = value)
            MineTargetType.WATER -> current.copy(waterMl = value)
            MineTargetType.STEPS -> current.copy(steps = value)
        }
        val profile = PlanStore.load(context)

        viewModelScope.launch {
            showLoading()
            // Without a stored plan profile only the targets are sent. Otherwise the profile is
            // sent together with the new targets.
            val result = if (profile == null) {
                planRepository.updateTargets(nextTargets)
            } else {
                planRepository.updatePlanTargets(profile, nextTargets)
            }
            when (result) {
                is NetworkResult.Success -> persistTargets(nextTargets)
                is NetworkResult.Failure -> {
                    // A blank server message is replaced by a generic failure string.
                    showMessage(result.message.ifBlank { context.getString(R.string.mine_target_save_failed) })
                }
            }
            hideLoading()
        }
    }

    /**
     * Runs only after the server accepted the targets. It saves them locally, updates just the
     * target fields of the existing state, and then broadcasts the change.
     */
    private fun persistTargets(targets: PlanTargets) {
        PlanTargetStore.save(AppContext.get(), targets)
        mutableState.value = mutableState.value.copy(
            calorieTarget = targets.calorieKcal,
            waterTarget = targets.waterMl,
            stepsTarget = targets.steps
        )
        // 通知其他页面目标已变更。
        EventBusExtend.postToBus(PlanChangedEvent())
    }

    private companion object {
        // 昵称最多 10 个字符。
        const val NICKNAME_MAX_LENGTH = 10
    }
}
