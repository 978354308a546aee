/*
 * Removes the background of a photo with the bundled segmentation model: the focus region is
 * scaled to the model's square input, the score map is cut down to one subject by
 * MaskPostprocessor and scaled back as the alpha of an ARGB copy of the source.
 */
package com.seltabex.bgeraser

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.TensorInfo
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.seltabex.bgeraser.core.MaskPostprocessor
import com.seltabex.bgeraser.onnx.OnnxSessionProvider
import com.seltabex.bgeraser.utils.ensureSoftware
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.FloatBuffer
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import kotlin.math.roundToInt

class BackgroundEraser(context: Context) {

    private val appContext = context.applicationContext

    // Built on first use; a failed build throws and is tried again on the next call.
    private val sessionProvider by lazy { OnnxSessionProvider(appContext) }

    /** Copies the model out of the assets and opens the session ahead of the first cut-out. */
    suspend fun prepare(): Result<Unit> = withContext(Dispatchers.IO) {
        resultOf<Unit> { sessionProvider }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of [bitmap] whose pixels outside the subject are
     * transparent. Only [focusRegion] (the whole bitmap when null) is searched for the subject;
     * everything outside it is cleared.
     */
    suspend fun clearBackground(bitmap: Bitmap, focusRegion: Rect? = null): Result<Bitmap> =
        withContext(Dispatchers.Default) {
            resultOf {
                val source = bitmap.ensureSoftware()
                val region = Rect(0, 0, source.width, source.height)
                require(!region.isEmpty) { "empty bitmap" }
                if (focusRegion != null) require(region.intersect(focusRegion)) { "focus region outside bitmap" }
                val alpha = subjectAlpha(source, region)
                applyAlpha(source, region, alpha.first, alpha.second)
            }
        }

    /** Runs the model on [region] of [source]; returns the side of the square mask and the mask. */
    private fun subjectAlpha(source: Bitmap, region: Rect): Pair<Int, FloatArray> {
        val provider = sessionProvider
        val session = provider.session
        val inputName = session.inputNames.first()
        val inputShape = (session.inputInfo.getValue(inputName).info as TensorInfo).shape
        val size = inputShape.last().toInt().takeIf { it > 0 } ?: DEFAULT_INPUT_SIZE

        val crop = Bitmap.createBitmap(source, region.left, region.top, region.width(), region.height())
        val scaled = Bitmap.createScaledBitmap(crop, size, size, true)
        val pixels = IntArray(size * size)
        scaled.getPixels(pixels, 0, size, 0, 0, size, size)
        if (scaled !== crop && scaled !== source) scaled.recycle()
        if (crop !== source) crop.recycle()

        // NCHW, RGB, channel / 255 - 0.5.
        val plane = size * size
        val input = FloatBuffer.allocate(3 * plane)
        for (index in 0 until plane) {
            val color = pixels[index]
            input.put(index, ((color shr 16) and 0xFF) / 255f - MEAN)
            input.put(plane + index, ((color shr 8) and 0xFF) / 255f - MEAN)
            input.put(2 * plane + index, (color and 0xFF) / 255f - MEAN)
        }
        val scores = OnnxTensor.createTensor(provider.environment, input, longArrayOf(1, 3, size.toLong(), size.toLong())).use { tensor ->
            session.run(mapOf(inputName to tensor)).use { result ->
                @Suppress("UNCHECKED_CAST")
                val output = result[0].value as Array<Array<Array<FloatArray>>>
                MaskPostprocessor.flatten(output[0][0], size)
            }
        }
        val subject = MaskPostprocessor.selectFocusedComponent(scores, size, size)
        return size to MaskPostprocessor.refineSubjectMask(subject, size, size)
    }

    /** Copies [source] with the mask, bilinearly scaled over [region], as alpha; clears the rest. */
    private fun applyAlpha(source: Bitmap, region: Rect, size: Int, mask: FloatArray): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        val scaleX = size.toFloat() / region.width()
        val scaleY = size.toFloat() / region.height()
        for (y in 0 until height) {
            val inRows = y >= region.top && y < region.bottom
            val my = ((y - region.top + 0.5f) * scaleY - 0.5f).coerceIn(0f, size - 1f)
            val y0 = my.toInt()
            val y1 = min(y0 + 1, size - 1)
            val fy = my - y0
            for (x in 0 until width) {
                val index = y * width + x
                if (!inRows || x < region.left || x >= region.right) {
                    pixels[index] = 0
                    continue
                }
                val mx = ((x - region.left + 0.5f) * scaleX - 0.5f).coerceIn(0f, size - 1f)
                val x0 = mx.toInt()
                val x1 = min(x0 + 1, size - 1)
                val fx = mx - x0
                val top = mask[y0 * size + x0] * (1 - fx) + mask[y0 * size + x1] * fx
                val bottom = mask[y1 * size + x0] * (1 - fx) + mask[y1 * size + x1] * fx
                val alpha = top * (1 - fy) + bottom * fy
                val color = pixels[index]
                val combined = (alpha * (color ushr 24)).roundToInt().coerceIn(0, 255)
                pixels[index] = (combined shl 24) or (color and 0xFFFFFF)
            }
        }
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        output.setHasAlpha(true)
        output.setPixels(pixels, 0, width, 0, 0, width, height)
        return output
    }

    // runCatching that lets coroutine cancellation through.
    private inline fun <T> resultOf(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (error: Throwable) {
        Result.failure(error)
    }

    private companion object {
        const val DEFAULT_INPUT_SIZE = 320
        const val MEAN = 0.5f
    }
}
