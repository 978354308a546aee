package com.thin.app.quicklogin

/** 运营商授权页取得的 token 凭证 */
data class CarrierToken(val ydToken: String, val accessCode: String)
