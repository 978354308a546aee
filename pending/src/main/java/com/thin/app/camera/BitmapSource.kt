/*
 * Decodes a food bitmap from a file path on demand.
 */
package com.thin.app.camera

import android.graphics.Bitmap

private class BitmapSource(
    private val path: String,
) {
    suspend fun load(): Bitmap = FoodImageHelper.decodeFoodBitmap(path)
}
