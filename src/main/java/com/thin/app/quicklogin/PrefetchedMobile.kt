package com.thin.app.quicklogin

/** 运营商预取得的手机号（掩码 + 取号凭证） */
data class PrefetchedMobile(val ydToken: String, val maskedMobile: String)
