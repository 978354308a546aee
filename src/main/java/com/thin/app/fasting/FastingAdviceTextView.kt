/*
 * A text view that paints a check icon beside its first line, after the text is drawn. It makes
 * room for the icon by widening its start padding in init.
 */
package com.thin.app.fasting

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.thin.app.R

class FastingAdviceTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    private val check = requireNotNull(ContextCompat.getDrawable(context, R.drawable.ic_fasting_advice_check))
    /**
     * Holds the start padding from attributes, read before init widens it. onDraw places the icon
     * from this value.
     */
    private val textStart = paddingStart

    init {
        check.setBounds(0, 0, check.intrinsicWidth, check.intrinsicHeight)
        setPaddingRelative(
            textStart + check.intrinsicWidth + context.fastingDp(4),
            paddingTop,
            paddingEnd,
            paddingBottom,
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layout = layout ?: return
        if (text.isEmpty() || layout.lineCount == 0) return
        // In right-to-left layouts the start edge is on the right, so the icon's left edge is
        // measured back from the width.
        val left = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) width - textStart - check.bounds.width() else textStart
        // The baseline plus the midpoint of ascent (negative) and descent gives the vertical
        // middle of the first line's glyphs.
        val centre = baseline + (paint.ascent() + paint.descent()) / 2f
        canvas.save()
        canvas.translate(left.toFloat(), centre - check.bounds.height() / 2f)
        check.draw(canvas)
        canvas.restore()
    }
}
