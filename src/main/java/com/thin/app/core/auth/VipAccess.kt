/*
 * Membership check for the whole app, read from the server's vip and vip_et fields in the
 * session. vip is the member flag: blank, "0" or "false" means none; "9999" is the permanent plan
 * type the recharge screen uses. vip_et is the expiry (a date, a date-time or epoch seconds or
 * millis); once it has passed the membership no longer counts, unless it is permanent. A member
 * with no expiry at all is permanent too.
 */
package com.thin.app.core.auth

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object VipAccess {
    private const val PERMANENT_VIP_TYPE = "9999"
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    private val DATE_TIME_PATTERNS =
        listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss")
    private val DATE_PATTERNS = listOf("yyyy-MM-dd", "yyyy/MM/dd")

    /** Property form, as in !VipAccess.isVip. */
    val isVip: Boolean
        @JvmName("isVipValue") get() = isVip()

    fun isVip(): Boolean = isVip(SessionManager.get().currentSession())

    fun isVip(session: UserSession?): Boolean {
        if (session == null || !hasVipFlag(session.vip)) return false
        if (session.vip?.trim() == PERMANENT_VIP_TYPE) return true
        val expiry = session.vipEt?.trim().orEmpty()
        if (expiry.isEmpty()) return true
        // An expiry the app cannot read leaves the server's flag to decide.
        val expiresAt = expiryMillis(expiry) ?: return true
        return System.currentTimeMillis() < expiresAt
    }

    fun isPermanentVip(): Boolean = isPermanentVip(SessionManager.get().currentSession())

    fun isPermanentVip(session: UserSession?): Boolean {
        if (session == null || !hasVipFlag(session.vip)) return false
        return session.vip?.trim() == PERMANENT_VIP_TYPE || session.vipEt.isNullOrBlank()
    }

    private fun hasVipFlag(vip: String?): Boolean {
        val value = vip?.trim().orEmpty()
        if (value.isEmpty() || value.equals("false", ignoreCase = true)) return false
        return value.equals("true", ignoreCase = true) || (value.toLongOrNull() ?: 0L) > 0L
    }

    /** Epoch millis at which the membership ends; a date without a time lasts to the end of that day. */
    private fun expiryMillis(value: String): Long? {
        value.toLongOrNull()?.let { number -> return if (value.length <= 10) number * 1000L else number }
        DATE_TIME_PATTERNS.firstNotNullOfOrNull { parse(value, it) }?.let { return it }
        return DATE_PATTERNS.firstNotNullOfOrNull { parse(value, it) }?.plus(DAY_MILLIS)
    }

    private fun parse(value: String, pattern: String): Long? {
        val format = SimpleDateFormat(pattern, Locale.US).apply {
            isLenient = false
            timeZone = TimeZone.getDefault()
        }
        val position = ParsePosition(0)
        val date = format.parse(value, position) ?: return null
        return if (position.index == value.length) date.time else null
    }
}
