/*
 * Holds no state. tokenvv builds the input string, and md5Lowercase hashes the UTF-8 bytes of its
 * input. Each later round hashes the hex text of the round before.
 */
package com.thin.app.login

import java.security.MessageDigest

/**
 * 短信发送 `token` = tokenvv(mobile)：对 "首位-appKey*其余位" 连续三次 MD5（小写十六进制）。
 */
object SmsToken {

    fun tokenvv(mobile: String, appKey: String = "elder"): String {
        // Returns an empty result for an empty mobile, which keeps substring(0, 1) from failing.
        if (mobile.isEmpty()) return ""
        val first = mobile.substring(0, 1)
        val rest = mobile.substring(1)
        val inner = "$first-$appKey*$rest"
        return md5Lowercase(md5Lowercase(md5Lowercase(inner)))
    }

    private fun md5Lowercase(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        val hash = digest.digest(input.toByteArray(Charsets.UTF_8))
        // The "%02x" format zero-pads each byte to two hex digits, with negative bytes shown as
        // unsigned, so the result has 32 characters.
        val hex = hash.joinToString("") { "%02x".format(it) }
        return hex.lowercase()
    }
}
