/*
 * Connects the end of a Glide GIF animation to a shared handler. The handler receives the drawable
 * and an action that restarts it.
 */
package com.thin.app.sport

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.load.resource.gif.GifDrawable

class GifLoopEndCallback(
    private val onLoopFinished: (Animatable, (() -> Unit)?) -> Boolean,
    private val resource: Drawable,
) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable) {
        // Both casts use the stored resource, not the callback argument. The restart action
        // replays from frame one.
        onLoopFinished(resource as Animatable) { (resource as GifDrawable).startFromFirstFrame() }
    }
}
