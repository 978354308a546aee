package com.thin.app.diet

import android.graphics.PathMeasure

/** One traversable component of the visible sticker outline. */
internal data class OutlineLoop(
    val measure: PathMeasure,
    val start: Float,
    /** true when the connected hearts travel backward along [measure]. */
    val reverse: Boolean
)
