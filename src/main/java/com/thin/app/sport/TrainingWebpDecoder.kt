/*
 * Decodes a downloaded file into a platform Drawable with ImageDecoder, on Android P and up.
 */
package com.thin.app.sport

import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.annotation.RequiresApi

import com.bumptech.glide.request.FutureTarget

import java.io.File

@RequiresApi(Build.VERSION_CODES.P)
class TrainingWebpDecoder(
    private val download: FutureTarget<File>,
) : () -> Drawable? {
    /**
     * download.get() blocks until Glide's download completes, so call this off the main thread.
     */
    override fun invoke(): Drawable? = ImageDecoder.decodeDrawable(ImageDecoder.createSource(download.get()))
}
