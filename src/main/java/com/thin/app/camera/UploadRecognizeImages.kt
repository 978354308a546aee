/*
 * Uploads the cutout and outlined versions of cutoutFile one after the other and returns a (food,
 * outlined) URL pair. It closes the prepared images afterwards.
 */
package com.thin.app.camera

import com.thin.app.core.network.AlyUploadRepository
import java.io.File

internal suspend fun uploadRecognizeImages(cutoutFile: File): Pair<String, String> {
    val uploadImages = FoodUploadImages.prepare(cutoutFile)
    return uploadImages.use {
        val foodImageUrl = AlyUploadRepository.uploadFile(uploadImages.cutout)
        val outlinedImageUrl = AlyUploadRepository.uploadFile(uploadImages.outlined)
        foodImageUrl to outlinedImageUrl
    }
}
