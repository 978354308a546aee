package com.thin.app.push

import android.content.Context
import android.os.SystemClock
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object PushBindingCoordinator {
    private const val FAILED_BIND_RETRY_DELAY_MS = 10_000L
    private val mutex = Mutex()
    private var lastAttemptKey: String = ""
    private var lastAttemptAt: Long = 0L
    private var lastFailure: NetworkResult.Failure? = null

    suspend fun ensureBound(
        context: Context,
        deviceToken: String,
        repository: PushRepository,
    ): NetworkResult<Unit> {
        mutex.withLock {
            if (!PushDeviceStore.needsBind(context)) {
                return NetworkResult.Success(Unit)
            }
            val accountKey = "${SessionManager.get().currentSession()?.userId.orEmpty()}:$deviceToken"
            val now = SystemClock.elapsedRealtime()
            // Reuse the last failure for the same account and token until the retry delay has passed.
            val recentFailure = lastFailure?.takeIf {
                lastAttemptKey == accountKey && now - lastAttemptAt < FAILED_BIND_RETRY_DELAY_MS
            }
            if (recentFailure != null) return recentFailure

            lastAttemptKey = accountKey
            lastAttemptAt = now
            return when (val result = repository.bind(deviceToken)) {
                is NetworkResult.Success -> {
                    PushDeviceStore.markBound(context)
                    lastFailure = null
                    NetworkResult.Success(Unit)
                }
                is NetworkResult.Failure -> {
                    lastFailure = result
                    result
                }
            }
        }
    }
}
