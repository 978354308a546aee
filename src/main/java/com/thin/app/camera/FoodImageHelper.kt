/*
 * Turns food photos and cut-outs into display stickers. decodeFoodBitmap loads a sampled, upright
 * bitmap from a file. The cut-out helpers drop stray alpha specks, trim to the content box and add
 * margins. Two renderers draw a rim around the subject's alpha shape. prepareContouredFood traces
 * a white outline, then lays a blurred tinted shadow under the whole sticker. composeSticker
 * builds a white stroke plus a dark drop shadow or a green glow with a lift shadow. Both renderers
 * measure distance from the shape with chamferDistance, build a pixel array and create the output
 * bitmap once at the end.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.ExifInterface
import java.io.File
import kotlin.math.ceil
import kotlin.math.roundToInt

object FoodImageHelper {
    /**
     * Color that hasBakedStickerLighting looks for and that composeSticker uses by default;
     * IOS_SHADOW_RGB has the same RGB bytes.
     */
    const val DISPLAY_GREEN = 0xFF82955A.toInt()

    /**
     * Sampling keeps halving until both decoded sides are at most this size.
     */
    private const val MAX_DECODE_SIZE = 1080
    /**
     * downscaleForSticker caps the longer side at this size before any stroke or shadow is
     * computed.
     */
    private const val MAX_STICKER_SIZE = 720

    // 判定主体轮廓的 alpha 阈值
    private const val FRINGE_ALPHA_THRESHOLD = 120

    // 白边厚度
    private const val STICKER_STROKE_RATIO = 0.03F
    private const val STICKER_STROKE_MIN_PX = 9
    private const val STICKER_STROKE_MAX_PX = 18

    // 黑色柔影：不带绿色光晕时使用
    private const val STICKER_SHADOW_RATIO = 0.08F
    private const val STICKER_SHADOW_MIN_PX = 14
    private const val STICKER_SHADOW_MAX_PX = 28
    private const val STICKER_SHADOW_MAX_ALPHA = 36
    private const val STICKER_SHADOW_OFFSET_X = 2
    private const val STICKER_SHADOW_OFFSET_Y = 6

    // 绿色柔阴影：轮廓外侧渐变色
    private const val GREEN_GLOW_RATIO = 0.34F
    private const val GREEN_GLOW_MIN_PX = 58
    private const val GREEN_GLOW_MAX_PX = 120
    private const val GREEN_GLOW_MAX_ALPHA = 102

    // 带绿色光晕时的底部托影
    private const val LIFT_OFFSET_X = 3
    private const val LIFT_OFFSET_Y = 12
    private const val LIFT_MAX_ALPHA = 88
    private const val LIFT_RGB = 0x241F18

    // 边缘 alpha 阈值与裁边留白比例
    private const val EDGE_ALPHA_THRESHOLD = 8
    private const val CONTENT_PAD_RATIO = 0.12F

    private const val IOS_SHADOW_RGB = 0x82955A
    /**
     * The upper end of the 5..184 alpha window in hasBakedStickerLighting equals this alpha.
     */
    private const val IOS_SHADOW_ALPHA = 184
    private const val IOS_SHADOW_BLUR_PX = 40F
    /**
     * Margin added on every side around the blurred mask, so that a blur radius of
     * IOS_SHADOW_BLUR_PX stays on the canvas.
     */
    private const val IOS_SHADOW_PADDING_PX = 62

    fun decodeFoodBitmap(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds, only outWidth and outHeight are filled; no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sampleSize = 1
        // Worked example: a 4000x3000 file tries 2 (2000x1500), then settles on 4, which gives
        // about 1000x750. Powers of two are used throughout.
        while (bounds.outWidth / sampleSize > MAX_DECODE_SIZE ||
            bounds.outHeight / sampleSize > MAX_DECODE_SIZE
        ) {
            sampleSize *= 2
        }

        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val raw = BitmapFactory.decodeFile(path, opts) ?: return null
        // Only the three EXIF rotations are applied; any other orientation value, or a read
        // failure, yields 0 and the decoded bitmap is returned as is.
        val rotation = readRotation(path)
        if (rotation == 0) return raw
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        // The filter flag smooths the rotated copy. For 90 and 270 the width and height swap.
        return Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, matrix, true)
    }

    /**
     * True when any pixel has partial alpha (1..254). Failing that, true when any pixel is at or
     * below the threshold, which includes fully transparent pixels.
     */
    fun hasMeaningfulAlpha(bitmap: Bitmap, threshold: Int = FRINGE_ALPHA_THRESHOLD): Boolean {
        if (!bitmap.hasAlpha()) return false
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        if (pixels.any { Color.alpha(it) in 1..254 }) return true
        return pixels.any { Color.alpha(it) <= threshold }
    }

    /**
     * Returns the box of pixels whose alpha is above the threshold, with an exclusive right and
     * bottom. Returns null when no pixel passes. A bitmap without an alpha channel counts as fully
     * covered.
     */
    fun contentBounds(bitmap: Bitmap, threshold: Int = FRINGE_ALPHA_THRESHOLD): Rect? {
        val width = bitmap.width
        val height = bitmap.height
        if (!bitmap.hasAlpha()) return Rect(0, 0, width, height)
        var minX = width
        var minY = height
        var maxX = -1
        var maxY = -1
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (Color.alpha(pixels[y * width + x]) > threshold) {
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }
        if (maxX < minX || maxY < minY) return null
        // Adding 1 converts the inclusive maxima into Rect's exclusive edges, so a single pixel at
        // (5,7) gives Rect(5,7,6,8).
        return Rect(minX, minY, maxX + 1, maxY + 1)
    }

    /**
     * 只保留与面积最大的食物主体连通的不透明区域，去掉游离的 alpha 碎点。
     */
    fun Bitmap.removeCutoutSpecks(): Bitmap {
        if (!hasAlpha()) return this
        val w = width
        val h = height
        val pixels = IntArray(w * h)
        getPixels(pixels, 0, w, 0, 0, w, h)
        // Pixels above EDGE_ALPHA_THRESHOLD count as solid for component labelling, so faint haze
        // below 9 is already treated as empty.
        val opaque = BooleanArray(pixels.size) { Color.alpha(pixels[it]) > EDGE_ALPHA_THRESHOLD }
        // A null mask means no pixel is solid; the input is then returned unchanged rather than a
        // blank copy.
        val keep = foodComponentsMask(opaque, w, h) ?: return this
        for (i in pixels.indices) {
            if (!keep[i]) pixels[i] = Color.TRANSPARENT
        }
        // Always a new ARGB_8888 bitmap when anything was kept; the caller owns it and the
        // receiver is left untouched.
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, w, 0, 0, w, h)
        }
    }

    /** 裁掉透明边并居中，四周按 paddingRatio 留边（至少 8px）。无缩放。 */
    fun Bitmap.trimToContentCentered(paddingRatio: Float = CONTENT_PAD_RATIO): Bitmap {
        // Uses the low edge threshold, so faint fringe pixels stay inside the trimmed box.
        val bounds = contentBounds(this, EDGE_ALPHA_THRESHOLD) ?: return this
        val width = bounds.width()
        val height = bounds.height()
        if (width <= 0 || height <= 0) return this
        // Example: content 300x200 with ratio 0.12 gives 36 px, and the output is 372x272. With
        // ratio 0, the floor of 8 gives 316x216.
        val padding = (maxOf(width, height) * paddingRatio)
            .roundToInt()
            .coerceAtLeast(8)
        val outWidth = width + padding * 2
        val outHeight = height + padding * 2
        val out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        // Draws the content box one-to-one into the padded canvas; source and destination rects
        // have equal size, so nothing is scaled.
        Canvas(out).drawBitmap(
            this,
            bounds,
            Rect(padding, padding, padding + width, padding + height),
            null,
        )
        return out
    }

    fun trimTransparentArea(bitmap: Bitmap): Bitmap = bitmap.trimToContentCentered()

    /**
     * Keeps the canvas size and moves the content up by bounds.top, so the transparent rows move
     * to the bottom. It returns the receiver when the content already touches the top or no pixel
     * passes.
     */
    fun alignContentToTop(bitmap: Bitmap, alphaThreshold: Int = 16): Bitmap {
        val bounds = contentBounds(bitmap, alphaThreshold) ?: return bitmap
        if (bounds.top <= 0) return bitmap
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, 0f, -bounds.top.toFloat(), null)
        return out
    }

    /** 去除游离碎点后裁边居中。 */
    fun prepareFoodCutoutBase(bitmap: Bitmap): Bitmap {
        val clean = bitmap.removeCutoutSpecks()
        val trimmed = clean.trimToContentCentered()
        // An intermediate is recycled only when it is neither the caller's bitmap nor the returned
        // one.
        if (clean != bitmap && clean != trimmed && !clean.isRecycled) clean.recycle()
        return trimmed
    }

    fun prepareFoodSticker(bitmap: Bitmap): Bitmap = prepareFoodCutoutBase(bitmap)

    fun prepareOutlinedFoodSticker(bitmap: Bitmap): Bitmap = prepareContouredFood(bitmap, includeLighting = true)

    /** 主体白边、原图光影和透明边界都由同一份源图 alpha 派生，数学上同源、比例天然一致。 */
    fun prepareFoodStickerForDisplay(bitmap: Bitmap): Bitmap {
        return prepareContouredFood(bitmap, includeLighting = true)
    }

    /**
     * Pipeline order matters: specks are removed before trimming, so stray dots cannot widen the
     * trim box. The trim uses zero ratio (8 px margin) because the outline pass adds its own pad.
     * Intermediates are recycled only when they are neither the input nor the result.
     */
    private fun prepareContouredFood(
        bitmap: Bitmap,
        includeLighting: Boolean,
        includeOutline: Boolean = true,
    ): Bitmap {
        val clean = bitmap.removeCutoutSpecks()
        val trimmed = clean.trimToContentCentered(paddingRatio = 0f)
        if (clean != bitmap && clean != trimmed) clean.recycle()
        val outlined = addIosStyleOutlineAndShadow(
            source = trimmed,
            includeLighting = includeLighting,
            includeOutline = includeOutline,
        )
        if (trimmed != bitmap && trimmed != outlined) trimmed.recycle()
        return outlined
    }

    /**
     * 上传的可能已是成片贴纸：已带完整贴纸光影时原样保留，
     * 否则只补阴影（不再加白边），避免重复叠加。
     */
    fun enhanceUploadedStickerForDisplay(bitmap: Bitmap): Bitmap {
        // The check looks for tinted semi-transparent pixels outside the near-opaque content box,
        // which is what the shadow step of prepareContouredFood leaves behind.
        return if (hasBakedStickerLighting(bitmap)) {
            bitmap
        } else {
            prepareContouredFood(bitmap, includeLighting = true, includeOutline = false)
        }
    }

    /**
     * Sticker for a downloaded food image: scaled down to at most maxSize on the longer side, then
     * given the display lighting unless it already carries it.
     */
    fun createSticker(bitmap: Bitmap, maxSize: Int): Bitmap {
        val scaled = downscaleForSticker(bitmap, maxSize)
        val sticker = enhanceUploadedStickerForDisplay(scaled)
        if (scaled != bitmap && scaled != sticker) scaled.recycle()
        return sticker
    }

    private fun hasBakedStickerLighting(bitmap: Bitmap): Boolean {
        if (!bitmap.hasAlpha()) return false
        // Alpha above 240 defines the core box; only pixels outside it are tested for the shadow
        // tint.
        val bounds = contentBounds(bitmap, threshold = 240) ?: return false
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val targetR = Color.red(DISPLAY_GREEN)
        val targetG = Color.green(DISPLAY_GREEN)
        val targetB = Color.blue(DISPLAY_GREEN)
        // Each RGB channel may differ from DISPLAY_GREEN by up to 8.
        val rRange = (targetR - 8)..(targetR + 8)
        val gRange = (targetG - 8)..(targetG + 8)
        val bRange = (targetB - 8)..(targetB + 8)
        // Example: a 720x720 bitmap needs 30 matches; 100x100 gives 4, which is raised to 8;
        // 1000x1000 gives 41, which is capped at 32.
        val minMatchedPixels = (minOf(bitmap.width, bitmap.height) / 24).coerceIn(8, 32)
        var outerGreenPixels = 0
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                if (x in bounds.left until bounds.right && y in bounds.top until bounds.bottom) {
                    continue
                }
                val pixel = pixels[y * bitmap.width + x]
                val alpha = Color.alpha(pixel)
                if (alpha !in 5..184) continue
                if (Color.red(pixel) in rRange && Color.green(pixel) in gRange && Color.blue(pixel) in bRange) {
                    outerGreenPixels += 1
                    // Returns at the first pixel that reaches the quota, so large stickers with
                    // baked lighting exit early.
                    if (outerGreenPixels >= minMatchedPixels) return true
                }
            }
        }
        return false
    }

    /** 白边 + 轻微黑色底影（不含绿色光晕）。 */
    fun Bitmap.withWhiteStickerBorder(): Bitmap = composeSticker(this, withGreen = false)

    /** 沿外轮廓画白色描边（可选），再在下方垫一层模糊阴影（可选）。 */
    private fun addIosStyleOutlineAndShadow(
        source: Bitmap,
        includeLighting: Boolean = true,
        includeOutline: Boolean = true,
    ): Bitmap {
        // Bitmaps above MAX_STICKER_SIZE are downscaled first, so the outline width and the
        // distance field are computed on at most 720 px per side.
        val scaled = downscaleForSticker(source)
        val bounds = contentBounds(scaled) ?: return scaled
        val contentSize = maxOf(bounds.width(), bounds.height()).coerceAtLeast(1)
        // Example: content 500 px gives outline 12 and softness 1.5, so pad is 14 and the distance
        // limit is (14+2)*2 = 32 half-steps. Without an outline, pad is 2.
        val outlineWidth = if (includeOutline) (contentSize * 0.024f).coerceIn(4f, 16f) else 0f
        val outlineSoftness = (contentSize * 0.003f).coerceIn(1f, 2f)
        val pad = ceil(outlineWidth).toInt() + 2
        val outWidth = scaled.width + pad * 2
        val outHeight = scaled.height + pad * 2
        val out = IntArray(outWidth * outHeight)

        val srcPixels = IntArray(scaled.width * scaled.height)
        scaled.getPixels(srcPixels, 0, scaled.width, 0, 0, scaled.width, scaled.height)
        val srcAlpha = BooleanArray(srcPixels.size) { Color.alpha(srcPixels[it]) > EDGE_ALPHA_THRESHOLD }
        // The shape mask is placed at offset pad inside the enlarged canvas, so every border pixel
        // is empty and exteriorBackground can start its flood from the border.
        val shapeAlpha = BooleanArray(out.size)
        for (y in 0 until scaled.height) {
            for (x in 0 until scaled.width) {
                if (srcAlpha[y * scaled.width + x]) {
                    shapeAlpha[(y + pad) * outWidth + (x + pad)] = true
                }
            }
        }

        // Distances come back in doubled units (straight step 2, diagonal 3); cells beyond the
        // limit stay -1 and are skipped by the distPx <= 0 test.
        val dist = chamferDistance(shapeAlpha, outWidth, outHeight, limit = (pad + ceil(outlineSoftness).toInt()) * 2)
        val background = exteriorBackground(shapeAlpha, outWidth, outHeight)
        for (i in out.indices) {
            val distPx = dist[i] / 2f
            // Only air reached from the border gets the outline; transparent holes enclosed by the
            // subject stay empty.
            if (distPx <= 0f || !background[i]) continue
            // Smoothstep centred on outlineWidth + softness/2. With width 12 and softness 1.5,
            // pixels up to 11.25 px away are opaque white, 12 px gives alpha 128, and 12.75 px or
            // more gives 0.
            val t = ((outlineSoftness / 2f + outlineWidth - distPx) / outlineSoftness).coerceIn(0f, 1f)
            val smooth = t * t * (3f - 2f * t)
            val alpha = (smooth * 255).roundToInt()
            if (includeOutline && alpha > 0) out[i] = Color.argb(alpha, 255, 255, 255)
        }

        for (y in 0 until scaled.height) {
            for (x in 0 until scaled.width) {
                val src = srcPixels[y * scaled.width + x]
                // Source pixels are copied over the outline unblended, so even alpha-1 source
                // pixels replace the white beneath them.
                if (Color.alpha(src) > 0) out[(y + pad) * outWidth + (x + pad)] = src
            }
        }

        val result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888).apply {
            setPixels(out, 0, outWidth, 0, 0, outWidth, outHeight)
        }
        if (scaled != source && !scaled.isRecycled) scaled.recycle()
        if (!includeLighting) return result

        // iOS 风格柔影：对整张贴纸的 alpha 做模糊后垫在下方。
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            maskFilter = BlurMaskFilter(IOS_SHADOW_BLUR_PX, BlurMaskFilter.Blur.NORMAL)
        }
        val offset = IntArray(2)
        // extractAlpha with a blur mask filter returns a grown alpha mask, and offset receives
        // where to place it relative to the sticker (negative by the blur spread).
        val shadowMask = result.extractAlpha(shadowPaint, offset)
        val padded = Bitmap.createBitmap(
            result.width + IOS_SHADOW_PADDING_PX * 2,
            result.height + IOS_SHADOW_PADDING_PX * 2,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(padded)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(IOS_SHADOW_ALPHA, Color.red(IOS_SHADOW_RGB), Color.green(IOS_SHADOW_RGB), Color.blue(IOS_SHADOW_RGB))
        }
        // The mask is tinted by paint's color and drawn first, so the sticker drawn next covers
        // it; the result grows by 2 * IOS_SHADOW_PADDING_PX per axis.
        canvas.drawBitmap(shadowMask, (offset[0] + IOS_SHADOW_PADDING_PX).toFloat(), (offset[1] + IOS_SHADOW_PADDING_PX).toFloat(), paint)
        canvas.drawBitmap(result, IOS_SHADOW_PADDING_PX.toFloat(), IOS_SHADOW_PADDING_PX.toFloat(), null)
        shadowMask.recycle()
        result.recycle()
        return padded
    }

    /** 以 PNG 保存，失败时返回 false。 */
    fun savePng(bitmap: Bitmap, file: File): Boolean {
        // Missing parent folders are created first. Any exception from opening or writing the file
        // becomes false; otherwise compress's own result is returned.
        file.parentFile?.mkdirs()
        return runCatching {
            file.outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        }.getOrDefault(false)
    }

    /**
     * 白边 + 底部绿色柔影 + 轻附在脚下的黑阴影。
     * - 黑影：尽量小，只往底下托一下。
     * - 绿影：以轮廓为中心放射扩散，glow 越远越淡，不做硬边填充。
     * 所有留白均先从原始 alpha 算好，最后一次性创建目标画布，避免套娃裁切。
     */
    private fun composeSticker(bitmap: Bitmap, withGreen: Boolean, greenColor: Int = DISPLAY_GREEN): Bitmap {
        // Downscale, then despeck, then trim with the default 12% margin. Each intermediate is
        // recycled only when it is neither the input nor the next stage's output.
        val scaled = downscaleForSticker(bitmap)
        val cleaned = scaled.removeCutoutSpecks()
        if (scaled != bitmap && scaled != cleaned && !scaled.isRecycled) scaled.recycle()
        val trimmed = cleaned.trimToContentCentered()
        if (cleaned != bitmap && cleaned != trimmed && !cleaned.isRecycled) cleaned.recycle()
        val source = trimmed

        val sw = source.width
        val sh = source.height
        val minDim = minOf(sw, sh).toFloat()
        // Example for a trimmed 400x300 source: minDim 300 gives stroke 9, shadow blur 24 and glow
        // 102. With green: liftReach 36, maxOuterDist 111, pad 123. Without green: liftReach 30,
        // maxOuterDist 39, pad 51.
        val strokeWidth = (minDim * STICKER_STROKE_RATIO)
            .roundToInt()
            .coerceIn(STICKER_STROKE_MIN_PX, STICKER_STROKE_MAX_PX)
        val coreMaxDist = strokeWidth.toFloat()

        val shadowBlur = (minDim * STICKER_SHADOW_RATIO)
            .roundToInt()
            .coerceIn(STICKER_SHADOW_MIN_PX, STICKER_SHADOW_MAX_PX)

        // 绿色更宽更淡；需要容纳比黑影更靠外的绿边。
        val greenGlow = if (withGreen) {
            (minDim * GREEN_GLOW_RATIO)
                .roundToInt()
                .coerceIn(GREEN_GLOW_MIN_PX, GREEN_GLOW_MAX_PX)
        } else {
            0
        }
        val liftReach = shadowBlur + if (withGreen) 12 else 6
        val maxOuterDist = strokeWidth + maxOf(greenGlow, liftReach)
        val pad = maxOuterDist + 12

        val outWidth = sw + pad * 2
        val outHeight = sh + pad * 2
        val out = IntArray(outWidth * outHeight)

        val srcPixels = IntArray(sw * sh)
        source.getPixels(srcPixels, 0, sw, 0, 0, sw, sh)

        val shape = BooleanArray(out.size)
        for (y in 0 until sh) {
            for (x in 0 until sw) {
                // The shape here uses the higher FRINGE_ALPHA_THRESHOLD, so semi-transparent
                // fringe is drawn over the stroke later rather than pushing the stroke outward.
                if (Color.alpha(srcPixels[y * sw + x]) > FRINGE_ALPHA_THRESHOLD) {
                    shape[(y + pad) * outWidth + (x + pad)] = true
                }
            }
        }
        // No exterior flood is done here, so transparent holes inside the subject also fall within
        // stroke distance and are filled like the outer rim.
        val dist = chamferDistance(shape, outWidth, outHeight, maxOuterDist * 2)

        val greenRgb = greenColor and 0x00FFFFFF
        val strokeF = strokeWidth.toFloat()

        for (i in out.indices) {
            val df = dist[i]
            // Zero marks shape pixels and -1 marks pixels past the limit; neither gets rim
            // colouring.
            if (df < 0 || df / 2f <= 0f) continue

            if (df / 2f <= strokeF) {
                if (withGreen && greenGlow > 0 && df / 2f > coreMaxDist - 0.8f) {
                    val greenAlpha = softGreenAlpha(distanceFromEdge = 0f, greenGlow)
                    if (greenAlpha > 4) {
                        out[i] = (greenAlpha shl 24) or greenRgb
                    }
                }
                // 白边：内侧一条平滑捏出来的实边，然后一圈白色 alpha 渐变到透明。
                val solidWidth = coreMaxDist - 0.35f
                // Half-distances come in 0.5 steps, so with stroke 9 the pixels up to 8.5 are
                // solid white and a pixel at 9.0 gets t = 1, alpha 0.
                if (df / 2f <= solidWidth) {
                    out[i] = Color.WHITE
                } else {
                    val t = ((df / 2f - solidWidth) / 0.35f).coerceIn(0f, 1f)
                    // 靠近主体处尽量实；向外滑成完全透明
                    val a = (255 * (1f - t)).toInt().coerceIn(0, 255)
                    if (a > 20) out[i] = overOpaqueRgb(out[i], Color.WHITE, a)
                }
            } else {
                if (withGreen) {
                    val strokeD = df / 2f
                    // 从描边外缘无缝接 alpha 算一路到 glow 末端。
                    val glowAlpha =
                        if (greenGlow > 0 && strokeD <= strokeWidth + greenGlow) {
                            // The glow starts at full strength at the stroke's outer edge
                            // (distance 0 from coreMaxDist) and fades to zero at stroke + glow.
                            softGreenAlpha(strokeD - coreMaxDist, greenGlow)
                        } else {
                            0
                        }
                    val liftAlpha = stickerLiftAlpha(
                        dist = dist,
                        outW = outWidth,
                        outH = outHeight,
                        index = i,
                        distance = strokeD,
                        coreMaxDist = coreMaxDist,
                        reach = liftReach,
                    )
                    val layer = composeGlowAndLift(glowAlpha, greenRgb, liftAlpha)
                    if (layer != 0) out[i] = layer
                } else {
                    val x = i % outWidth
                    val y = i / outWidth
                    // Pixels get the dark shadow only if the point 2 px left and 6 px up lies
                    // within the stroke, which makes the shadow fall mostly below and to the
                    // right.
                    val sx = x - STICKER_SHADOW_OFFSET_X
                    val sy = y - STICKER_SHADOW_OFFSET_Y
                    val shadowD =
                        if (sx in 0 until outWidth && sy in 0 until outHeight) dist[sy * outWidth + sx] else -1
                    val shadowStrokeD = if (shadowD >= 0) shadowD / 2f else -1f
                    val shadowAlpha = if (
                        shadowD >= 0 &&
                        shadowStrokeD <= coreMaxDist &&
                        df / 2f > coreMaxDist + 1f &&
                        df / 2f <= strokeF + shadowBlur
                    ) {
                        // Quadratic falloff: just outside core + 1 the alpha is 36; halfway
                        // through the blur width it is 9, and it is dropped when 4 or less.
                        val t = (1f - ((df / 2f - coreMaxDist - 1f) / shadowBlur).coerceIn(0f, 1f))
                        (t * t * STICKER_SHADOW_MAX_ALPHA).toInt()
                    } else {
                        0
                    }
                    if (shadowAlpha > 4) {
                        out[i] = (shadowAlpha shl 24) or 0x1A2214
                    }
                }
            }
        }

        for (y in 0 until sh) {
            for (x in 0 until sw) {
                val src = srcPixels[y * sw + x]
                // The source is blended with sourceOver onto whatever rim layer is beneath it, so
                // translucent fringe keeps the stroke or glow showing through.
                if (Color.alpha(src) > EDGE_ALPHA_THRESHOLD) {
                    val idx = (y + pad) * outWidth + (x + pad)
                    out[idx] = sourceOver(out[idx], src)
                }
            }
        }

        if (source != bitmap && !source.isRecycled) source.recycle()
        return Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888).apply {
            setPixels(out, 0, outWidth, 0, 0, outWidth, outHeight)
        }
    }

    // 无论进度多远都保持“像发光”，不借透明度制造硬边。
    private fun softGreenAlpha(distanceFromEdge: Float, glow: Int): Int {
        // Worked values with GREEN_GLOW_MAX_ALPHA 102: t = 0 gives 102 and t = 0.22 gives 97; just
        // past 0.22 the curve drops to about 83; t = 0.61 (q = 0.5) gives 16; t = 1 gives 0.
        if (glow <= 0 || distanceFromEdge < 0f || distanceFromEdge > glow.toFloat()) return 0
        val t = (distanceFromEdge / glow.toFloat()).coerceIn(0f, 1f)
        val emission = when {
            t <= 0.22f -> 1f - t * 0.18f
            else -> {
                val q = 1f - ((t - 0.22f) / 0.78f).coerceIn(0f, 1f)
                (0.6f + 0.4f * q) * (0.82f * q * q)
            }
        }
        return (emission * GREEN_GLOW_MAX_ALPHA).toInt().coerceIn(0, GREEN_GLOW_MAX_ALPHA)
    }

    /** 更强的渐变暗影“托住”底面，但仍只往下投一点。 */
    private fun stickerLiftAlpha(
        dist: IntArray,
        outW: Int,
        outH: Int,
        index: Int,
        distance: Float,
        coreMaxDist: Float,
        reach: Int,
    ): Int {
        if (reach <= 0 || distance <= coreMaxDist) return 0
        if (distance > coreMaxDist + reach.toFloat()) return 0
        val x = index % outW
        val y = index / outW
        val sx = x - LIFT_OFFSET_X
        val sy = y - LIFT_OFFSET_Y
        // The distance field is sampled 3 px left and 12 px up. Only pixels whose shifted point
        // lies inside the stroke get lift, so the shadow sits below the sticker.
        if (sx !in 0 until outW || sy !in 0 until outH) return 0
        val shifted = dist[sy * outW + sx]
        if (shifted < 0) return 0
        val shiftedStrokeD = shifted / 2f
        if (shiftedStrokeD > coreMaxDist) return 0
        // Example: a pixel halfway through reach gives t = 0.5, and 0.25 * 88 = 22.
        val t = (1f - ((distance - coreMaxDist) / reach.toFloat()).coerceIn(0f, 1f))
        val curved = t * t
        return (LIFT_MAX_ALPHA * curved).toInt()
    }

    /**
     * Alphas of 4 or less are treated as absent. When only one layer remains, it is returned with
     * its own colour.
     */
    private fun composeGlowAndLift(glowAlpha: Int, glowRgb: Int, liftAlpha: Int): Int {
        if (glowAlpha <= 4 && liftAlpha <= 4) return 0
        if (liftAlpha <= 4) return (glowAlpha shl 24) or glowRgb
        if (glowAlpha <= 4) return (liftAlpha shl 24) or LIFT_RGB
        // 两层重叠尽量保持像一个底部影子：绿色饱和轻压暗。
        val blend = (liftAlpha / 255f).coerceIn(0f, 0.75f)
        val gr = (glowRgb shr 16) and 0xFF
        val gg = (glowRgb shr 8) and 0xFF
        val gb = glowRgb and 0xFF
        val lr = (gr + (0x24 - gr) * blend).toInt().coerceIn(0, 255)
        val lg = (gg + (0x1F - gg) * blend).toInt().coerceIn(0, 255)
        val lb = (gb + (0x18 - gb) * blend).toInt().coerceIn(0, 255)
        val a = maxOf(glowAlpha, liftAlpha)
        return (a shl 24) or (lr shl 16) or (lg shl 8) or lb
    }

    /** 不透明上层覆盖下层；微 alpha 用线性插值保持边缘软。 */
    private fun overOpaqueRgb(under: Int, overRgbOpaque: Int, overAlpha: Int): Int {
        val a = overAlpha.coerceIn(0, 255)
        // Alpha of 250 or more is treated as fully opaque and the under pixel is discarded.
        if (a >= 250) return Color.BLACK or (overRgbOpaque and 0x00FFFFFF)
        val ua = Color.alpha(under)
        val r = Color.red(overRgbOpaque)
        val g = Color.green(overRgbOpaque)
        val b = Color.blue(overRgbOpaque)
        if (ua <= 0) return (a shl 24) or (r shl 16) or (g shl 8) or b
        val t = a / 255f
        val nr = (r * t + Color.red(under) * (1f - t)).toInt().coerceIn(0, 255)
        val ng = (g * t + Color.green(under) * (1f - t)).toInt().coerceIn(0, 255)
        val nb = (b * t + Color.blue(under) * (1f - t)).toInt().coerceIn(0, 255)
        // Example: overlay alpha 128 on an under alpha of 102 gives t ≈ 0.502 and a result alpha
        // of 128 + 102 * 0.498 ≈ 178.
        val na = (a + ua * (1f - t)).toInt().coerceIn(0, 255)
        return (na shl 24) or (nr shl 16) or (ng shl 8) or nb
    }

    private fun downscaleForSticker(bitmap: Bitmap, maxSize: Int = MAX_STICKER_SIZE): Bitmap {
        val maxDim = maxOf(bitmap.width, bitmap.height)
        if (maxDim <= maxSize) return bitmap
        // Aspect is kept: 1440x960 with max 720 scales by 0.5 to 720x480. Each side is at least 1
        // px.
        val scale = maxSize.toFloat() / maxDim
        val width = (bitmap.width * scale).roundToInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /**
     * 8 邻 chamfer 距离：值为 2*像素；未到达（超出 limit）的保持 -1。
     * 直线 2、对角 3。
     */
    private fun chamferDistance(shape: BooleanArray, w: Int, h: Int, limit: Int): IntArray {
        val inf = -1
        // Only shape pixels touching a non-shape neighbour or the canvas edge seed the search.
        // Interior shape pixels are set to 0 but never expanded, which saves queue work.
        val dist = IntArray(shape.size) { inf }
        var qHead = 0
        var qTail = 0
        var qSize = 0
        // Circular buffer, initially sized w*8 (at least 4096, but not more than the pixel count);
        // enqueue doubles it and unrolls the ring when it is full.
        var queue = IntArray((w * 8).coerceAtLeast(4096).coerceAtMost(shape.size))

        fun enqueue(value: Int) {
            if (qSize == queue.size) {
                val grown = IntArray(queue.size * 2)
                for (k in 0 until qSize) grown[k] = queue[(qHead + k) % queue.size]
                queue = grown
                qHead = 0
                qTail = qSize
            }
            queue[qTail] = value
            qTail = (qTail + 1) % queue.size
            qSize++
        }

        fun dequeue(): Int {
            val v = queue[qHead]
            qHead = (qHead + 1) % queue.size
            qSize--
            return v
        }

        for (i in shape.indices) {
            if (!shape[i]) continue
            dist[i] = 0
            val x = i % w
            val y = i / w
            val onBoundary =
                x == 0 || !shape[i - 1] ||
                    x == w - 1 || !shape[i + 1] ||
                    y == 0 || !shape[i - w] ||
                    y == h - 1 || !shape[i + w]
            if (onBoundary) enqueue(i)
        }
        val dx = intArrayOf(-1, 1, 0, 0, -1, -1, 1, 1)
        val dy = intArrayOf(0, 0, -1, 1, -1, 1, -1, 1)
        val step = intArrayOf(2, 2, 2, 2, 3, 3, 3, 3)
        while (qSize > 0) {
            val cur = dequeue()
            val d = dist[cur]
            if (d >= limit) continue
            val x = cur % w
            val y = cur / w
            for (k in 0 until 8) {
                val nx = x + dx[k]
                val ny = y + dy[k]
                if (nx !in 0 until w || ny !in 0 until h) continue
                val ni = ny * w + nx
                val nd = d + step[k]
                if (nd > limit) continue
                // A pixel is queued again whenever a shorter path reaches it, because diagonal
                // steps cost 3 and straight steps 2. This way the final values are the smallest
                // sums within limit.
                if (dist[ni] == inf || nd < dist[ni]) {
                    dist[ni] = nd
                    enqueue(ni)
                }
            }
        }
        return dist
    }

    /** 从边界洪水算“外侧空气”；被主体包住的透明洞不算外侧。 */
    private fun exteriorBackground(shape: BooleanArray, w: Int, h: Int): BooleanArray {
        val outside = BooleanArray(shape.size)
        // Each pixel is marked before it is queued, so it enters at most once and a queue the size
        // of the image cannot overflow.
        val queue = IntArray(shape.size)
        var qHead = 0
        var qTail = 0

        fun visit(i: Int) {
            // Flood moves in four directions only, so air that touches the outside only diagonally
            // through the shape counts as enclosed.
            if (shape[i] || outside[i]) return
            outside[i] = true
            queue[qTail++] = i
        }

        for (x in 0 until w) {
            visit(x)
            visit((h - 1) * w + x)
        }
        for (y in 1 until h - 1) {
            visit(y * w)
            visit(y * w + w - 1)
        }

        while (qHead < qTail) {
            val cur = queue[qHead++]
            val x = cur % w
            val y = cur / w
            if (x > 0) visit(cur - 1)
            if (x < w - 1) visit(cur + 1)
            if (y > 0) visit(cur - w)
            if (y < h - 1) visit(cur + w)
        }
        return outside
    }

    /**
     * Labels eight-connected regions by breadth-first search. Because the queue restarts for each
     * component, qTail equals that component's size.
     */
    private fun foodComponentsMask(mask: BooleanArray, w: Int, h: Int): BooleanArray? {
        val labels = IntArray(mask.size)
        val queue = IntArray(mask.size)
        var bestLabel = 0
        var bestSize = 0
        var current = 0
        var qHead = 0
        var qTail = 0

        fun tryEnqueue(x: Int, y: Int) {
            if (x !in 0 until w || y !in 0 until h) return
            val index = y * w + x
            if (labels[index] != 0 || !mask[index]) return
            labels[index] = current
            queue[qTail++] = index
        }

        for (start in mask.indices) {
            if (!mask[start] || labels[start] != 0) continue
            current += 1
            qHead = 0
            qTail = 0
            queue[qTail++] = start
            labels[start] = current
            while (qHead < qTail) {
                val index = queue[qHead++]
                val x = index % w
                val y = index / w
                tryEnqueue(x - 1, y)
                tryEnqueue(x + 1, y)
                tryEnqueue(x, y - 1)
                tryEnqueue(x, y + 1)
                tryEnqueue(x - 1, y - 1)
                tryEnqueue(x + 1, y - 1)
                tryEnqueue(x - 1, y + 1)
                tryEnqueue(x + 1, y + 1)
            }
            // Strict comparison keeps the earliest-found component on a tie in size. An all-false
            // mask leaves bestLabel 0 and returns null.
            if (qTail > bestSize) {
                bestSize = qTail
                bestLabel = current
            }
        }
        if (bestLabel == 0) return null
        return BooleanArray(mask.size) { labels[it] == bestLabel }
    }

    private fun sourceOver(under: Int, source: Int): Int {
        val sa = Color.alpha(source) / 255f
        // Standard source-over on straight (non-premultiplied) colours. Example: source alpha 128
        // over an opaque pixel gives da ≈ 0.498 and a total alpha of 1.0, so the colours mix
        // roughly evenly.
        val da = Color.alpha(under) / 255f * (1f - sa)
        val out = sa + da
        // Both inputs transparent gives zero total alpha; returning early avoids dividing by zero
        // in channel().
        if (out <= 0f) return Color.TRANSPARENT
        fun channel(s: Int, d: Int) = ((s * sa + d * da) / out).roundToInt().coerceIn(0, 255)
        return Color.argb(
            (out * 255).roundToInt().coerceIn(0, 255),
            channel(Color.red(source), Color.red(under)),
            channel(Color.green(source), Color.green(under)),
            channel(Color.blue(source), Color.blue(under)),
        )
    }

    private fun readRotation(path: String): Int = runCatching {
        // Each call reopens the file to read EXIF, separately from the pixel decode.
        when (ExifInterface(path).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL,
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }.getOrDefault(0)
}
