/*
 * Toast helpers for text or resource ids. All of them go through showToast, which skips null or
 * blank content and uses the context from AppContext.get().
 */
package com.thin.app.core.common.ext

import android.widget.Toast
import androidx.annotation.AnyRes
import com.thin.app.core.common.AppContext

/**
 * 以短时间显示 Toast。
 */
fun CharSequence?.showShortToast() {
    showToast(this, Toast.LENGTH_SHORT)
}

/**
 * 以较长时间显示 Toast。
 */
fun CharSequence?.showLongToast() {
    showToast(this, Toast.LENGTH_LONG)
}

/**
 * 以短时间显示 Toast。
 */
fun @receiver:AnyRes Int.showShortToast() {
    // The id is read with getString, so it must refer to a string resource.
    AppContext.get().getString(this).showShortToast()
}

/**
 * 以较长时间显示 Toast。
 */
fun @receiver:AnyRes Int.showLongToast() {
    AppContext.get().getString(this).showLongToast()
}

/**
 * 将 Toast 的真正展示统一收口。
 *
 * 内容为空或空白时不显示。
 */
private fun showToast(message: CharSequence?, duration: Int) {
    if (message.isNullOrBlank()) {
        return
    }
    Toast.makeText(AppContext.get(), message, duration).show()
}
