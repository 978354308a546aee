/*
 * Wraps the FoodApi that the camera helpers call, and merges a corrected recognition result into
 * the current UI state.
 */
package com.thin.app.camera

import java.util.Calendar

@Suppress("TooManyFunctions")
internal class FoodRepository(
    val api: FoodApi,
)

/**
 * 以修订结果为基础，沿用当前状态的记录编号、份量、记录时间、餐次、备注和图片地址。
 */
fun FoodRecognizeUiState.mergeCorrectionInto(current: FoodRecognizeUiState): FoodRecognizeUiState {
    /**
     * recordTime is cloned so the merged state shares no mutable Calendar with current.
     */
    return copy(
        analyzing = false,
        recordId = current.recordId,
        percent = current.percent,
        recordTime = current.recordTime.clone() as Calendar,
        mealType = current.mealType,
        note = current.note,
        originalImageUrl = current.originalImageUrl,
        imageUrl = current.imageUrl,
    )
}
