/*
 * Text placed on a diary page, with defaults for style and color.
 */
package com.thin.app.diet

import android.graphics.Color

data class DiaryText(
    val text: String = "",
    val handwritten: Boolean = true,
    val color: Int = Color.rgb(17, 17, 17)
)
