/*
 * Connects the end of a Glide WebP animation to a shared handler. The handler receives the
 * drawable and an action that restarts playback.
 */
package com.thin.app.sport

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.integration.webp.decoder.WebpDrawable

class WebpLoopEndCallback(
    private val onLoopFinished: (Animatable, (() -> Unit)?) -> Boolean,
    private val resource: Drawable,
) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable) {
        // Both casts assume the stored resource is a WebpDrawable. The restart begins from frame
        // one.
        onLoopFinished(resource as Animatable) { (resource as WebpDrawable).startFromFirstFrame() }
    }
}
