/*
 * Returns an immutable ARGB_8888 software copy of a hardware bitmap on API 26 and up, or the same
 * bitmap otherwise.
 */
package com.seltabex.bgeraser.utils

import android.graphics.Bitmap
import android.os.Build

fun Bitmap.ensureSoftware(): Bitmap {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE) {
        return copy(Bitmap.Config.ARGB_8888, false)
    }
    return this
}
