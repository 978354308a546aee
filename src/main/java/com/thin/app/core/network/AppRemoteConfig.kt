/*
 * Copies selected entries of a backend config map into a named preferences store, then serves them
 * back through typed getters. On each update, every stored value is trimmed, and blank or literal
 * "null" values become null, so getters see either a usable string or null. Nothing is cached in
 * this object: each read and write opens a fresh PreferencesStore, so getters reflect the latest
 * update. Boolean flags count numeric 1 as true and otherwise fall back to a per-flag default. URL
 * getters fall back to suffixes on an H5 base built from baseacturl or the caller's API base.
 */
package com.thin.app.core.network

import com.thin.app.core.common.AppContext
import com.thin.app.core.common.PreferencesStore
import com.thin.app.core.common.ext.defaultGson
import com.thin.app.core.common.ext.toJson

/**
 * Backend-managed resource/business configuration cached in preferences.
 */
object AppRemoteConfig {
    private const val PREFS = "thin_remote_config"
    private const val KEY_VERIFICATION_CODE_URL = "verification_code_url"
    private const val KEY_KEFU_URL = "kefu_url"
    private const val KEY_USER_AGREEMENT = "useragreement"
    private const val KEY_PRIVACY_POLICY = "privacypolicy"
    private const val KEY_BASE_ACT_URL = "baseacturl"
    private const val KEY_ORDER_YD = "order_yd"
    private const val KEY_YINDAO_ORDER_MODEL = "yindaoordermodel"
    private const val KEY_YINDAO_ORDER_MODEL_ANDROID =
        "yindaoordermodel_android"
    private const val KEY_PAY_SHOW_ALIPAY = "pay_show_alipay"
    private const val KEY_PAY_SHOW_WECHAT = "pay_show_wechat"
    private const val KEY_WECHAT_H5_BROWSER = "wechat_h5_browser"
    private const val KEY_ALIPAY_H5_BROWSER = "alipay_h5_browser"
    private const val KEY_SHOW_NEW_FEATURE_POPUP =
        "show_new_feature_popup"
    private const val KEY_SHOW_ONBOARDING_PAY =
        "show_onboarding_pay"
    private const val KEY_SHOW_LAUNCH_PAY =
        "show_launch_pay"
    private const val H5_USER_AGREEMENT_SUFFIX = "/userAgreementAndroid"
    private const val H5_PRIVACY_POLICY_SUFFIX = "/privacyPolicyAndroid"
    private const val H5_BROWSER_INTERNAL = "internal"
    private const val KEY_WECHAT_AUTH_DOMAIN = "wechat_auth_domain"

    /**
     * Every key is written on each call, with null passed where the map has no usable value. Where
     * several source keys are listed, the first usable one wins.
     */
    fun update(config: Map<String, Any?>) {
        // For example, {"verification_code_url": " ", "yzm": "x"} stores "x", because the blank
        // first alias is skipped.
        put(KEY_VERIFICATION_CODE_URL, config, "verification_code_url", "yzm")
        put(KEY_KEFU_URL, config, "kefu_url")
        put(KEY_USER_AGREEMENT, config, "useragreement")
        put(KEY_PRIVACY_POLICY, config, "privacypolicy")
        put(KEY_BASE_ACT_URL, config, "baseacturl")
        // Kept as JSON text rather than a flat string, so orderYdOrNull can later parse it into a
        // caller-chosen type.
        store().putString(KEY_ORDER_YD, jsonObject(config, "order_yd"))
        put(KEY_YINDAO_ORDER_MODEL, config, "yindaoordermodel")
        put(
            KEY_YINDAO_ORDER_MODEL_ANDROID,
            config,
            "yindaoordermodel_android",
        )
        put(KEY_PAY_SHOW_ALIPAY, config, "pay_show_alipay")
        put(KEY_PAY_SHOW_WECHAT, config, "pay_show_wechat")
        put(KEY_WECHAT_H5_BROWSER, config, "wechat_h5_browser")
        put(KEY_ALIPAY_H5_BROWSER, config, "alipay_h5_browser")
        put(KEY_SHOW_NEW_FEATURE_POPUP, config, "show_new_feature_popup")
        put(KEY_SHOW_ONBOARDING_PAY, config, "show_onboarding_pay")
        put(KEY_SHOW_LAUNCH_PAY, config, "show_launch_pay")
        // A value inside the nested "ph5" map takes precedence over the same key names at the top
        // level.
        store().putString(
            KEY_WECHAT_AUTH_DOMAIN,
            nestedString(config, "ph5", "wxAuthDomain", "wx_auth_domain")
                ?: string(config, "wxAuthDomain", "wx_auth_domain"),
        )
    }

    fun verificationCodeUrl(): String? = stored(KEY_VERIFICATION_CODE_URL)

    fun customerServiceUrl(): String? = stored(KEY_KEFU_URL)

    /**
     * For example, with no stored agreement, no baseacturl and apiBaseUrl "a/b/", the result is
     * "a/b/userAgreementAndroid".
     */
    fun userAgreementUrl(apiBaseUrl: String): String {
        return stored(KEY_USER_AGREEMENT) ?: h5Base(apiBaseUrl).plus(H5_USER_AGREEMENT_SUFFIX)
    }

    fun privacyPolicyUrl(apiBaseUrl: String): String {
        return stored(KEY_PRIVACY_POLICY) ?: h5Base(apiBaseUrl).plus(H5_PRIVACY_POLICY_SUFFIX)
    }

    /**
     * There is no stored override here, so the URL is always derived from the H5 base.
     */
    fun deleteAccountUrl(apiBaseUrl: String): String = h5Base(apiBaseUrl) + "/cancel"

    fun orderYdJson(): String? = stored(KEY_ORDER_YD)

    fun guideOrderModel(): String? = stored(KEY_YINDAO_ORDER_MODEL)

    /**
     * Only 1 or 2 are accepted; "3", "x" or a missing value all give null.
     */
    fun guideOrderModelAndroid(): Int? {
        val value = stored(KEY_YINDAO_ORDER_MODEL_ANDROID)
            ?.toIntOrNull() ?: return null
        return value.takeIf { it == 1 || it == 2 }
    }

    fun showAlipayPay(): Boolean = enabled(KEY_PAY_SHOW_ALIPAY)

    fun showWechatPay(): Boolean = enabled(KEY_PAY_SHOW_WECHAT)

    /**
     * This is an exact, case-sensitive match against "internal", and any other stored value means
     * false.
     */
    fun useInternalWechatH5Browser(): Boolean = stored(KEY_WECHAT_H5_BROWSER) == H5_BROWSER_INTERNAL

    fun useInternalAlipayH5Browser(): Boolean = stored(KEY_ALIPAY_H5_BROWSER) == H5_BROWSER_INTERNAL

    fun showNewFeaturePopup(): Boolean = enabled(KEY_SHOW_NEW_FEATURE_POPUP)

    /**
     * Defaults to true, so a missing or non-numeric value still shows it, while "0" hides it.
     */
    fun showOnboardingPay(): Boolean = enabled(KEY_SHOW_ONBOARDING_PAY, defaultValue = true)

    fun showLaunchPay(): Boolean = enabled(KEY_SHOW_LAUNCH_PAY, defaultValue = true)

    fun wechatAuthDomain(): String? = stored(KEY_WECHAT_AUTH_DOMAIN)

    /**
     * Malformed JSON or a type mismatch gives null instead of throwing.
     */
    fun <T : Any> orderYdOrNull(clazz: Class<T>): T? {
        val json = orderYdJson() ?: return null
        return runCatching { defaultGson.fromJson(json, clazz) }.getOrNull()
    }

    private fun store(): PreferencesStore = PreferencesStore(AppContext.get(), PREFS)

    /**
     * Trailing slashes are trimmed so that suffixes beginning with "/" are not doubled, while a
     * stored baseacturl is used exactly as stored.
     */
    private fun h5Base(apiBaseUrl: String): String {
        return stored(KEY_BASE_ACT_URL) ?: apiBaseUrl.trimEnd('/')
    }

    private fun put(storeKey: String, config: Map<String, Any?>, vararg keys: String) {
        store().putString(storeKey, string(config, *keys))
    }

    /**
     * A blank stored value is treated the same as a missing one.
     */
    private fun stored(key: String): String? = store().getString(key)?.takeIf(String::isNotBlank)

    /**
     * Parsing as a double lets "1" and "1.0" both count as true, which covers a number that
     * arrived as 1.0 and was stored via toString. "0" gives false, and "yes" gives the default.
     */
    private fun enabled(key: String, defaultValue: Boolean = false): Boolean {
        return stored(key)?.toDoubleOrNull()?.let { it == 1.0 } ?: defaultValue
    }

    /**
     * Values of any type are stored through toString, so numbers and booleans become text; the
     * literal "null" is rejected like a blank value.
     */
    private fun string(map: Map<String, Any?>, vararg keys: String): String? {
        return keys.firstNotNullOfOrNull { key ->
            map[key]?.toString()?.trim()?.takeIf(String::isNotBlank)?.takeUnless { it == "null" }
        }
    }

    /**
     * Strings are returned trimmed, and non-map values are serialized with Gson; for both, a
     * blank, "null" or "{}" result gives null, and serialization errors also give null.
     */
    private fun jsonObject(map: Map<String, Any?>, key: String): String? {
        val value = map[key] ?: return null
        if (value is String) {
            return value.trim().takeUnless { it.isBlank() || it == "null" || it == "{}" }
        }
        if (value is Map<*, *>) {
            return runCatching { value.toJson() }.getOrNull()
        }
        return runCatching { defaultGson.toJson(value) }.getOrNull()?.takeUnless { it.isBlank() || it == "null" || it == "{}" }
    }

    @Suppress("UNCHECKED_CAST")
    private fun nestedString(map: Map<String, Any?>, parent: String, vararg keys: String): String? {
        // If the parent value is missing or not a map, the result is null; the unchecked cast is
        // only used for reads.
        val nested = map[parent] as? Map<Any?, Any?> ?: return null
        return keys.firstNotNullOfOrNull { key ->
            nested[key]?.toString()?.trim()?.takeIf(String::isNotBlank)?.takeUnless { it == "null" }
        }
    }
}
