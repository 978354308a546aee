/*
 * A shared lazy Gson that leaves characters such as < and & unescaped. Two helpers serialize any
 * value and parse text into a reified type, returning null instead of throwing.
 */
package com.thin.app.core.common.ext

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

val defaultGson: Gson by lazy {
    GsonBuilder()
        .disableHtmlEscaping()
        .create()
}

/**
 * 将任意对象转成 JSON 字符串。
 */
fun Any?.toJson(): String {
    return defaultGson.toJson(this)
}

/**
 * 将 JSON 字符串解析成对象。
 *
 * 空白字符串或解析失败时返回 `null`，失败原因会记录到日志。
 */
inline fun <reified T> String?.fromJsonOrNull(): T? {
    val text = this
    if (text.isNullOrBlank()) {
        return null
    }
    return runCatching<T> {
        // The anonymous TypeToken keeps the generic arguments, so List<Foo> parses into Foo
        // elements rather than raw maps.
        defaultGson.fromJson(text, object : TypeToken<T>() {}.type)
    }.onFailure {
        logE(it, "JsonExtensions")
    }.getOrNull()
}
