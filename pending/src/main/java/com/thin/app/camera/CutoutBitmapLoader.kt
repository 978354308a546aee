/*
 * Decodes the cutout file and prepares it as a display sticker, returning null when decoding
 * fails.
 */
package com.thin.app.camera

import android.graphics.Bitmap

internal class CutoutBitmapLoader(
    private val cutoutPath: String,
) {
    fun load(): Bitmap? {
        val rawBitmap = FoodImageHelper.decodeFoodBitmap(cutoutPath) ?: return null
        return FoodImageHelper.prepareFoodStickerForDisplay(rawBitmap)
    }
}
