/*
 * View helpers for debounced click handling and a short horizontal shake animation.
 */
package com.thin.app.core.common.ext

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * 给点击事件添加防抖时间限制。
 *
 * 距上次有效点击不足 [intervalMillis] 的点击会被忽略。
 */
fun View.setDebouncedClickListener(
    intervalMillis: Long = 500L,
    action: (View) -> Unit,
) {
    // The listener closure captures this value, so each call keeps its own timer. Starting at 0
    // lets the first click through. With the 500 ms default, a click at 1000 runs and one at 1300
    // is ignored. A click at 1600 runs, because the gap is measured from 1000.
    var lastClickTime = 0L
    setOnClickListener { view ->
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < intervalMillis) {
            return@setOnClickListener
        }
        lastClickTime = currentTime
        action(view)
    }
}

/**
 * 执行短距离水平抖动动画。
 */
fun View.shake() {
    val shakeAnimation = TranslateAnimation(-12f, 12f, 0f, 0f).apply {
        duration = 50
        // Five reverse repeats give six 50 ms passes between -12 and 12 pixels, about 300 ms in
        // all. The view then returns to its original position.
        repeatCount = 5
        repeatMode = Animation.REVERSE
    }
    startAnimation(shakeAnimation)
}
