/*
 * Draws a weight-over-time chart comparing a plan curve with a no-plan curve. The curve shapes and
 * pill labels depend on the goal passed to bind. bind stores the goal and a clamped percentage,
 * then triggers a redraw. onDraw recomputes every coordinate from the current view size on each
 * pass and refills the reused Path and RectF fields, so no layout state survives between draws.
 * Sizes are given in dp and scaled by dp().
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * 采纳方案与未采纳方案的体重变化对比图表。
 * - 黄线：未采纳方案
 * - 绿线：方案，下方带渐变填充
 */
class GuidePlanCompareChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val GOAL_LOSE = 1
        private const val GOAL_GAIN = 2
        private const val GOAL_KEEP = 3

        private val PLAN_COLOR = Color.parseColor("#82955A")
        private val NO_PLAN_COLOR = Color.parseColor("#E8B84A")
    }

    private var goal: Int = GOAL_LOSE
    /**
     * The default is shown until bind is called, and it is only used in the plan pill label.
     */
    private var changePercent: Int = 12

    private val gridPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E6E6E6")
        style = Paint.Style.STROKE
        strokeWidth = dp(1f)
        pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(5f)), 0f)
    }

    private val axisPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#BDBDBD")
        textSize = dp(7f)
    }

    private val planPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = PLAN_COLOR
        style = Paint.Style.STROKE
        strokeWidth = dp(2f)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val noPlanPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = NO_PLAN_COLOR
        style = Paint.Style.STROKE
        strokeWidth = dp(2f)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val pillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pillTextPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = dp(8f)
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    private val dotPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val planPath = Path()
    private val noPlanPath = Path()
    private val fillPath = Path()
    private val pillRect = RectF()

    fun bind(goal: Int, changePercent: Int) {
        this.goal = goal
        // Clamping keeps the label within 1–40%; for example, 55 shows 40 and 0 shows 1. The curve
        // geometry does not depend on this value.
        this.changePercent = changePercent.coerceIn(1, 40)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val leftPad = dp(18f)
        // Despite the name, rightPad and bottomPad are absolute coordinates (size minus 18dp), not
        // inset widths.
        val rightPad = width - dp(18f)
        val topPad = dp(18f)
        val bottomPad = height - dp(18f)

        canvas.drawText("体重", 0f, dp(10f), axisPaint)

        // X 轴网格（6 列：天数 + 5 周）
        val xCount = 6
        for (i in 0 until xCount) {
            // The six lines are spaced evenly: i = 0 sits at leftPad and i = 5 at rightPad, with
            // four equal gaps between.
            val x = leftPad + (rightPad - leftPad) * i / (xCount - 1f)
            canvas.drawLine(x, topPad, x, bottomPad, gridPaint)

            // 第一列为天数，其余为周数
            val label = if (i == 0) "天数" else "第${i + 1}周"
            val w = axisPaint.measureText(label)
            // Labels are centred on their grid line and drawn on a baseline 2dp above the bottom
            // edge, inside the 18dp bottom margin.
            canvas.drawText(label, x - w / 2f, height - dp(2f), axisPaint)
        }

        val h = bottomPad - topPad

        // 端点位置（不同目标不同形态）
        val startY = topPad + h * 0.38f
        // Loss ends low (78%), gain ends high (16%), and keep ends only 6dp below the start,
        // nearly flat.
        val planEndY = when (goal) {
            GOAL_GAIN -> topPad + h * 0.16f
            GOAL_KEEP -> startY + dp(6f)
            else -> topPad + h * 0.78f
        }
        // For gain, the no-plan line ends just 10dp below the start. For loss and keep, it ends at
        // 18%, above the start, which reads as a rebound.
        val noPlanEndY = when (goal) {
            GOAL_GAIN -> startY + dp(10f)
            else -> topPad + h * 0.18f
        }

        buildCurve(planPath, leftPad, startY, rightPad, planEndY, smoothDown = true)
        buildCurve(noPlanPath, leftPad, startY, rightPad, noPlanEndY, smoothDown = false)

        // 方案区域填充（淡绿）
        fillPath.reset()
        // Adding the curve leaves its end point current, so the two lineTo calls drop to the
        // bottom-right and bottom-left corners. close then returns to the curve start, enclosing
        // the area under the plan line.
        fillPath.addPath(planPath)
        fillPath.lineTo(rightPad, bottomPad)
        fillPath.lineTo(leftPad, bottomPad)
        fillPath.close()
        // The gradient runs from the plan curve's highest point down to the plot bottom. It goes
        // from the plan colour at partial alpha to fully transparent.
        fillPaint.shader = LinearGradient(
            0f,
            min(startY, planEndY),
            0f,
            bottomPad,
            Color.parseColor("#6682955A"),
            Color.parseColor("#00FFFFFF"),
            Shader.TileMode.CLAMP,
        )
        canvas.drawPath(fillPath, fillPaint)
        // Clearing the shader keeps a stale gradient off any later use of fillPaint.
        fillPaint.shader = null

        // 线条：方案线画在未采纳方案线之上
        canvas.drawPath(noPlanPath, noPlanPaint)
        canvas.drawPath(planPath, planPaint)

        // 端点点
        canvas.drawCircle(leftPad, startY, dp(2.5f), planPaint)
        canvas.drawCircle(rightPad, planEndY, dp(2.5f), planPaint)
        canvas.drawCircle(rightPad, noPlanEndY, dp(2.5f), noPlanPaint)

        // 标签（按目标显示文案）
        drawPill(canvas, rightPad, planEndY, planLabel(), PLAN_COLOR)
        drawPill(canvas, rightPad, noPlanEndY, noPlanLabel(), NO_PLAN_COLOR)
    }

    /**
     * Both curves are cubic Béziers that start and end at the given points. With smoothDown, the
     * control points sit at start and end height for an S-shaped ease. Otherwise, the first
     * control point is lifted 8dp, so the line bulges slightly upward before heading to its end.
     */
    private fun buildCurve(
        path: Path,
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        smoothDown: Boolean,
    ) {
        val dx = endX - startX
        path.reset()
        path.moveTo(startX, startY)
        if (smoothDown) {
            path.cubicTo(
                startX + dx * 0.35f,
                startY,
                startX + dx * 0.55f,
                endY,
                endX,
                endY,
            )
        } else {
            path.cubicTo(
                startX + dx * 0.40f,
                startY - dp(8f),
                startX + dx * 0.70f,
                endY,
                endX,
                endY,
            )
        }
    }

    private fun drawPill(canvas: Canvas, lineEndX: Float, lineEndY: Float, text: String, color: Int) {
        val padH = dp(7f)
        val pillH = dp(17f)
        val textW = pillTextPaint.measureText(text)
        val pillW = textW + padH * 2
        // The pill is centred on the end point but clamped to stay 4dp inside the view. Example: a
        // 40dp pill at rightPad (width − 18dp) would start at width − 38dp, but it is clamped to
        // width − 44dp. The clamp range is empty, and coerceIn throws, if the width is under pillW
        // + 8dp.
        val left = (lineEndX - pillW * 0.5f).coerceIn(dp(4f), width - pillW - dp(4f))
        // The pill's bottom edge sits 7dp above the curve end point.
        val top = lineEndY - pillH - dp(7f)
        pillRect.set(left, top, left + pillW, top + pillH)
        pillPaint.color = color
        canvas.drawRoundRect(pillRect, pillH / 2f, pillH / 2f, pillPaint)

        val tx = pillRect.left + padH
        // Ascent is negative, so subtracting half of ascent + descent puts the text's vertical
        // centre on the pill's centre line.
        val ty = pillRect.centerY() - (pillTextPaint.fontMetrics.ascent + pillTextPaint.fontMetrics.descent) / 2f
        canvas.drawText(text, tx, ty, pillTextPaint)
    }

    private fun planLabel(): String = when (goal) {
        GOAL_GAIN -> "增重$changePercent%"
        GOAL_KEEP -> "稳定"
        else -> "减重$changePercent%"
    }

    /**
     * Loss and keep both show the same rebound text, and only gain differs.
     */
    private fun noPlanLabel(): String = when (goal) {
        GOAL_GAIN -> "效果差"
        GOAL_KEEP -> "反弹5%"
        else -> "反弹5%"
    }

    /**
     * The paint initializers call this during construction, which works because the View
     * superclass constructor has already supplied resources.
     */
    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
