/*
 * Small builders for the water screen's views: an icon loader, label and button factories, rounded
 * background drawables and a vertical column. Buttons are built on labels, and the row and button
 * backgrounds are built on waterSurface. Changes to those two base helpers therefore carry over to
 * everything built on them.
 */
package com.thin.app.water

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.getDp

/**
 * A blank or null URL becomes null, so Glide shows the fallback. The same drawable also covers the
 * loading and error states.
 */
internal fun ImageView.loadWaterIcon(url: String?) {
    Glide.with(this)
        .load(url?.takeIf { it.isNotBlank() })
        .placeholder(R.drawable.ic_green_water)
        .fallback(R.drawable.ic_green_water)
        .error(R.drawable.ic_green_water)
        .fitCenter()
        .into(this)
}

@JvmName("waterLabelFor")
internal fun waterLabel(context: Context, label: CharSequence, size: Float = 14f): TextView = context.waterLabel(label, size)

internal fun Context.waterLabel(label: CharSequence, size: Float = 14f): TextView =
    TextView(this).apply {
        text = label
        textSize = size
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.home_text_primary))
    }

/**
 * The radius is given in dp. A non-null stroke colour adds a border that is always 1dp wide.
 */
internal fun waterSurface(color: Int, radiusDp: Int, stroke: Int? = null): GradientDrawable =
    GradientDrawable().apply {
        setColor(color)
        cornerRadius = getDp(radiusDp).toFloat()
        stroke?.let { setStroke(getDp(1), it) }
    }

internal fun waterBeverageSheetSurface(): GradientDrawable =
    GradientDrawable().apply {
        setColor(0xFFF9F8F7.toInt())
        val radius = getDp(15).toFloat()
        // The radius pairs run top-left, top-right, bottom-right, bottom-left, so only the top
        // corners are rounded.
        cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }

/**
 * Selected rows use the brand colour as their border and fill. Other rows get white with a fixed
 * border colour.
 */
internal fun waterBeverageRowSurface(selected: Boolean, brand: Int): GradientDrawable =
    waterSurface(
        color = if (selected) 0xFFF4F5F0.toInt() else Color.WHITE,
        radiusDp = 15,
        stroke = if (selected) brand else 0xFFE8E8E8.toInt(),
    )

internal fun Context.waterButton(label: CharSequence, primary: Boolean = true): TextView =
    waterLabel(label).apply {
        val brand = ContextCompat.getColor(context, R.color.brand_primary)
        setTextColor(if (primary) Color.WHITE else ContextCompat.getColor(context, R.color.home_text_primary))
        background = waterSurface(if (primary) brand else 0xFFF0F0ED.toInt(), 20)
        setPaddingRelative(getDp(12), 0, getDp(12), 0)
    }

internal fun Context.waterColumn(): LinearLayout =
    LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
