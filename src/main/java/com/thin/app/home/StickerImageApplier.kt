/*
 * Processes a sticker bitmap off the main thread, shows it in a meal row's image view, then
 * adjusts the row's height to the processed bitmap.
 */
package com.thin.app.home

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.view.isVisible
import com.thin.app.camera.FoodImageHelper
import com.thin.app.databinding.ItemHomeDietMealBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StickerImageApplier(
    private val fragment: HomeFragment,
    private val imageView: ImageView,
    private val recordId: Int?,
    private val item: ItemHomeDietMealBinding,
    private val resource: android.graphics.Bitmap
) {
    suspend fun showSticker() {
        val bitmap = withContext(Dispatchers.Default) {
            FoodImageHelper.alignContentToTop(
                FoodImageHelper.enhanceUploadedStickerForDisplay(resource)
            )
        }
        // The image view's tag holds the record it currently shows. If the view was rebound to
        // another record, or the fragment was detached during processing, the result is dropped.
        if (!fragment.isAdded || imageView.tag != recordId) return

        imageView.setImageBitmap(bitmap)
        imageView.isVisible = true
        fragment.updateMealHeightForSticker(item, bitmap)
    }
}
