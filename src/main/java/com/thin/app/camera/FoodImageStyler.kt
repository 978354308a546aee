/*
 * Frosted look for a food sticker opened through a shared-element launch: a soft white halo
 * following the sticker's outline is laid under it.
 */
package com.thin.app.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.ceil

object FoodImageStyler {
    private const val FROST_RADIUS_DP = 10f
    private const val FROST_ALPHA = 150

    /** Returns a new bitmap, larger by the halo radius on every side. */
    fun applyFrosted(bitmap: Bitmap, context: Context): Bitmap {
        val radius = FROST_RADIUS_DP * context.resources.displayMetrics.density
        val padding = ceil(radius).toInt()
        val out = Bitmap.createBitmap(bitmap.width + padding * 2, bitmap.height + padding * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val shape = bitmap.extractAlpha()
        val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(FROST_ALPHA, 255, 255, 255)
            maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        }
        canvas.drawBitmap(shape, padding.toFloat(), padding.toFloat(), haloPaint)
        shape.recycle()
        canvas.drawBitmap(bitmap, padding.toFloat(), padding.toFloat(), null)
        return out
    }
}
