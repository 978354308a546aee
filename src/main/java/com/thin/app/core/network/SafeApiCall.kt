/*
 * Wraps a suspending call that returns an ApiEnvelope and turns both the envelope's status and any
 * thrown exception into a NetworkResult. The three variants differ only in how a code of 1 is
 * handled: it needs non-null data, it falls back to a default value, or it ignores the data. All
 * three map exceptions the same way.
 */
package com.thin.app.core.network

import java.io.IOException
import java.util.concurrent.CancellationException

import retrofit2.HttpException

suspend fun <T> safeApiCall(block: suspend () -> ApiEnvelope<T>): NetworkResult<T> = try {
    val envelope = block()
    val data = envelope.data
    // Both conditions must hold, so a code of 1 with null data still becomes a Failure carrying
    // the envelope's own message and code.
    if (envelope.code == 1 && data != null) {
        NetworkResult.Success(data)
    } else {
        NetworkResult.Failure(
            message = envelope.displayMessage,
            code = envelope.code,
        )
    }
} catch (ex: CancellationException) {
    // Cancellation is rethrown so the coroutine stops; this catch must come before the general
    // Exception catch, which would otherwise swallow it.
    throw ex
} catch (ex: HttpException) {
    NetworkResult.Failure(
        message = "网络请求失败",
        code = ex.code(),
        cause = ex,
    )
} catch (ex: IOException) {
    // Connection-level failures carry no code.
    NetworkResult.Failure(
        message = "网络连接异常",
        cause = ex,
    )
} catch (ex: Exception) {
    NetworkResult.Failure(
        message = ex.message ?: "未知错误",
        cause = ex,
    )
}

suspend fun <T> safeApiCallWithDefaultData(
    defaultValue: () -> T,
    block: suspend () -> ApiEnvelope<T>,
): NetworkResult<T> = try {
    val envelope = block()
    if (envelope.code == 1) {
        // With code 1 and null data, defaultValue is called and its result is returned as Success.
        NetworkResult.Success(envelope.data ?: defaultValue())
    } else {
        NetworkResult.Failure(
            message = envelope.displayMessage,
            code = envelope.code,
        )
    }
} catch (ex: CancellationException) {
    throw ex
} catch (ex: HttpException) {
    NetworkResult.Failure(
        message = "网络请求失败",
        code = ex.code(),
        cause = ex,
    )
} catch (ex: IOException) {
    NetworkResult.Failure(
        message = "网络连接异常",
        cause = ex,
    )
} catch (ex: Exception) {
    NetworkResult.Failure(
        message = ex.message ?: "未知错误",
        cause = ex,
    )
}

/**
 * Only the envelope code decides success; any data is discarded.
 */
suspend fun safeApiCallIgnoreData(block: suspend () -> ApiEnvelope<*>): NetworkResult<Unit> = try {
    val envelope = block()
    if (envelope.code == 1) {
        NetworkResult.Success(Unit)
    } else {
        NetworkResult.Failure(
            message = envelope.displayMessage,
            code = envelope.code,
        )
    }
} catch (ex: CancellationException) {
    throw ex
} catch (ex: HttpException) {
    NetworkResult.Failure(
        message = "网络请求失败",
        code = ex.code(),
        cause = ex,
    )
} catch (ex: IOException) {
    NetworkResult.Failure(
        message = "网络连接异常",
        cause = ex,
    )
} catch (ex: Exception) {
    NetworkResult.Failure(
        message = ex.message ?: "未知错误",
        cause = ex,
    )
}
