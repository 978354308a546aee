/*
 * Draws a dashed rounded guide frame and a pose skeleton over a view. update takes points in the
 * same coordinates as the crop rectangle, keeps those inside it and feeds them to
 * PoseDisplaySmoother. onDraw takes a smoothed snapshot, adds shoulder and hip centre points,
 * draws bones and joints with opacity from confidence, and keeps scheduling frames while any point
 * remains so the fade-out plays without new updates.
 */
package com.thin.app.takeaway

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

class PoseSkeletonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(185, 212, 119); strokeWidth = 3f * density; strokeCap = Paint.Cap.ROUND }
    private val jointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(133, 155, 95) }
    private val jointBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 1f * density }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(185, 212, 119)
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
        pathEffect = DashPathEffect(floatArrayOf(7f * density, 5f * density), 0f)
    }
    private val smoother = PoseDisplaySmoother()
    private var crop = RectF(0f, 0f, 1f, 1f)
    private var mirror = false

    internal fun update(points: Map<Int, BodyPoint>, crop: RectF, mirror: Boolean) {
        // Smoothed positions from an earlier crop or mirror setting would be blended with new
        // ones, so the history is dropped whenever either changes.
        if (this.crop != crop || this.mirror != mirror) smoother.clear()
        // The rectangle is copied because RectF is mutable and the caller may change it later.
        this.crop = RectF(crop); this.mirror = mirror
        // Points outside the crop are dropped here, so their earlier smoothed entries simply age
        // out after the hold time.
        smoother.update(points.filterValues { crop.contains(it.x, it.y) }, SystemClock.elapsedRealtime())
        invalidate()
    }
    fun clear() { smoother.clear(); invalidate() }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = RectF(width * .13f, height * .205f, width * .86f, height * .825f)
        canvas.drawRoundRect(frame, 38f * density, 38f * density, framePaint)
        // A zero or negative crop size would divide by zero when computing the scale.
        if (crop.width() <= 0f || crop.height() <= 0f) return
        // Taking the larger ratio fills the view and trims the overflowing axis: a 1000x2000 view
        // with a 1x1 crop gives scale 2000 and a horizontal offset of -500, cutting 500 px from
        // each side.
        val scale = maxOf(width / crop.width(), height / crop.height())
        // Maps a point from crop coordinates to view coordinates, centered and optionally mirrored.
        fun p(point: BodyPoint): PointF {
            val x = (point.x - crop.left) * scale + (width - crop.width() * scale) / 2f
            val y = (point.y - crop.top) * scale + (height - crop.height() * scale) / 2f
            // Mirroring flips x around the view width after centring, so the crop stays centred.
            return PointF(if (mirror) width - x else x, y)
        }
        val displayPoints = smoother.snapshot(SystemClock.elapsedRealtime()).toMutableMap()
        // A centre point is added only when both ends are present and takes the lower of their two
        // confidences.
        fun midpoint(a: Int, b: Int, id: Int) {
            val first = displayPoints[a] ?: return
            val second = displayPoints[b] ?: return
            displayPoints[id] = BodyPoint((first.x + second.x) / 2f, (first.y + second.y) / 2f, minOf(first.confidence, second.confidence))
        }
        // Ids 33 and 34 are SHOULDER_CENTER and HIP_CENTER, which CONNECTIONS uses, so they must
        // exist before the bones are drawn.
        midpoint(11, 12, SHOULDER_CENTER); midpoint(23, 24, HIP_CENTER)
        CONNECTIONS.forEach { (a, b) ->
            val first = displayPoints[a] ?: return@forEach; val second = displayPoints[b] ?: return@forEach
            val start = p(first); val end = p(second)
            // Each bone fades with its weaker end.
            linePaint.alpha = (255 * minOf(first.confidence, second.confidence)).toInt()
            canvas.drawLine(start.x, start.y, end.x, end.y, linePaint)
        }
        // Only these ids get joint dots; other ids in the snapshot are not drawn as dots.
        displayPoints.filterKeys { it == 0 || it == SHOULDER_CENTER || it == HIP_CENTER || it in 11..16 || it in 23..28 }.values.forEach { point ->
            jointPaint.alpha = (255 * point.confidence).toInt(); jointBorderPaint.alpha = jointPaint.alpha
            // The filled dot and its white outline share one radius, so the border sits on the
            // dot's edge.
            p(point).let { canvas.drawCircle(it.x, it.y, 3.5f * density, jointPaint); canvas.drawCircle(it.x, it.y, 3.5f * density, jointBorderPaint) }
        }
        // Redrawing stops once every point has passed the hold time and the snapshot is empty.
        if (displayPoints.isNotEmpty()) postInvalidateOnAnimation()
    }

    companion object {
        private const val HIP_CENTER = 34; private const val SHOULDER_CENTER = 33
        private val CONNECTIONS = listOf(11 to 12, 11 to 13, 13 to 15, 12 to 14, 14 to 16, 0 to SHOULDER_CENTER, SHOULDER_CENTER to HIP_CENTER, 23 to 24, 23 to 25, 25 to 27, 24 to 26, 26 to 28)
    }
}
