@file:JvmName("CommonHeaderInterceptorKt")

package com.thin.app.core.network

fun String.toSafeHttpHeaderValue(): String = buildString(length) {
    this@toSafeHttpHeaderValue.forEach { value ->
        if (value == '\t' || value in ' '..'~') {
            append(value)
        } else {
            append("\\u")
            append(value.code.toString(16).padStart(4, '0'))
        }
    }
}
