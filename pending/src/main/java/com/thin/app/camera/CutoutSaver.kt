/*
 * Writes a prepared cutout's bitmap to the given file as PNG and returns a Boolean for the
 * outcome.
 */
package com.thin.app.camera

import java.io.File

private class CutoutSaver(
    private val prepared: FoodCameraActivity.PreparedCutout,
    private val cutoutFile: File,
) {
    suspend fun save(): Boolean = FoodImageHelper.savePng(prepared.cutout, cutoutFile)
}
