/*
 * Downloads an image URL through Glide as a file; get() blocks, so call it off the main thread.
 */
package com.thin.app.camera

import android.content.Context
import com.bumptech.glide.Glide
import java.io.File

internal fun downloadFoodImage(context: Context, imageUrl: String): File {
    return Glide.with(context.applicationContext)
        .asFile()
        .load(imageUrl)
        .submit()
        .get()
}
