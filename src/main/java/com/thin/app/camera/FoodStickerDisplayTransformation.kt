/*
 * Glide transformation that shows an uploaded food sticker with the display lighting, leaving
 * stickers that already carry it as they are.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

object FoodStickerDisplayTransformation : BitmapTransformation() {
    private const val ID = "com.thin.app.camera.FoodStickerDisplayTransformation"

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        FoodImageHelper.enhanceUploadedStickerForDisplay(toTransform)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }
}
