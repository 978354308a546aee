/*
 * Platform version of the loop-end callbacks for AnimatedImageDrawable, usable only from Android
 * P. It sends the end of playback to the same handler signature.
 */
package com.thin.app.sport

import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.P)
class AnimatedLoopEndCallback(
    private val onLoopFinished: (Animatable, (() -> Unit)?) -> Boolean,
    private val resource: Drawable,
) : Animatable2.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable) {
        // Here the restart action calls start() on the platform drawable rather than a first-frame
        // restart.
        onLoopFinished(resource as Animatable) { (resource as AnimatedImageDrawable).start() }
    }
}
