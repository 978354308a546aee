/*
 * Prepares an uploaded sticker bitmap on a background dispatcher, then shows it in the meal row,
 * but only if the fragment is still attached and the view still belongs to the same record.
 */
package com.thin.app.home

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.thin.app.R
import com.thin.app.camera.FoodImageHelper
import com.thin.app.databinding.ItemHomeDietMealBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LegacyHomeFragment.showStickerImage(
    imageView: ImageView,
    recordId: Int?,
    item: ItemHomeDietMealBinding,
    resource: Bitmap
) {
    val displayBitmap = withContext(Dispatchers.Default) {
        FoodImageHelper.alignContentToTop(
            FoodImageHelper.enhanceUploadedStickerForDisplay(resource)
        )
    }
    // During the background work, the fragment may have detached or the ImageView may have been
    // rebound to another record, so drawing now could show a stale image.
    if (!isAdded || imageView.tag != recordId) return
    imageView.setImageBitmap(displayBitmap)
    imageView.visibility = View.VISIBLE
    updateMealHeightForSticker(item, displayBitmap)
    // Stores true under the mealFoodImage key, kept separate from the record-id tag checked above.
    imageView.setTag(R.id.mealFoodImage, true)
}
