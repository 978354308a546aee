/*
 * Holds the diary paper and shows only its top part while it prints: reveal progress 0 shows
 * nothing and 1 the whole paper. The clip edge moves down as the paper comes out of the printer.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class DietPrintClipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var revealProgress = 1f

    fun setRevealProgress(progress: Float) {
        val value = progress.coerceIn(0f, 1f)
        if (value == revealProgress) return
        revealProgress = value
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (revealProgress >= 1f) {
            super.dispatchDraw(canvas)
            return
        }
        if (revealProgress <= 0f) return
        val save = canvas.save()
        canvas.clipRect(0f, 0f, width.toFloat(), height * revealProgress)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
