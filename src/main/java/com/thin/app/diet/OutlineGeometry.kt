/*
 * The outline built for one sticker: filled paths to draw (the styled contour, then any motifs)
 * and the measured loops the drawing-in animation walks along.
 */
package com.thin.app.diet

import android.graphics.Path

internal data class OutlineGeometry(
    val paths: List<Path>,
    val loops: List<OutlineLoop>,
)
