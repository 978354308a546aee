/*
 * Builds the decorative outline drawn around a sticker bitmap. buildContour traces the opaque
 * pixels into a path in intrinsic coordinates, and build maps that path through the view matrix
 * and widens it by a style-dependent offset. rebuildOutlineLoops then splits the widened path into
 * measured loops, and the outline is either stroked with the style's path effect or, for FREEHAND,
 * drawn as a thin line carrying hearts. The builder keeps its paths, paints and lists as fields
 * and does not clear motifPaths, so each instance is meant for one build call.
 */
package com.thin.app.diet

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.PathEffect
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Region
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast

/**
 * unit is the length that every stroke width, dash, offset and motif size is scaled by.
 */
internal class OutlineGeometryBuilder(
    private val original: Bitmap,
    private val intrinsicWidth: Int,
    private val intrinsicHeight: Int,
    private val matrix: Matrix,
    private val style: FoodEditSelectionView.BorderStyle,
    private val unit: Float
) {
    /**
     * Outline of the opaque pixels in intrinsic bitmap coordinates, filled by buildContour.
     */
    private val contour = Path()
    /**
     * Outline in view coordinates after the matrix, possibly widened; every later step reads this
     * path.
     */
    private val visibleContour = Path()
    private val contourMatrix = Matrix()
    private val contourBand = Path()
    private val expandedContour = Path()
    private val styledContour = Path()
    private val motifPaths = mutableListOf<Path>()
    private val outlineLoops = mutableListOf<OutlineLoop>()
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG)
    private val offsetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * Caches one PathEffect per style on this instance; null means a plain stroke.
     */
    private val effects = mutableMapOf<FoodEditSelectionView.BorderStyle, PathEffect?>()

    fun build(): OutlineGeometry {
        buildContour()
        stroke.color = Color.WHITE
        stroke.style = Paint.Style.STROKE
        stroke.strokeWidth = unit * 2.0f
        stroke.strokeJoin = Paint.Join.ROUND
        stroke.strokeCap = Paint.Cap.ROUND
        if (style == FoodEditSelectionView.BorderStyle.STAR) stroke.style = Paint.Style.FILL
        // DOT uses a near-zero dash with the round cap, which turns each dash into a round dot
        // spaced 5 units apart.
        stroke.pathEffect = effects.getOrPut(style) {
            when (style) {
                FoodEditSelectionView.BorderStyle.SOLID -> null
                FoodEditSelectionView.BorderStyle.DASHED -> DashPathEffect(floatArrayOf(unit * 6.0f, unit * 4.0f), 0f)
                FoodEditSelectionView.BorderStyle.DOT -> DashPathEffect(floatArrayOf(unit * 0.1f, unit * 5.0f), 0f)
                FoodEditSelectionView.BorderStyle.SEGMENT -> DashPathEffect(floatArrayOf(unit * 12.0f, unit * 6.0f), 0f)
                FoodEditSelectionView.BorderStyle.FREEHAND -> null
                FoodEditSelectionView.BorderStyle.STAR -> {
                    val star = Path()
                    // Ten vertices 36° apart, starting straight up with y pointing down, alternate
                    // between outer radius 3 and inner radius 1.3 units to form a five-pointed
                    // star.
                    repeat(10) { index ->
                        val angle = Math.PI * index / 5.0 - Math.PI / 2.0
                        val radius = (if (index % 2 == 0) 3.0f else 1.3f) * unit
                        val x = cos(angle).toFloat() * radius
                        val y = sin(angle).toFloat() * radius
                        if (index == 0) star.moveTo(x, y) else star.lineTo(x, y)
                    }
                    star.close()
                    stroke.style = Paint.Style.FILL
                    // Stamps the star every 10 units, and ROTATE turns each stamp to follow the
                    // path.
                    PathDashPathEffect(star, unit * 10.0f, 0f, PathDashPathEffect.Style.ROTATE)
                }
            }
        }
        contour.transform(matrix, visibleContour)
        // For example, FREEHAND gives (4 + 3) × unit = 7 units, STAR gives 6 units and every other
        // style gives 4 units.
        val offset = (when (style) {
            FoodEditSelectionView.BorderStyle.FREEHAND -> 4.0f
            FoodEditSelectionView.BorderStyle.STAR -> 3.0f
            else -> 1.0f
        } + 3.0f) * unit
        // The stroke reaches half its width on each side, so doubling the width pushes the band
        // out by exactly offset.
        offsetPaint.strokeWidth = offset * 2.0f
        val originalContourBounds = RectF()
        visibleContour.computeBounds(originalContourBounds, true)
        offsetPaint.getFillPath(visibleContour, contourBand)
        val expanded = expandedContour.op(visibleContour, contourBand, Path.Op.UNION)
        val expandedBounds = RectF()
        expandedContour.computeBounds(expandedBounds, true)
        // The union is kept only if op succeeded, the result is non-empty and its bounds cover the
        // original bounds within 1 px.
        val expandedIsContinuous = expanded &&
            !expandedContour.isEmpty &&
            expandedBounds.left <= originalContourBounds.left + 1f &&
            expandedBounds.top <= originalContourBounds.top + 1f &&
            expandedBounds.right >= originalContourBounds.right - 1f &&
            expandedBounds.bottom >= originalContourBounds.bottom - 1f
        if (expandedIsContinuous) {
            visibleContour.set(expandedContour)
        } else if (style == FoodEditSelectionView.BorderStyle.FREEHAND &&
            originalContourBounds.width() > 0f &&
            originalContourBounds.height() > 0f
        ) {
            val scaleMatrix = Matrix()
            // For example, a 100 px wide contour with a 7 px offset scales by 114 / 100 = 1.14
            // about its centre, which adds 7 px on each side.
            scaleMatrix.setScale(
                (originalContourBounds.width() + offset * 2.0f) / originalContourBounds.width(),
                (originalContourBounds.height() + offset * 2.0f) / originalContourBounds.height(),
                originalContourBounds.centerX(),
                originalContourBounds.centerY()
            )
            visibleContour.transform(scaleMatrix)
        }
        rebuildOutlineLoops()
        // The stroke's path effect is applied inside getFillPath, so styledContour already holds
        // the dashes, dots or stars as filled geometry.
        if (style == FoodEditSelectionView.BorderStyle.FREEHAND) buildConnectedHearts(unit) else stroke.getFillPath(visibleContour, styledContour)
        // The styled outline comes first, followed by any heart paths.
        return OutlineGeometry(listOf(styledContour) + motifPaths, outlineLoops)
    }

    private fun buildConnectedHearts(unit: Float) {
        // A thin 1.3-unit line connects the hearts; FREEHAND has no path effect, so this line is
        // continuous.
        stroke.strokeWidth = 1.3f * unit
        stroke.getFillPath(visibleContour, styledContour)

        // A heart about 7 by 7 motif units with its tip at (0, 3), centred on the origin so that
        // rotation happens about its middle.
        val motif = Path().apply {
            moveTo(0f, 3f)
            cubicTo(-0.9f, 2.1f, -3.5f, 0.4f, -3.5f, -1.2f)
            cubicTo(-3.5f, -3.3f, -1.0f, -3.9f, 0f, -2f)
            cubicTo(1.0f, -3.9f, 3.5f, -3.3f, 3.5f, -1.2f)
            cubicTo(3.5f, 0.4f, 0.9f, 2.1f, 0f, 3f)
            close()
        }
        val motifScaleMatrix = Matrix().apply { setScale(unit, unit) }
        motif.transform(motifScaleMatrix)

        val position = FloatArray(2)
        val previous = FloatArray(2)
        val next = FloatArray(2)
        val placement = Matrix()
        val transformed = Path()
        // Wraps any distance into [0, length); for example, length 100 and distance −10 gives (−10
        // + 100) % 100 = 90.
        fun wrapLength(length: Float, distance: Float) = ((distance % length) + length) % length
        fun addMotif(segment: OutlineLoop, distance: Float, angleDegrees: Float) {
            segment.measure.getPosTan(distance, position, null)
            placement.setRotate(angleDegrees)
            placement.postTranslate(position[0], position[1])
            transformed.rewind()
            motif.transform(placement, transformed)
            // transformed is rewound for every heart, so a copy is stored.
            motifPaths.add(Path(transformed))
        }

        outlineLoops.forEach { segment ->
            val measure = segment.measure
            val length = measure.length
            // Loops shorter than 10 units get no hearts.
            if (length < unit * 10f) return@forEach
            val desiredSpacing = 20f * unit
            // For example, a length of 125 with unit 1 gives round(6.25) = 6 hearts spaced about
            // 20.83 apart; at least one heart is always placed.
            val count = (length / desiredSpacing).roundToInt().coerceAtLeast(1)
            val spacing = length / count
            val travelDirection = if (segment.reverse) -1f else 1f

            // Each heart is rotated along the outline's direction of travel,
            // estimated from two probe points on either side of it.
            val probeStep = min(unit * 4f, spacing / 4f)
            repeat(count) { index ->
                val distance = wrapLength(
                    length,
                    segment.start + travelDirection * (index + 0.5f) * spacing
                )
                // Flipping the probe together with the travel direction makes the chord, and so
                // the heart's rotation, point the way the loop is walked.
                val probe = travelDirection * probeStep
                measure.getPosTan(wrapLength(length, distance - probe), previous, null)
                measure.getPosTan(wrapLength(length, distance + probe), next, null)
                val angle = Math.toDegrees(
                    atan2((next[1] - previous[1]).toDouble(), (next[0] - previous[0]).toDouble())
                ).toFloat()
                addMotif(segment, distance, angle)
            }
        }
    }

    private fun rebuildOutlineLoops() {
        outlineLoops.clear()
        // forceClosed is false, so each contour's own closed flag is reported through isClosed.
        val measure = PathMeasure(visibleContour, false)
        val position = FloatArray(2)
        do {
            val length = measure.length
            // In a do-while, continue jumps to the nextContour condition, so zero-length contours
            // are skipped without ending the loop.
            if (length <= 0f) continue
            val segment = Path()
            // startWithMoveTo is true, so each copied segment begins as a fresh contour.
            measure.getSegment(0f, length, segment, true)
            if (measure.isClosed) segment.close()

            val loop = PathMeasure(segment, false)
            val bounds = RectF()
            segment.computeBounds(bounds, true)
            var start = 0f
            var bestStartDistance = Float.MAX_VALUE
            var previousX = 0f
            var previousY = 0f
            var signedArea = 0f
            // Takes 129 samples at 128 equal steps, so the last sample falls on the end point and
            // closes the polygon used for the area sum.
            repeat(129) { index ->
                val distance = loop.length * index / 128f
                loop.getPosTan(distance, position, null)
                val dx = position[0] - bounds.left
                // bounds.bottom is the largest y, so this measures distance to the bottom-left
                // corner; the nearest sample becomes the loop's start.
                val dy = position[1] - bounds.bottom
                val bottomLeftDistance = dx * dx + dy * dy
                if (bottomLeftDistance < bestStartDistance) {
                    bestStartDistance = bottomLeftDistance
                    start = distance
                }
                if (index > 0) {
                    // A shoelace term. The sum is twice the area, but only its sign is used.
                    signedArea += previousX * position[1] - position[0] * previousY
                }
                previousX = position[0]
                previousY = position[1]
            }
            // With the y axis pointing down, a positive signed area means the
            // loop runs clockwise on screen; such loops are walked backward.
            outlineLoops.add(OutlineLoop(loop, start, signedArea > 0f))
        } while (measure.nextContour())
    }

    private fun buildContour() {
        // Without at least one opaque pixel the contour stays empty, and every later path step
        // then works on an empty path. A fully opaque bitmap is outlined along its edges.
        contour.reset()

        // Contour extraction only needs alpha boundaries, so it runs on a copy
        // no larger than 384 px on its longest side.
        val scale = min(
            1f,
            384f / max(original.width, original.height)
        )
        // For example, a 1536 × 768 source scales by 0.25 to 384 × 192; coerceAtLeast keeps each
        // side at 1 pixel or more.
        val extractionBitmap = Bitmap.createScaledBitmap(
            original,
            (original.width * scale).toInt().coerceAtLeast(1),
            (original.height * scale).toInt().coerceAtLeast(1),
            true
        )
        val pixels = IntArray(extractionBitmap.width * extractionBitmap.height)
        extractionBitmap.getPixels(pixels, 0, extractionBitmap.width, 0, 0, extractionBitmap.width, extractionBitmap.height)
        // The region is only built when the bitmap has at least one opaque pixel.
        var opaqueIndex = -1
        for (index in pixels.indices) if (Color.alpha(pixels[index]) >= 120) {
            opaqueIndex = index
            break
        }
        if (opaqueIndex >= 0) {
            val region = Region()
            for (y in 0 until extractionBitmap.height) {
                var x = 0
                while (x < extractionBitmap.width) {
                    // Each row is scanned as runs: transparent pixels (alpha below 120) are
                    // skipped, and each opaque run is added to the region as a one-pixel-high
                    // rectangle.
                    while (x < extractionBitmap.width && Color.alpha(pixels[y * extractionBitmap.width + x]) < 120) x++
                    val start = x
                    while (x < extractionBitmap.width && Color.alpha(pixels[y * extractionBitmap.width + x]) >= 120) x++
                    if (x > start) region.op(start, y, x, y + 1, Region.Op.UNION)
                }
            }
            // The boundary comes out in extraction-bitmap pixels, so contourMatrix scales it back
            // up to the intrinsic size.
            region.getBoundaryPath(contour)
            contourMatrix.setScale(
                intrinsicWidth.toFloat() / extractionBitmap.width,
                intrinsicHeight.toFloat() / extractionBitmap.height
            )
            contour.transform(contourMatrix)
        }
        // createScaledBitmap can hand back the source itself when no resize is needed; this
        // identity check keeps the original from being recycled.
        if (extractionBitmap !== original) extractionBitmap.recycle()
    }

}
