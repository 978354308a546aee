/*
 * Buffers each response body, decrypts it with AES when enabled unless it already looks like JSON,
 * and rebuilds the response with the original media type. Any decryption failure is logged, and
 * the original text is kept. The key length is validated at construction, and only when decryption
 * is enabled.
 */
package com.thin.app.core.network

import android.util.Base64
import com.thin.app.core.common.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts Base64 AES response bodies when enabled.
 */
internal class DecryptionInterceptor(
    private val enabled: Boolean,
    private val key: String,
) : Interceptor {

    init {
        if (enabled) {
            // A 16-character ASCII key passes, while a 10-byte key throws IllegalArgumentException
            // at construction.
            require(key.toByteArray(StandardCharsets.UTF_8).size in AES_KEY_SIZES) {
                "AES response key must contain 16, 24 or 32 UTF-8 bytes"
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val responseBody = response.body ?: return response
        val mediaType = responseBody.contentType()
        // string() reads and consumes the body, so the response must be rebuilt even when the text
        // is unchanged.
        val plain = decryptOrOriginal(responseBody.string())
        val body = plain.toResponseBody(mediaType)
        return response.newBuilder().body(body).build()
    }

    private fun decryptOrOriginal(content: String): String {
        if (!enabled || content.isBlank()) return content
        // 以 { 或 [ 开头的内容视为明文 JSON，不尝试解密。
        val start = content.trimStart()
        if (start.startsWith('{') || start.startsWith('[')) return content
        // A new Cipher is created on each call, and Base64, padding or key errors are all caught
        // below.
        return runCatching {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES"),
            )
            String(
                cipher.doFinal(Base64.decode(content.trim(), Base64.NO_WRAP)),
                StandardCharsets.UTF_8,
            )
        }.onFailure {
            // 解密失败时保留原始响应。
            AppLogger.e(TAG, "Response decryption failed; using original body", it)
        }.getOrDefault(content)
    }

    companion object {
        private const val TAG = "ResponseDecrypt"
        // PKCS#7 padding on 16-byte AES blocks; the JDK names it PKCS5Padding, Android accepts both.
        private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
        /**
         * These sizes correspond to 128-, 192- and 256-bit AES keys.
         */
        private val AES_KEY_SIZES = setOf(16, 24, 32)
    }
}
