/*
 * Loads the result bitmap for text recognition through Glide, blocking until the load is done.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.bumptech.glide.Glide
import com.thin.app.R

internal class TextResultBitmapLoader(
    private val activity: FoodRecognizeActivity,
    private val state: FoodRecognizeUiState,
) {
    // Uses the bundled food image when there is no URL or loading fails.
    fun load(): Bitmap? {
        // A blank or whitespace-only URL makes Glide load the drawable id instead.
        val model = state.imageUrl.ifBlank { R.drawable.ic_guide_video_food }
        // get() blocks the calling thread until Glide finishes, and any thrown failure becomes
        // null, which leads to the direct decode.
        return runCatching {
            Glide.with(activity.applicationContext)
                .asBitmap()
                .load(model)
                .submit()
                .get()
        }.getOrNull() ?: BitmapFactory.decodeResource(
            activity.resources,
            R.drawable.ic_guide_video_food,
        )
    }
}
