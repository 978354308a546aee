/*
 * The three outcomes that select the dialog's texts, images and colours.
 */
package com.thin.app.weight

enum class WeightFeedbackKind {
    LIGHTER,
    HEAVIER,
    SAME,
}
