/*
 * Builds a PreparedCutout by erasing the background, optionally within a focus region, then
 * deriving each image from that result.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import android.graphics.Rect

private class CutoutPreparer(
    private val activity: FoodCameraActivity,
    private val source: Bitmap,
    private val focusRegion: Rect?,
) {
    suspend fun prepare(): FoodCameraActivity.PreparedCutout {
        val erased = activity.eraseBackground(source, focusRegion)
        // Bounds are measured on the erased bitmap rather than the source.
        val bounds = FoodImageHelper.contentBounds(erased)
        val cutout = FoodImageHelper.prepareFoodCutoutBase(erased)
        val stickerPreview = FoodImageHelper.prepareFoodStickerForDisplay(cutout)
        // Width and height come from the original source bitmap, not from the erased or derived
        // images.
        return FoodCameraActivity.PreparedCutout(
            cutout = cutout,
            stickerPreview = stickerPreview,
            contentBounds = bounds,
            sourceWidth = source.width,
            sourceHeight = source.height,
        )
    }
}
