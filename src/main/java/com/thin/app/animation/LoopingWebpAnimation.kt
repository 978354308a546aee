/*
 * Plays one animated WebP in an ImageView through Glide, or shows the static fallback image when
 * system animations are off. play always calls cancel first, which removes any pending delayed
 * start and clears the view's Glide request, so repeated calls restart loading from scratch. The
 * same start Runnable instance is both posted and removed, which lets removeCallbacks match it.
 */
package com.thin.app.animation

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 只负责一个 WebP 画面：
 * 每次播放前先清除该 ImageView 上的 Glide 请求，再重新加载 WebP；系统关闭动画时直接显示静态图。
 */
class LoopingWebpAnimation(
    private val target: ImageView,
    private val animationRes: Int,
    private val fallbackImageRes: Int
) {
    private val start = Runnable {
        // Skips loading if the view left the window during the delay.
        if (!target.isAttachedToWindow) return@Runnable
        Glide.with(target)
            .load(animationRes)
            .placeholder(ColorDrawable(Color.TRANSPARENT))
            .error(fallbackImageRes)
            .dontTransform()
            .into(target)
    }

    fun play(startDelayMillis: Long = 0L) {
        cancel()
        if (!areAnimationsEnabled()) {
            target.setImageResource(fallbackImageRes)
            return
        }
        target.postDelayed(start, startDelayMillis)
    }

    fun cancel() {
        target.removeCallbacks(start)
        // 只清除当前 target 的 Glide 请求。
        Glide.with(target).clear(target)
    }

    private fun areAnimationsEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ValueAnimator.areAnimatorsEnabled()
        } else {
            // A scale of 0 means animations are off; read failures count as enabled.
            runCatching { Settings.Global.getFloat(target.context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f }
                .getOrDefault(true)
        }
    }
}
