/*
 * Prepares cutout and outlined variants of outputFile, uploads both, and returns their URLs; use
 * closes the prepared images even if an upload throws.
 */
package com.thin.app.camera

import com.thin.app.core.network.AlyUploadRepository
import java.io.File

internal suspend fun uploadManualFoodImages(outputFile: File): ManualFoodImageUrls {
    return FoodUploadImages.prepare(outputFile).use { uploadImages ->
        ManualFoodImageUrls(
            originalImageUrl = AlyUploadRepository.uploadFile(uploadImages.cutout),
            imageUrl = AlyUploadRepository.uploadFile(uploadImages.outlined)
        )
    }
}
