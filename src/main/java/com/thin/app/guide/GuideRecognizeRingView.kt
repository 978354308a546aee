/*
 * Draws a green light band clipped to the opaque area of a mask bitmap, plus a white comet that
 * runs around the outline of that area. Calling setMaskBitmap, or a size change, starts a rebuild
 * on a background thread. The rebuild scales the mask center-inside to the view size, hardens its
 * alpha and traces a slightly padded outer contour. post hands the results back to the main
 * thread, and a generation counter drops stale ones. onDraw paints only once both the scaled mask
 * and the contour exist. startScanning drives animatedValue from 0 to 1, which positions both the
 * band and the comet head.
 */
package com.thin.app.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.graphics.ColorUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GuideRecognizeRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Pixels with alpha at or below this count as empty, both when hardening the scaled mask
         * and when building the solid mask for contour tracing.
         */
        private const val ALPHA_THRESHOLD = 180

        // 外轮廓膨胀比例控制在0.8%，上下限限制在2px-5px之间
        private const val OUTER_PAD_RATIO = 0.008f
        /**
         * Example: a 1000x600 view gives 600 * 0.008 = 4.8, which truncates to 4 and lies inside
         * 2..5, so the contour is padded by 4 pixels.
         */
        private const val OUTER_PAD_MIN_PX = 2
        private const val OUTER_PAD_MAX_PX = 5

        private const val TAIL_WIDTH_PX = 5f
        private const val HEAD_WIDTH_PX = 18f
        /**
         * The comet covers 12% of the contour length, split into 22 stroked segments.
         */
        private const val COMET_TAIL_LENGTH_FRACTION = 0.12f
        private const val COMET_SEGMENT_COUNT = 22
        private const val SCAN_DURATION_MS = 5000L
    }

    /**
     * A single thread runs rebuilds one at a time in submission order; the generation check then
     * decides which result is applied.
     */
    private var maskExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // 遮罩就绪回调
    private var maskReady: (() -> Unit)? = null

    // 流星拖尾画笔
    private val cometTailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    // 流星头部画笔
    private val cometHeadPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        setShadowLayer(12f, 0f, 0f, Color.WHITE)
    }

    // 光效画笔
    private val greenScanPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 光效裁剪Rect复用，避免onDraw中临时分配
    private val scanMaskBounds = RectF()

    // DST_IN遮罩画笔
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    // 遮罩与轮廓状态；maskGeneration 用于丢弃过期的异步结果
    private var maskBitmap: Bitmap? = null
    /**
     * scaledMaskBitmap belongs to this view and is recycled when replaced; the caller's maskBitmap
     * is only read, never recycled here.
     */
    private var scaledMaskBitmap: Bitmap? = null
    /**
     * Incremented when each rebuild starts and on detach; a background result is applied only if
     * its captured generation still matches.
     */
    private var maskGeneration = 0
    private var outerContourPath: Path? = null

    // 扫描动画相关变量
    private var animatedValue = 0f
    private var scanAnimator: ValueAnimator? = null
    private var scanFinished: (() -> Unit)? = null
    /**
     * Set on cancel so that onAnimationEnd, which follows a cancel, skips the completion callback.
     */
    private var scanCancelled = false

    /**
     * With a software layer, the per-frame saveLayer and the shadowed strokes are rasterized on
     * the CPU.
     */
    init {
        // 软件渲染层，支持离屏绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    // ========== 对外API方法 ==========
    fun setMaskBitmap(bitmap: Bitmap?, onReady: (() -> Unit)? = null) {
        // A new onReady replaces any pending one. With a null bitmap the rebuild returns early, so
        // the previous scaled mask and contour keep being drawn.
        maskBitmap = bitmap
        maskReady = onReady
        rebuildMaskAsync()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // The scaled mask and the contour are in view pixel coordinates, so every size change
        // needs a rebuild.
        rebuildMaskAsync()
    }

    // ========== 繁重工作在后台线程执行 ==========
    private fun rebuildMaskAsync() {
        val source = maskBitmap ?: return
        // Whichever of setMaskBitmap and the first layout comes last starts the work.
        if (width <= 0 || height <= 0) return

        // 在主线程读取View尺寸，工作线程使用安全的快照值，避免跨线程访问View
        val viewWidth = width
        val viewHeight = height
        // Captured before the task runs, so any later rebuild or a detach makes this task's result
        // stale.
        val generation = ++maskGeneration

        // 启动工作线程，执行耗时操作
        if (maskExecutor.isShutdown) maskExecutor = Executors.newSingleThreadExecutor()
        maskExecutor.execute {
            // 1. 计算图片绘制区域（centerInside）
            val drawRect = RectF().also {
                setCenterInside(it, source.width, source.height, viewWidth, viewHeight)
            }

            // 2. 绘制缩放后的遮罩Bitmap
            val scaledBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            // The bitmap is the full view size and transparent outside drawRect, so later code can
            // use its coordinates as canvas coordinates directly.
            Canvas(scaledBitmap).drawBitmap(source, null, drawRect, Paint(Paint.ANTI_ALIAS_FLAG))

            // 3. Alpha二值化
            hardenOpaqueMask(scaledBitmap, ALPHA_THRESHOLD)

            // 4. 生成外部轮廓Path
            val contourPath = createOuterContourPath(scaledBitmap)

            // 结果传回主线程，通过代数丢弃过期任务的结果
            post {
                // 代数不匹配或已脱离窗口时丢弃结果
                if (generation != maskGeneration || !isAttachedToWindow) {
                    // A stale bitmap is referenced nowhere else, so it is recycled right here.
                    scaledBitmap.recycle()
                    return@post
                }

                // 先回收旧Bitmap
                scaledMaskBitmap?.recycle()

                // 赋值结果，触发主线程重绘
                scaledMaskBitmap = scaledBitmap
                outerContourPath = contourPath
                invalidate()
                // The callback is cleared after firing, so it runs once per setMaskBitmap even
                // though later size changes rebuild again.
                maskReady?.invoke()
                maskReady = null
            }
        }
    }

    // ========== 核心渲染 ==========
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mask = scaledMaskBitmap ?: return
        val contourPath = outerContourPath ?: return

        // 绿光扫描
        drawGreenScan(canvas, mask)
        // 边缘光扫描（流星+拖尾）
        drawEdgeScanner(canvas, contourPath)
    }

    // ========== 绿光扫描（离屏 + PorterDuff.DST_IN 遮罩） ==========
    private fun drawGreenScan(canvas: Canvas, mask: Bitmap) {
        val extraX = width * 0.5f
        // The band centre travels from -0.5w to 1.5w, so the band fully enters and leaves the
        // view. For w = 400, extraX = 200, the centre moves from -200 to 600 and the band spans
        // ±100; at animatedValue 0.5 the centre is 200.
        val scanCenterX = -extraX + (width + extraX * 2f) * animatedValue
        val scanBandWidth = extraX / 2f
        val left = scanCenterX - scanBandWidth
        val right = scanCenterX + scanBandWidth

        // 绿色调渐变光带
        greenScanPaint.shader = LinearGradient(
            left, 0f, right, 0f,
            intArrayOf(
              Color.TRANSPARENT,
              ColorUtils.setAlphaComponent(Color.parseColor("#D9FFA8"), 45),
              ColorUtils.setAlphaComponent(Color.parseColor("#E9FFC8"), 120),
              ColorUtils.setAlphaComponent(Color.parseColor("#FAFFF2"), 225),
              ColorUtils.setAlphaComponent(Color.parseColor("#E9FFC8"), 120),
              ColorUtils.setAlphaComponent(Color.parseColor("#D9FFA8"), 45),
              Color.TRANSPARENT
            ),
            floatArrayOf(0f, 0.16f, 0.38f, 0.5f, 0.62f, 0.84f, 1f),
            Shader.TileMode.CLAMP
        )

        // 离屏渲染，用遮罩裁剪光带
        val layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawRect(left, 0f, right, height.toFloat(), greenScanPaint)
        scanMaskBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawBitmap(mask, null, scanMaskBounds, maskPaint)
        canvas.restoreToCount(layerId)

        // Clearing the shader keeps the paint from holding this frame's gradient.
        greenScanPaint.shader = null
    }

    // ========== 流星/拖尾 ==========
    private fun drawEdgeScanner(canvas: Canvas, contourPath: Path) {
      // forceClosed makes the measured length include the closing segment back to the start point.
      val measure = PathMeasure(contourPath, true)
      val pathLength = measure.length
      if (pathLength <= 0f) return

      // The head moves once around the contour per animation cycle, starting at the path's first
      // point.
      val headPosition = pathLength * animatedValue
      val cometLength = pathLength * COMET_TAIL_LENGTH_FRACTION
      val segmentLength = cometLength / COMET_SEGMENT_COUNT

        // 逐段绘制流星拖尾
        for (segmentIndex in 0 until COMET_SEGMENT_COUNT) {
            // Alpha rises with the cube of position. Segment 5 gives (6/22)^3 * 255 ≈ 5 and is
            // skipped; segment 6 gives (7/22)^3 * 255 ≈ 8 and is drawn. So the six oldest segments
            // never appear, and the last one is at alpha 255.
            val indexFraction = (segmentIndex + 1f) / COMET_SEGMENT_COUNT
            val energy = indexFraction * indexFraction * indexFraction
            val alpha = (energy * 255f).toInt().coerceIn(0, 255)
            if (alpha < 8) continue

            // start is negative when the head is near the path start; drawWrappedSegment wraps it.
            // Each segment reaches 12% past the next segment's start, so neighbours overlap.
            val start = headPosition - cometLength + segmentIndex * segmentLength
            val end = start + segmentLength * 1.12f

            // Width grows with the square of position: a fraction of 0.5 gives 5 + 13 * 0.25 =
            // 8.25 px, and the head segment reaches 18 px.
            cometTailPaint.strokeWidth = TAIL_WIDTH_PX + (HEAD_WIDTH_PX - TAIL_WIDTH_PX) * indexFraction * indexFraction
            cometTailPaint.alpha = alpha
            cometTailPaint.setShadowLayer(2f + indexFraction * 4f, 0f, 0f, Color.WHITE)

            drawWrappedSegment(canvas, measure, pathLength, start, end, cometTailPaint)
        }

        // 绘制流星头部点
        val headSample = FloatArray(2)
        // The clamp keeps the sample inside the path length when animatedValue is exactly 1.
        measure.getPosTan(headPosition.coerceAtMost(pathLength - 0.01f), headSample, null)
        canvas.drawCircle(headSample[0], headSample[1], 9f, cometHeadPaint)
    }

    // 绘制一段轮廓，跨越轮廓起点时分两段绘制
    private fun drawWrappedSegment(
        canvas: Canvas,
        measure: PathMeasure,
        totalLength: Float,
        startLength: Float,
        endLength: Float,
        paint: Paint
    ) {
        // Kotlin's % keeps the dividend's sign: with length 1000, -30 % 1000 = -30, and the next
        // line turns it into 970.
        var start = startLength % totalLength
        var end = endLength % totalLength
        if (start < 0f) start += totalLength
        if (end < 0f) end += totalLength

        // start > end means the segment crosses the path start. For example, 970..10 on length
        // 1000 is drawn as 970..1000 and then 0..10.
        if (start <= end) {
            val segment = Path()
            measure.getSegment(start, end, segment, true)
            canvas.drawPath(segment, paint)
        } else {
            val first = Path()
            measure.getSegment(start, totalLength, first, true)
            canvas.drawPath(first, paint)
            val second = Path()
            measure.getSegment(0f, end, second, true)
            canvas.drawPath(second, paint)
        }
    }

    // ========== 扫描动画 ==========
    fun startScanning(loop: Boolean = false, onFinished: (() -> Unit)? = null) {
        // stopScanning clears the previous callback before cancelling, so a replaced scan never
        // reports completion.
        stopScanning()
        scanFinished = onFinished
        scanCancelled = false
        animatedValue = 0f

        scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = SCAN_DURATION_MS
            // A looping animator never ends on its own, so onFinished only fires for a single pass
            // that runs to completion.
            repeatCount = if (loop) ValueAnimator.INFINITE else 0
            interpolator = LinearInterpolator()
            addUpdateListener {
                this@GuideRecognizeRingView.animatedValue = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    scanCancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Ignores end events from an animator that has already been replaced by a
                    // newer scan.
                    if (scanAnimator != animation) return
                    scanAnimator = null
                    if (!scanCancelled) {
                        scanFinished?.invoke()
                    }
                    scanFinished = null
                }
            })
            start()
        }
    }

    /**
     * No redraw is requested here, so the band and comet stay frozen at their last animatedValue.
     */
    fun stopScanning() {
        scanCancelled = true
        scanFinished = null
        scanAnimator?.cancel()
        scanAnimator = null
    }

    // 脱离窗口时停止动画并丢弃未完成的遮罩任务
    override fun onDetachedFromWindow() {
        stopScanning()
        // Any result already queued through post now fails the generation check; shutdownNow stops
        // the executor and drops its queued rebuilds.
        maskGeneration++
        maskExecutor.shutdownNow()
        super.onDetachedFromWindow()
    }

    // ========== 工具方法 ==========
    private fun setCenterInside(rect: RectF, sourceWidth: Int, sourceHeight: Int, targetWidth: Int, targetHeight: Int) {
        // Example: a 200x100 source in a 400x400 view gives scale min(2, 4) = 2, so the image is
        // 400x200 at left 0, top 100.
        val scale = minOf(targetWidth / sourceWidth.toFloat(), targetHeight / sourceHeight.toFloat())
        val scaleWidth = sourceWidth * scale
        val scaleHeight = sourceHeight * scale
        val left = (targetWidth - scaleWidth) / 2f
        val top = (targetHeight - scaleHeight) / 2f
        rect.set(left, top, left + scaleWidth, top + scaleHeight)
    }

    /**
     * Afterwards each pixel is either transparent or fully opaque with its RGB unchanged: alpha
     * 180 becomes transparent, and alpha 200 becomes 255.
     */
    private fun hardenOpaqueMask(bitmap: Bitmap, alphaThreshold: Int) {
        val pixelTotal = bitmap.width * bitmap.height
        val pixels = IntArray(pixelTotal)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            val alpha = alphaOf(pixels[i])
            pixels[i] = when {
                alpha <= alphaThreshold -> Color.TRANSPARENT
                alpha < 255 -> (0xFF000000.toInt() or (pixels[i] and 0xFFFFFF))
                else -> pixels[i]
            }
        }
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    private fun createOuterContourPath(mask: Bitmap): Path {
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)

        // Radius 0 marks only each pixel above ALPHA_THRESHOLD. The steps that follow keep the
        // largest 4-connected blob, fill its holes, pad it, keep the largest blob again, clear the
        // border and trace the outline.
        val raw = createDilatedSolidMask(pixels, width, height, 0)
        val solid = keepLargestConnectedBody(raw, width, height)
        val filled = fillInterior(solid, width, height)
        // An all-empty mask yields an empty Path; drawEdgeScanner then measures zero length and
        // draws nothing.
        if (!filled.any { it }) return Path()

        val baseRadius = (minOf(width, height) * OUTER_PAD_RATIO).toInt().coerceIn(OUTER_PAD_MIN_PX, OUTER_PAD_MAX_PX)
        val dilated = dilate(filled, width, height, baseRadius)
        val result = keepLargestConnectedBody(dilated, width, height)
        val mainBody = if (result.any { it }) result else filled

        // 修剪边缘+轮廓提取
        val trimmed = clearBorder(mainBody, width, height, 2)
        return traceBoundaryPath(trimmed, width, height)
    }

    private fun clearBorder(mask: BooleanArray, width: Int, height: Int, inset: Int): BooleanArray {
        if (inset <= 0) return mask
        val output = mask.copyOf()
        // The inset is capped at a quarter of the shorter side; a 6-pixel-wide mask allows only 6
        // / 4 = 1.
        val safeInset = inset.coerceAtMost(minOf(width, height) / 4)

        for (y in 0 until height) {
            for (i in 0 until safeInset) {
                output[y * width + i] = false
                output[y * width + (width - 1 - i)] = false
            }
        }
        for (x in 0 until width) {
            for (i in 0 until safeInset) {
                output[i * width + x] = false
                output[(height - 1 - i) * width + x] = false
            }
        }
        return output
    }

    private fun isSolid(width: Int, height: Int, mask: BooleanArray, x: Int, y: Int): Boolean {
        // Anything outside the bitmap counts as empty, so the tracer treats the edges as
        // background.
        return x in 0 until width && y in 0 until height && mask[y * width + x]
    }

    /**
     * Moore-neighbour tracing. The start is the first solid pixel in row-major order, so its west,
     * north-west, north and north-east neighbours are empty. The initial backtrack 0 marks west as
     * the side it was reached from.
     */
    private fun traceBoundaryPath(mask: BooleanArray, width: Int, height: Int): Path {
        var startX = -1
        var startY = -1

        for (y in 0 until height) {
            var x = 0
            while (x < width) {
                if (isSolid(width, height, mask, x, y)) {
                    startX = x
                    startY = y
                    break
                }
                x++
            }
            if (startX >= 0) break
        }

        if (startX < 0) return Path()

        var currentX = startX
        var currentY = startY
        var backtrack = 0 // 0: left(W), 1: up-left, 2: up(N), 3: up-right, 4: right(E), 5: down-right, 6: down(S), 7: down-left
        val path = Path()
        path.moveTo(startX + 0.5f, startY + 0.5f)

        val directionX = intArrayOf(-1, -1, 0, 1, 1, 1, 0, -1)
        val directionY = intArrayOf(0, -1, -1, -1, 0, 1, 1, 1)

        val maxSteps = width * height * 2
        var steps = 0
        do {
            var moved = false
            // The search starts one step clockwise past the direction back to the previous pixel.
            // The tables list W, NW, N, NE, E, SE, S, SW, which is clockwise with y pointing down.
            val clockwiseStart = (backtrack + 1) % 8

            for (attempt in 0 until 8) {
                val direction = (clockwiseStart + attempt) % 8
                val nextX = currentX + directionX[direction]
                val nextY = currentY + directionY[direction]
                if (!isSolid(width, height, mask, nextX, nextY)) continue

                // The backtrack is the reverse of the move: stepping east (4) sets it to 0, west.
                backtrack = (direction + 4) % 8
                currentX = nextX
                currentY = nextY
                path.lineTo(currentX + 0.5f, currentY + 0.5f)
                moved = true
                break
            }

            // A pixel with no solid neighbour, such as a single isolated pixel, cannot be traced,
            // so the row-extent outline is used instead.
            if (!moved) return createFallbackOuterPath(mask, width, height)
            steps++
        } while ((currentX != startX || currentY != startY || steps <= 2) && steps < maxSteps)

        // A walk that hit maxSteps without returning to the start falls back to the row-extent
        // outline.
        if (currentX != startX || currentY != startY || steps <= 2) return createFallbackOuterPath(mask, width, height)
        path.close()
        return path
    }

    /**
     * Builds a polygon from the leftmost pixel of each row, top to bottom, then the rightmost
     * pixels, bottom to top. Concavities in between are bridged, and fewer than two occupied rows
     * give an empty Path.
     */
    private fun createFallbackOuterPath(mask: BooleanArray, width: Int, height: Int): Path {
        val leftPoints = ArrayList<Pair<Int, Int>>()
        val rightPoints = ArrayList<Pair<Int, Int>>()

        for (y in 0 until height) {
            var first = -1
            var last = -1
            for (x in 0 until width) {
                if (mask[y * width + x]) {
                    if (first < 0) first = x
                    last = x
                }
            }
            if (first >= 0) {
                leftPoints += Pair(first, y)
                rightPoints += Pair(last, y)
            }
        }

        if (leftPoints.size < 2) return Path()

        val path = Path()
        path.moveTo(leftPoints.first().first + 0.5f, leftPoints.first().second + 0.5f)
        leftPoints.asSequence().drop(1).forEach {
            path.lineTo(it.first + 0.5f, it.second + 0.5f)
        }
        rightPoints.asReversed().forEach {
            path.lineTo(it.first + 0.5f, it.second + 0.5f)
        }
        path.close()
        return path
    }

    /**
     * Stamps a disc of the given radius around every solid pixel; radius 2 covers the 13 offsets
     * with dx² + dy² ≤ 4.
     */
    private fun dilate(mask: BooleanArray, width: Int, height: Int, radius: Int): BooleanArray {
        if (radius <= 0) return mask.copyOf()
        val output = mask.copyOf()
        val radiusSquared = radius * radius

        for (y in 0 until height) {
            for (x in 0 until width) {
                if (!mask[y * width + x]) continue
                var dy = -radius
                while (dy <= radius) {
                    var dx = -radius
                    while (dx <= radius) {
                        if (dx * dx + dy * dy <= radiusSquared) {
                            val nx = x + dx
                            val ny = y + dy
                            if (nx in 0 until width && ny in 0 until height) {
                                output[ny * width + nx] = true
                            }
                        }
                        dx++
                    }
                    dy++
                }
            }
        }
        return output
    }

    /**
     * Reads the already hardened pixels, so the threshold test here matches the one in
     * hardenOpaqueMask.
     */
    private fun createDilatedSolidMask(pixels: IntArray, width: Int, height: Int, radius: Int): BooleanArray {
        val output = BooleanArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (alphaOf(pixels[y * width + x]) <= ALPHA_THRESHOLD) continue
                for (dy in -radius..radius) {
                    for (dx in -radius..radius) {
                        val nx = x + dx
                        val ny = y + dy
                        if (nx in 0 until width && ny in 0 until height && dx * dx + dy * dy <= radius * radius) {
                            output[ny * width + nx] = true
                        }
                    }
                }
            }
        }
        return output
    }

    /**
     * Flood-fills non-solid pixels 4-connected from the bitmap border; empty pixels this fill
     * never reaches are enclosed holes.
     */
    private fun findOutsideBackground(mask: BooleanArray, width: Int, height: Int): BooleanArray {
        val total = width * height
        val outside = BooleanArray(total)
        val queue = IntArray(total)
        var queuedCount = 0

        // Pixels are marked when enqueued, so each enters the queue at most once and a queue of
        // total entries always suffices.
        fun enqueue(index: Int) {
            if (!mask[index] && !outside[index]) {
                outside[index] = true
                queue[queuedCount++] = index
            }
        }

        for (x in 0 until width) {
            enqueue(x)
            enqueue((height - 1) * width + x)
        }
        for (y in 0 until height) {
            enqueue(y * width)
            enqueue(y * width + width - 1)
        }

        var head = 0
        while (head < queuedCount) {
            val index = queue[head++]
            val x = index % width
            val y = index / width

            if (x > 0) enqueue(index - 1)
            if (x < width - 1) enqueue(index + 1)
            if (y > 0) enqueue(index - width)
            if (y < height - 1) enqueue(index + width)
        }

        return outside
    }

    /**
     * The first pass floods every 4-connected component, using tail as its pixel count and
     * remembering the seed of the largest. Ties keep the earliest seed in row-major order because
     * of the strict comparison. The second pass floods again from that seed into a fresh array. An
     * empty mask returns all false.
     */
    private fun keepLargestConnectedBody(mask: BooleanArray, width: Int, height: Int): BooleanArray {
        val visited = BooleanArray(mask.size)
        val queue = IntArray(mask.size)
        var bestSize = 0
        var bestStart = -1

        for (i in mask.indices) {
            if (!mask[i] || visited[i]) continue

            var head = 0
            var tail = 0
            queue[tail++] = i
            visited[i] = true

            while (head < tail) {
                val index = queue[head++]
                val x = index % width
                val y = index / width

                fun enqueue(neighbor: Int) {
                    if (!visited[neighbor] && mask[neighbor]) {
                        visited[neighbor] = true
                        queue[tail++] = neighbor
                    }
                }

                if (x > 0) enqueue(index - 1)
                if (x < width - 1) enqueue(index + 1)
                if (y > 0) enqueue(index - width)
                if (y < height - 1) enqueue(index + width)
            }

            if (tail > bestSize) {
                bestSize = tail
                bestStart = i
            }
        }

        val output = BooleanArray(mask.size)
        if (bestStart < 0) return output

        var head = 0
        var tail = 0
        queue[tail++] = bestStart
        output[bestStart] = true

        while (head < tail) {
            val index = queue[head++]
            val x = index % width
            val y = index / width

            fun markIfLargest(neighbor: Int) {
                if (!output[neighbor] && mask[neighbor] && visited[neighbor]) {
                    output[neighbor] = true
                    queue[tail++] = neighbor
                }
            }

            if (x > 0) markIfLargest(index - 1)
            if (x < width - 1) markIfLargest(index + 1)
            if (y > 0) markIfLargest(index - width)
            if (y < height - 1) markIfLargest(index + width)
        }

        return output
    }

    /**
     * Every pixel not reachable from the border through background is kept, which fills holes
     * inside the shape.
     */
    private fun fillInterior(mask: BooleanArray, width: Int, height: Int): BooleanArray {
        val outside = findOutsideBackground(mask, width, height)
        return BooleanArray(mask.size) { i -> !outside[i] }
    }

    private fun alphaOf(argb: Int): Int {
        // Shifting right by 24 and masking with 0xFF yields the top byte as 0..255, including for
        // negative ARGB ints.
        return argb ushr 24 and 0xFF
    }

}
