/*
 * Holds a fixed distribution channel and case-insensitive checks against each known channel name.
 */
package com.thin.app

object ChannelManager {
    private const val FORCE_FIRST_GUIDE_IN_DEBUG2 = false

    val channel: String get() = "huawei"

    /**
     * Compares without regard to case, so an upper-case spelling of the current channel still
     * matches. Every is* property runs this again on each read.
     */
    fun isChannel(value: String): Boolean = value.equals(channel, ignoreCase = true)
    val isHuawei: Boolean get() = isChannel("huawei")
    val isXiaomi: Boolean get() = isChannel("xiaomi")
    val isYingYongBao: Boolean get() = isChannel("yingyongbao")
    val isHonor: Boolean get() = isChannel("honor")
    val isBaidu: Boolean get() = isChannel("baidu")
    val isVivo: Boolean get() = isChannel("vivo")
    val isOppo: Boolean get() = isChannel("oppo")
    val is360: Boolean get() = isChannel("x360")
    val isDebugChannel: Boolean get() = isChannel("DEBUG2")
    val isKuaishou: Boolean get() = isChannel("kuaishou")
    val isToutiao: Boolean get() = isChannel("toutiao")
    val isZhitou: Boolean get() = isChannel("zhitou")

    /**
     * True only when the compile-time flag and the debug channel both hold.
     */
    internal fun shouldForceInitialGuide(): Boolean = FORCE_FIRST_GUIDE_IN_DEBUG2 && isDebugChannel
}
