/*
 * Loads the ready result's cutout by decoding the file, returning null on failure, then preparing
 * it for sticker display.
 */
package com.thin.app.camera

import android.graphics.Bitmap

internal class ReadyResultCutoutLoader(
    private val cutoutPath: String,
) {
    fun load(): Bitmap? {
        val bitmap = FoodImageHelper.decodeFoodBitmap(cutoutPath) ?: return null
        return FoodImageHelper.prepareFoodStickerForDisplay(bitmap)
    }
}
