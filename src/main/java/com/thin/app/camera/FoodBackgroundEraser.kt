/*
 * Derives what the camera screen shows from a background-erased photo: the trimmed display
 * sticker and the subject's box in the photo's pixels.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import android.graphics.Rect

object FoodBackgroundEraser {

    /** Specks removed, trimmed and outlined; the erased bitmap itself is left as it is. */
    fun trimForDisplay(bitmap: Bitmap): Bitmap {
        val base = FoodImageHelper.prepareFoodCutoutBase(bitmap)
        val display = FoodImageHelper.prepareFoodStickerForDisplay(base)
        if (base != bitmap && base != display) base.recycle()
        return display
    }

    /** Box of the visible subject, or null when nothing is left after erasing. */
    fun subjectBounds(bitmap: Bitmap): Rect? = FoodImageHelper.contentBounds(bitmap)
}
