/*
 * Builds one Retrofit instance over OkHttp and keeps it, the header interceptor and the client
 * info in process-wide state. initialize must run first, or create, commonHeaders and
 * networkClientInfo fail with IllegalArgumentException. Each request goes through the interceptors
 * in the order they are added: read-timeout override, common headers, 401 handling, debug logging,
 * then DecryptionInterceptor nearest the network. Requests tagged with PrivateAccountRequest get
 * their own 401 and logging rules.
 */
package com.thin.app.core.network

import android.content.Context
import com.google.gson.GsonBuilder
import com.thin.app.core.common.AppLogger
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.text.chunked
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {
    // Per-request read timeout override; stripped before the request goes out.
    const val READ_TIMEOUT_HEADER = "X-Client-Read-Timeout-Seconds"
    /**
     * At most 64 KiB (65,536 bytes) of a private response body is peeked for logging.
     */
    private const val PRIVATE_LOG_BODY_LIMIT = 64 * 1024L
    /**
     * These three fields stay null until initialize runs, and each later initialize call replaces
     * them.
     */
    private var retrofit: Retrofit? = null
    private var headerInterceptor: CommonHeaderInterceptor? = null
    private var clientInfo: NetworkClientInfo? = null

    /**
     * allowCleartext and the two authenticity settings are accepted, but nothing in this layer
     * implements a cleartext switch or a response-signature check (the network security config
     * governs cleartext).
     * onInvalidSession runs on a 401; canSendAuthorizedRequests gates the device headers.
     */
    fun initialize(
        application: Context,
        baseUrl: String,
        tokenProvider: TokenProvider,
        clientInfo: NetworkClientInfo,
        allowCleartext: Boolean = false,
        verifyAuthenticityHeaders: Boolean = false,
        authenticitySignatureSecret: String = "",
        debug: Boolean = false,
        decryptResponses: Boolean = false,
        responseAesKey: String = "",
        onInvalidSession: () -> Unit = {},
        canSendAuthorizedRequests: () -> Boolean = { false },
    ) {
        // This check runs before any field is assigned, so a bad baseUrl leaves the previous setup
        // in place.
        require(baseUrl.endsWith("/")) { "baseUrl must end with /" }
        this.clientInfo = clientInfo
        headerInterceptor = CommonHeaderInterceptor(
            context = application,
            tokenProvider = tokenProvider,
            clientInfo = clientInfo,
            privacyConsentProvider = canSendAuthorizedRequests,
        )
        // A 401 for a private account request only counts if it was sent with the current token.
        val authInterceptor = Interceptor { chain ->
            val taggedRequest = chain.request().tag(PrivateAccountRequest::class.java)
            // onInvalidSession runs only after the whole downstream chain returns, so it sees the
            // final status code. The response is passed back unchanged either way.
            val response = chain.proceed(chain.request())
            // A request without the tag triggers onInvalidSession on any 401.
            if (
                response.code == 401 &&
                (taggedRequest == null || taggedRequest.token == tokenProvider.token())
            ) {
                onInvalidSession()
            }
            response
        }
        val readTimeoutInterceptor = Interceptor { chain ->
            val request = chain.request()
            // Only a positive integer counts: "30" gives a 30 s read timeout for this call, while
            // "0", "-5" or "abc" keep the 50 s default.
            val readTimeoutSeconds = request.header(READ_TIMEOUT_HEADER)?.toIntOrNull()?.takeIf { it > 0 }
            // The header is removed even when its value is ignored.
            val filteredRequest = request.newBuilder()
                .removeHeader(READ_TIMEOUT_HEADER)
                .build()
            if (readTimeoutSeconds == null) {
                chain.proceed(filteredRequest)
            } else {
                chain.withReadTimeout(readTimeoutSeconds, TimeUnit.SECONDS).proceed(filteredRequest)
            }
        }
        // callTimeout bounds the whole call, including redirects and retries, so it is set above
        // the 50 s read and write limits.
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(50L, TimeUnit.SECONDS)
            .writeTimeout(50L, TimeUnit.SECONDS)
            .callTimeout(130L, TimeUnit.SECONDS)
            .addInterceptor(readTimeoutInterceptor)
            .addInterceptor(headerInterceptor!!)
            .addInterceptor(authInterceptor)

        if (debug) {
            // Full-body logging with these credential and session headers redacted, used only for
            // untagged requests.
            val loggingInterceptor = HttpLoggingInterceptor { message ->
                AppLogger.d("HTTP", message)
            }.apply {
                level = HttpLoggingInterceptor.Level.BODY
                redactHeader("Authorization")
                redactHeader("token")
                redactHeader("Device-Id")
                redactHeader("user-session")
            }
            clientBuilder.addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val privateRequest = request.tag(PrivateAccountRequest::class.java)
                // Untagged requests get standard logging, tagged requests with debugLogBody get
                // the form logger, and other tagged requests are not logged.
                when {
                    privateRequest == null -> loggingInterceptor.intercept(chain)
                    privateRequest.debugLogBody -> logPrivateFormRequest(chain)
                    else -> chain.proceed(request)
                }
            })
        }
        // Because DecryptionInterceptor is added last, the logging and 401 interceptors above see
        // the response only after it has handled it.
        val okHttpClient = clientBuilder.addInterceptor(DecryptionInterceptor(decryptResponses, responseAesKey)).build()

        // Both primitive and boxed Double use FlexibleDoubleAdapter, but only boxed Int gets
        // FlexibleIntAdapter.
        val gson = GsonBuilder()
            .registerTypeAdapter(Double::class.javaPrimitiveType, FlexibleDoubleAdapter())
            .registerTypeAdapter(Double::class.javaObjectType, FlexibleDoubleAdapter())
            .registerTypeAdapter(Int::class.javaObjectType, FlexibleIntAdapter())
            .create()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    fun <T> create(service: Class<T>): T = requireNotNull(retrofit) {
        "NetworkModule has not been initialized"
    }.create(service)

    /**
     * Each value is passed through toSafeHttpHeaderValue before it is returned.
     */
    fun commonHeaders(): Map<String, String> {
        return requireNotNull(headerInterceptor) { "NetworkModule has not been initialized" }
            .commonHeaders()
            .mapValues { (_, value) -> value.toSafeHttpHeaderValue() }
    }

    fun networkClientInfo(): NetworkClientInfo {
        return requireNotNull(clientInfo) { "NetworkModule has not been initialized" }
    }

    /**
     * Logs only FormBody requests. Other bodies pass through without being logged.
     */
    private fun logPrivateFormRequest(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body as? FormBody ?: return chain.proceed(request)
        // The first client_request_id field is used; if it is absent, the prefix stays empty.
        val requestId = (0 until body.size)
            .firstOrNull { body.name(it) == "client_request_id" }
            ?.let(body::value)
            .orEmpty()
        val requestPrefix = if (requestId.isEmpty()) "" else " [$requestId]"
        // Names and values are logged in their form-encoded form.
        val bodyText = (0 until body.size).joinToString("&") { index ->
            "${body.encodedName(index)}=${body.encodedValue(index)}"
        }
        AppLogger.d("HTTP", "--> ${request.method} ${request.url}$requestPrefix\n$bodyText")

        val startedAtNanos = System.nanoTime()
        // Network failures are logged with the exception class only and then rethrown unchanged.
        val response = try {
            chain.proceed(request)
        } catch (error: IOException) {
            AppLogger.d("HTTP", "<-- HTTP FAILED$requestPrefix ${error.javaClass.simpleName}")
            throw error
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAtNanos)
        AppLogger.d("HTTP", "<-- ${response.code} ${request.url} (${tookMs}ms)$requestPrefix")

        val responseBody = try {
            // peekBody copies up to the limit without consuming the body, so the caller can still
            // read the full response.
            response.peekBody(PRIVATE_LOG_BODY_LIMIT)
        } catch (error: IOException) {
            AppLogger.d("HTTP", "<-- END HTTP$requestPrefix (body unavailable: ${error.javaClass.simpleName})")
            return response
        }
        val totalLength = responseBody.contentLength()
        // Splits the text into 900-character log lines, so a 2,000-character body gives three
        // lines.
        responseBody.string().chunked(900).forEach { chunk ->
            AppLogger.d("HTTP", "$requestPrefix $chunk")
        }
        val bodySize = if (totalLength < PRIVATE_LOG_BODY_LIMIT) {
            "$totalLength bytes"
        } else {
            "first $totalLength bytes"
        }
        AppLogger.d("HTTP", "<-- END HTTP$requestPrefix ($bodySize)")
        return response
    }
}
