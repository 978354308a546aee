package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import com.thin.app.plan.PlanStore

class BodyMeasureFigureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Called after a tap lands on a chip, with the chip index, its label from names and its
     * current value, or null when there is none.
     */
    var onSelectionChanged: ((Int, String, String?) -> Unit)? = null
    /**
     * Fires only when the lift point is also within dp(16) of the "+" circle at the chip's right
     * side, and always after onSelectionChanged.
     */
    var onAddRequested: ((Int, String, String?) -> Unit)? = null
    /**
     * When non-null, this wins over the sex read from PlanStore, and the setter redraws at once.
     * The value 2 picks the male figure; any other value picks the female one.
     */
    var previewSex: Int? = null
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Hit areas indexed like names, parts and icons, rebuilt on every draw. They start empty, so
     * taps before the first draw match nothing.
     */
    private val chipRects = Array(7) { RectF() }
    /**
     * A null slot is drawn as "--cm".
     */
    private val values = arrayOfNulls<String>(7)
    /**
     * Starts on index 5, which parts maps to "waist". Only taps change it.
     */
    var selectedIndex = 5
        private set

    fun setMeasurements(measurements: Map<String, DimensionMeasurementPayload>) {
        // Copies values by position, using parts[i] as the key for slot i. Missing or blank values
        // become null, and map keys not listed in parts are ignored.
        parts.forEachIndexed { index, key -> values[index] = measurements[key]?.value?.takeIf { it.isNotBlank() } }
        invalidate()
    }

    /**
     * Out-of-range indices are clamped, so -1 gives "arm" and 9 gives "thigh".
     */
    fun partAt(index: Int): String = parts[index.coerceIn(parts.indices)]

    /**
     * The display name of a chip, clamped like partAt.
     */
    fun nameAt(index: Int): String = names[index.coerceIn(names.indices)]

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sex = previewSex ?: PlanStore.load(context)?.sex
        val maleBackground = sex == 2
        val drawable = ContextCompat.getDrawable(
            context,
            if (maleBackground) R.drawable.img_body_measure_male else R.drawable.img_body_measure_female
        ) as BitmapDrawable
        // The male figure is shrunk by dp(18) and moved down dp(8). The female one is dp(15)
        // taller than the view, so its bottom is clipped.
        val imageHeight = if (maleBackground) height - dp(18) else height + dp(15)
        // Keeps the bitmap's aspect ratio. For example, a 600×900 bitmap drawn 600 px tall becomes
        // 400 px wide and is then centered.
        val imageWidth = (drawable.bitmap.width.toFloat() * imageHeight / drawable.bitmap.height).toInt()
        val imageLeft = (width - imageWidth) / 2
        val imageTop = if (maleBackground) dp(8) else 0
        canvas.drawBitmap(drawable.bitmap, null, Rect(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight), paint)
        val chipWidth = dp(96)
        val chipHeight = dp(44)
        // The female layout moves every chip and anchor down 14 dp.
        val figureShift = if (maleBackground) 0 else 14
        // The tables are in dp. leftY holds the tops of chips 0–2 and rightY the tops of chips
        // 3–6, while pointX and pointY give each chip's anchor on the figure by index.
        val leftY = if (maleBackground) intArrayOf(65, 162, 248) else intArrayOf(35, 144, 260)
        val rightY = if (maleBackground) intArrayOf(65, 131, 184, 272) else intArrayOf(35, 103, 166, 229)
        val pointX = if (maleBackground) {
            intArrayOf(139, 151, 153, 191, 203, 201, 207)
        } else {
            intArrayOf(139, 150, 153, 189, 208, 201, 215)
        }
        val pointY = if (maleBackground) {
            intArrayOf(108, 184, 270, 83, 100, 154, 228)
        } else {
            intArrayOf(98, 169, 287, 61, 102, 137, 215)
        }
        for (index in names.indices) {
            val right = index >= 3
            val left = if (right) width - chipWidth - dp(20) else dp(25)
            // Female chip 4 takes rightY[1] = 103, plus 14, so its top is dp(117), which is 322 px
            // at density 2.75.
            val y = dp((if (right) rightY[index - 3] else leftY[index]) + figureShift)
            chipRects[index].set(left.toFloat(), y.toFloat(), (left + chipWidth).toFloat(), (y + chipHeight).toFloat())
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1).toFloat()
        paint.color = Color.parseColor("#9AAA79")
        chipRects.indices.forEach { index ->
            val startX = if (index < 3) chipRects[index].right else chipRects[index].left
            // Each line starts at the chip edge facing the figure, at the chip's vertical center.
            canvas.drawLine(startX, chipRects[index].centerY(), dp(pointX[index]).toFloat(), dp(pointY[index] + figureShift).toFloat(), paint)
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#82955A")
        chipRects.indices.forEach { index ->
            canvas.drawCircle(dp(pointX[index]).toFloat(), dp(pointY[index] + figureShift).toFloat(), dp(2).toFloat(), paint)
        }
        // Chips are drawn last so they cover the start of each connector line.
        names.indices.forEach { index -> drawChip(canvas, index, chipRects[index]) }
    }

    private fun drawChip(canvas: Canvas, index: Int, rect: RectF) {
        val selected = index == selectedIndex
        paint.color = Color.parseColor(if (selected) "#E6EED9" else "#FFFFFF")
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rect, dp(14).toFloat(), dp(14).toFloat(), paint)
        if (selected) {
            val strokeWidth = density * 1.5f
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.color = Color.parseColor("#879F5E")
            // Insetting by half the stroke keeps the whole outline inside the chip's bounds.
            canvas.drawRoundRect(RectF(rect).apply { inset(strokeWidth / 2f, strokeWidth / 2f) }, dp(14).toFloat(), dp(14).toFloat(), paint)
            // Fill is restored because the chest circle, the "+" circle and the text below all
            // need it.
            paint.style = Paint.Style.FILL
        }
        // If the icon can't be loaded, the label, value and "+" are skipped too.
        val icon = ContextCompat.getDrawable(context, icons[index]) ?: return
        // The chest icon gets a 13 dp box over a light circle, while the other icons get 21 dp.
        if (index == CHEST_INDEX) {
            paint.color = Color.parseColor("#F6F8F2")
            canvas.drawCircle(rect.left + dp(17.5f), rect.top + dp(21.5f), dp(10.5f), paint)
            icon.setBounds((rect.left + dp(11)).toInt(), (rect.top + dp(15)).toInt(), (rect.left + dp(24)).toInt(), (rect.top + dp(28)).toInt())
        } else {
            icon.setBounds((rect.left + dp(7)).toInt(), (rect.top + dp(11)).toInt(), (rect.left + dp(28)).toInt(), (rect.top + dp(32)).toInt())
        }
        icon.draw(canvas)
        drawText(canvas, names[index], rect.left + dp(34), rect.top + dp(16), 8f, Color.parseColor("#9A9A9A"), false)
        // The stored value gets a "cm" suffix, so "82.5" shows as "82.5cm".
        drawText(canvas, values[index]?.let { "${it}cm" } ?: "--cm", rect.left + dp(34), rect.top + dp(31), 10f, Color.parseColor("#333333"), true)
        paint.color = Color.parseColor("#EFF4E8")
        // onTouchEvent tests against this same center, dp(18) from the right edge.
        canvas.drawCircle(rect.right - dp(18), rect.centerY(), dp(7).toFloat(), paint)
        drawText(canvas, "+", rect.right - dp(21), rect.centerY() + dp(3), 10f, Color.parseColor("#82955A"), true)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the lift is handled, so a press that starts on one chip and ends on another selects
        // the second.
        if (event.action == MotionEvent.ACTION_UP) {
            val hit = chipRects.indexOfFirst { it.contains(event.x, event.y) }
            if (hit >= 0) {
                selectedIndex = hit
                invalidate()
                onSelectionChanged?.invoke(hit, names[hit], values[hit])
                val addX = chipRects[hit].right - dp(18)
                val addY = chipRects[hit].centerY()
                // The hit radius is more than twice the drawn dp(7) circle, so taps near the "+"
                // still count.
                val radius = dp(16).toFloat()
                if ((event.x - addX) * (event.x - addX) + (event.y - addY) * (event.y - addY) <= radius * radius) {
                    onAddRequested?.invoke(hit, names[hit], values[hit])
                }
                performClick()
            }
            return true
        }
        // Returning true for ACTION_DOWN is what lets this view receive the later ACTION_UP.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float, size: Float, color: Int, bold: Boolean) {
        paint.color = color
        paint.textSize = size * density
        paint.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        canvas.drawText(text, x, y, paint)
    }

    /**
     * Rounds to the nearest pixel: 25 dp at density 2.75 is 68.75 + 0.5, which truncates to 69.
     */
    private fun dp(value: Int): Int = (value * density + 0.5f).toInt()

    /**
     * Keeps fractions, as used by the chest icon's half-dp offsets.
     */
    private fun dp(value: Float): Float = value * density

    /**
     * The order must match parts, icons and the coordinate tables in onDraw.
     */
    private val names = arrayOf("臂围", "臀围", "小腿围", "颈围", "胸围", "腰围", "大腿围")
    private val parts = arrayOf("arm", "hip", "calf", "neck", "chest", "waist", "thigh")
    private val icons = intArrayOf(
        R.drawable.ic_body_measure_1,
        R.drawable.ic_body_measure_2,
        R.drawable.ic_body_measure_3,
        R.drawable.ic_body_measure_4,
        R.drawable.ic_body_measure_chest,
        R.drawable.ic_body_measure_waist,
        R.drawable.ic_body_measure_6
    )

    private companion object {
        // Must stay aligned with "chest" in parts.
        const val CHEST_INDEX = 4 // 胸围
    }
}
