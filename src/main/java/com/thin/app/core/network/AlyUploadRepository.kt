/*
 * Uploads a local file in two steps. A Retrofit call gets a signed URL for the file's extension,
 * then a separate OkHttp client PUTs the raw bytes to that URL on the IO dispatcher. Both clients
 * are created lazily, once per process. It returns the public URL, or the signed URL without its
 * query.
 */
package com.thin.app.core.network

import com.thin.app.core.common.ext.logE
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull

object AlyUploadRepository {
    private val api: AlyUploadApi by lazy {
        NetworkModule.create(AlyUploadApi::class.java)
    }

    /**
     * Dedicated client whose callTimeout caps the whole upload, from connecting to the full
     * response, at three minutes.
     */
    private val ossClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.MINUTES)
            .readTimeout(3, TimeUnit.MINUTES)
            .writeTimeout(3, TimeUnit.MINUTES)
            .callTimeout(3, TimeUnit.MINUTES)
            .build()
    }

    /** type and uploadType are other callers' names for isAvatar (1 for an avatar). */
    suspend fun uploadFile(file: File, ext: String? = null, isAvatar: Int = 0, type: Int = isAvatar, uploadType: Int = type): String {
        // An explicit ext wins over the file's own extension; with ext null and a file named
        // "photo", realExt becomes "jpg".
        val realExt = (ext ?: file.extension).ifBlank { "jpg" }
        val config = when (val result = safeApiCall {
            api.alyToken(
                ext = realExt,
                isAvatar = uploadType
            )
        }) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Failure -> throw IllegalStateException(result.message.ifBlank { "获取阿里云上传配置失败" })
        }
        val signedUrl = config.signedUrl.toHttps()
        require(signedUrl.isNotBlank()) { "阿里云上传地址为空" }
        val body = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(signedUrl)
                .put(body)
                .build()
            runCatching {
                ossClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // The body is read only for logging; use closes the response afterward.
                        val raw = response.body?.string()
                        logE("aliyun upload error, code=${response.code}, body=$raw")
                        throw IllegalStateException("阿里云上传失败，code=${response.code}")
                    }
                }
                // Without a public URL, use the signed URL stripped of its query
                config.url.toHttps().ifBlank { signedUrl.substringBefore("?") }
            }.onFailure { logE(it) }.getOrThrow()
        }
    }

    private fun String?.toHttps(): String {
        if (isNullOrBlank()) return ""
        return if (startsWith("http://", ignoreCase = true)) "https://" + substring(7) else this
    }
}
