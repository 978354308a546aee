/*
 * An OkHttp interceptor that first rejects requests tagged for a different account, then stamps
 * common metadata headers and a bearer token onto each request. The header values come from
 * commonHeaders, which is also callable directly, and device details are included only while the
 * consent callback returns true. The device id is resolved at most once per instance and cached,
 * with a volatile field and a lock shared across threads.
 */
package com.thin.app.core.network

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Injects common request metadata headers and an optional bearer token.
 */
internal class CommonHeaderInterceptor(
    context: Context,
    private val tokenProvider: TokenProvider,
    private val clientInfo: NetworkClientInfo,
    private val privacyConsentProvider: () -> Boolean,
) : Interceptor {
    /**
     * Only the application context is held, so a passed Activity context is not retained.
     */
    private val appContext = context.applicationContext

    @Volatile
    private var cachedDeviceId: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        // A null token becomes "", and that same value is used for the account check and for the
        // headers.
        val currentToken = tokenProvider.token().orEmpty()
        val privateRequest = chain.request().tag(PrivateAccountRequest::class.java)
        // For example, a request tagged with token "abc" fails once the current token is "" after
        // sign-out. Untagged requests are never rejected here.
        if (privateRequest != null && privateRequest.token != currentToken) {
            throw IOException("Account changed")
        }
        val request = chain.request().newBuilder().apply {
            // header() replaces any existing header with the same name, and every value is escaped
            // first.
            commonHeaders(currentToken).forEach { (name, value) ->
                header(name, value.toSafeHttpHeaderValue())
            }
            // Authorization is added only for a non-blank token, while the "token" header is
            // always sent, even when empty.
            if (currentToken.isNotBlank()) {
                header("Authorization", "Bearer $currentToken")
            }
        }.build()
        return chain.proceed(request)
    }

    fun commonHeaders(token: String = tokenProvider.token().orEmpty()): Map<String, String> {
        // Consent is read once per call, so the device id, user-session and systeminfo headers
        // agree with each other.
        val consentGranted = privacyConsentProvider()
        val deviceId = if (consentGranted) resolveConsentedDeviceId() else ""
        return linkedMapOf(
            "Accept" to "application/json",
            "cli-os" to clientInfo.target.lowercase(),
            "Device-Id" to deviceId,
            "token" to token,
            "user-session" to userSessionJson(deviceId, consentGranted),
            "systeminfo" to systemInfoJson(consentGranted),
            "appitime" to System.currentTimeMillis().toString(),
        )
    }

    private fun userSessionJson(deviceId: String, consentGranted: Boolean): String {
        return JSONObject().apply {
            put("app", clientInfo.app)
            put("channel", clientInfo.channel)
            put("device-id", deviceId)
            put("device-model", if (consentGranted) Build.MODEL.orEmpty() else "")
            put("target", clientInfo.target.lowercase())
            put("version", clientInfo.version)
        }.toString()
    }

    private fun systemInfoJson(consentGranted: Boolean): String {
        // Without consent, only the package, version and channel are reported.
        if (!consentGranted) {
            return JSONObject().apply {
                put("package", appContext.packageName)
                put("version", clientInfo.version)
                put("channel", clientInfo.channel)
            }.toString()
        }
        val metrics = appContext.resources.displayMetrics
        return JSONObject().apply {
            put("brand", Build.BRAND.orEmpty())
            put("manufacturer", Build.MANUFACTURER.orEmpty())
            put("model", Build.MODEL.orEmpty())
            put("device", Build.DEVICE.orEmpty())
            put("sdk", Build.VERSION.SDK_INT)
            put("release", Build.VERSION.RELEASE.orEmpty())
            put("package", appContext.packageName)
            put("version", clientInfo.version)
            put("channel", clientInfo.channel)
            put("screen", "${metrics.widthPixels}x${metrics.heightPixels}")
            put("density", metrics.density)
        }.toString()
    }

    /**
     * The fast path reads the cache without locking, and the recheck inside synchronized stops
     * concurrent callers from resolving it twice.
     */
    private fun resolveConsentedDeviceId(): String {
        cachedDeviceId?.let { return it }
        return synchronized(this) {
            cachedDeviceId ?: resolveDeviceId().also { cachedDeviceId = it }
        }
    }

    @Suppress("DEPRECATION")
    private fun resolveDeviceId(): String =
        DeviceIdentity.resolve(appContext)
}
