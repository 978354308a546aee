/*
 * Builders for views made in code, each returning a fresh Android view styled with the shared
 * colors and dp sizes. lockButton combines lockText, lockBackground and lockDp into a full-width
 * green button.
 */
package com.thin.app.takeaway

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Adding 0.5 before truncation rounds to the nearest pixel: 20 dp at density 2.625 gives 52.5+0.5,
 * so 53.
 */
fun Context.lockDp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

/**
 * The same builders called with the context first, as the takeaway popups write them.
 */
@JvmName("lockDpOf")
fun lockDp(context: Context, value: Int): Int = context.lockDp(value)

@JvmName("lockTextOf")
fun lockText(context: Context, value: String, size: Float = 14f, color: Int = 0xFF30332D.toInt(), bold: Boolean = false): TextView =
    context.lockText(value, size, color, bold)

@JvmName("lockColumnOf")
fun lockColumn(context: Context): LinearLayout = context.lockColumn()

@JvmName("lockRowOf")
fun lockRow(context: Context): LinearLayout = context.lockRow()

@JvmName("lockButtonOf")
fun lockButton(context: Context, label: String, action: () -> Unit): TextView = context.lockButton(label, action)

fun lockBackground(color: Int = Color.WHITE, radius: Int = 20, stroke: Boolean = false): GradientDrawable =
    GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
        // The radius and the 1-wide stroke are raw pixels; callers wanting dp must convert, as
        // lockButton does.
        if (stroke) setStroke(1, LOCK_GREEN)
    }

fun Context.lockText(
    value: String,
    size: Float = 14f,
    color: Int = 0xFF30332D.toInt(),
    bold: Boolean = false,
): TextView = TextView(this).apply {
    text = value
    textSize = size
    setTextColor(color)
    gravity = Gravity.CENTER_VERTICAL
    // Keeps the current typeface family and only adds bold.
    if (bold) setTypeface(typeface, Typeface.BOLD)
}

fun Context.lockColumn(): LinearLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

fun Context.lockRow(): LinearLayout = LinearLayout(this).apply {
    orientation = LinearLayout.HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
}

fun Context.lockIcon(res: Int, size: Int = 18): ImageView = ImageView(this).apply {
    setImageResource(res)
    scaleType = ImageView.ScaleType.FIT_CENTER
    // A square icon of size dp with a 5dp end margin; the params assume a LinearLayout parent.
    layoutParams = LinearLayout.LayoutParams(lockDp(size), lockDp(size)).apply { marginEnd = lockDp(5) }
}

fun Context.lockButton(label: String, action: () -> Unit): TextView = lockText(label, 16f, Color.WHITE).apply {
    gravity = Gravity.CENTER
    background = lockBackground(LOCK_GREEN, lockDp(20))
    // A width of -1 fills the parent, and the height is fixed at 54dp.
    layoutParams = LinearLayout.LayoutParams(-1, lockDp(54))
    setOnClickListener { action() }
}

const val LOCK_GRAY: Int = 0xFFA7AAA4.toInt()
const val LOCK_GREEN: Int = 0xFF85995D.toInt()
