/*
 * Builds the sport screens' views in code from one Context, and every size, margin, padding and
 * corner radius is converted through dp. The layout helpers are extension functions declared
 * inside the class, callable where a SportUi is the receiver, such as inside with(ui) or apply,
 * and each also has a plain form taking the view first, as ui.addRow(parent, view). Composite builders like button, status and moveRow nest label, cover and the
 * row helpers, then attach a ripple and click listener through action. Images load with Glide, and
 * bindCover can be called again to rebind an existing ImageView.
 */
package com.thin.app.sport

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.thin.app.R
import kotlin.math.roundToInt

// Small Android view builders and shared colors for the sport views.
class SportUi(private val context: Context) {
    val page = -789004
    val white = -1
    val ink = -15131880
    val muted = -10065310
    val green = -9796802
    val accent = -8284071
    val softGreen = -985878
    val illustration = -329483

    /**
     * Multiplies by the screen density and rounds, so 16 at density 2.75 gives 44 pixels.
     */
    fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).roundToInt()
    fun column() = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    fun row() = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
    fun shape(color: Int, radius: Int) = GradientDrawable().apply { setColor(color); cornerRadius = dp(radius).toFloat() }
    fun gradient(start: Int, end: Int, radius: Int) = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(start, end)).apply { cornerRadius = dp(radius).toFloat() }
    /**
     * The ripple goes in the foreground, so any background set before or after is kept; the white
     * rounded shape is the ripple's mask, clipping it to the same corner radius.
     */
    fun View.action(radius: Int, onClick: () -> Unit) { foreground = RippleDrawable(ColorStateList.valueOf(0x18000000), null, shape(white, radius)); isFocusable = true; setOnClickListener { onClick() } }
    @JvmName("actionOn") fun action(view: View, rippleRadius: Int, onClick: () -> Unit) = view.action(rippleRadius, onClick)
    fun View.pad(horizontal: Int, vertical: Int) = setPadding(dp(horizontal), dp(vertical), dp(horizontal), dp(vertical))
    @JvmName("padOn") fun pad(view: View, horizontal: Int, vertical: Int) = view.pad(horizontal, vertical)
    /**
     * Negative heights such as WRAP_CONTENT or MATCH_PARENT pass through unscaled, while zero and
     * positive values are read as dp, so 58 becomes dp(58).
     */
    fun LinearLayout.addRow(view: View, spacing: Int = 0, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) { addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (height >= 0) dp(height) else height).apply { topMargin = dp(spacing) }) }
    /** heightDp is another name for height; callers pass either. */
    fun addRow(parent: LinearLayout, view: View, top: Int = 0, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, heightDp: Int = height) = parent.addRow(view, top, heightDp)
    /**
     * Width 0 with weight 1 lets such children split the row's leftover space equally; left is a
     * start margin in dp.
     */
    fun LinearLayout.addWeight(view: View, left: Int = 0, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) { addView(view, LinearLayout.LayoutParams(0, if (height >= 0) dp(height) else height, 1f).apply { marginStart = dp(left) }) }
    @JvmName("addWeightTo") fun addWeight(parent: LinearLayout, view: View, spacing: Int = 0, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) = parent.addWeight(view, spacing, height)
    fun label(value: CharSequence, size: Int, color: Int = ink, bold: Boolean = false) = TextView(context).apply { text = value; textSize = size.toFloat(); setTextColor(color); if (bold) setTypeface(null, Typeface.BOLD) }
    fun icon(res: Int) = ImageView(context).apply { setImageResource(res); scaleType = ImageView.ScaleType.FIT_CENTER; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }

    /**
     * Filled buttons use white text on accent and unfilled ones use green on softGreen; the 24dp
     * background radius matches the ripple mask passed to action.
     */
    fun button(title: String, filled: Boolean = true, onClick: () -> Unit) = label(title, 15, if (filled) white else green, true).apply { gravity = Gravity.CENTER; minimumHeight = dp(52); pad(12, 9); background = shape(if (filled) accent else softGreen, 24); action(24, onClick) }

    /**
     * Shared base for picture and cover: a tinted rounded background shows until an image loads,
     * or instead of one, and the view is hidden from accessibility services.
     */
    private fun pictureView(radius: Int) = ImageView(context).apply {
        background = shape(illustration, radius)
        scaleType = ImageView.ScaleType.FIT_CENTER
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * A null or blank url leaves only the background; unlike cover, there is no placeholder and no
     * clipping to the corners.
     */
    fun picture(url: String?, radius: Int) = pictureView(radius).also { view ->
        if (!url.isNullOrBlank()) Glide.with(view).load(url).into(view)
    }

    /**
     * clipToOutline makes the loaded image follow the rounded background, and radius 0 skips
     * clipping.
     */
    fun cover(url: String?, radius: Int = 15, fallbackUrl: String? = null) = pictureView(radius).also { view ->
        view.clipToOutline = radius > 0
        bindCover(view, url, fallbackUrl)
    }

    fun bindCover(image: ImageView, url: String?, fallbackUrl: String? = null) {
        val placeholder = R.drawable.img_sport_cover_fallback
        val request = Glide.with(image)
        if (!url.isNullOrBlank()) {
            val primary = request.load(url)
                .placeholder(placeholder)
                .error(placeholder)
            // The fallback request runs only when the primary one fails, and only if it names a
            // different url, so the same url is never fetched twice; if the fallback also fails,
            // the placeholder shows.
            if (!fallbackUrl.isNullOrBlank() && fallbackUrl != url) {
                primary.error(
                    request.load(fallbackUrl)
                        .placeholder(placeholder)
                        .error(placeholder)
                )
            }
            primary.into(image)
        } else {
            // Clearing cancels any earlier request still bound to this reused view, so a late load
            // cannot overwrite the placeholder set next.
            request.clear(image)
            image.setImageResource(placeholder)
        }
    }

    /**
     * Message-only column for loading or empty states; the retry button appears beneath it only
     * when a callback is given.
     */
    fun status(message: String, retry: (() -> Unit)? = null) = column().apply {
        addRow(label(message, 14, muted).apply { gravity = Gravity.CENTER }, 28)
        if (retry != null) addRow(button("重试", false, retry), 12)
    }

    /**
     * Lays out a 58dp thumbnail, a weighted text column filling the middle and a 5 by 9 dp
     * chevron; the whole row is clickable with a ripple matching its 24dp corners.
     */
    fun moveRow(move: SportMove, caption: String, onClick: () -> Unit) = row().apply {
        pad(14, 11); background = shape(white, 24)
        addView(cover(move.thumbnailUrl, 14), LinearLayout.LayoutParams(dp(58), dp(58)))
        addWeight(column().apply { addRow(label(move.title, 15, ink, true)); addRow(label(caption, 12, muted), 4) }, 13)
        addView(icon(R.drawable.ic_sport_into), LinearLayout.LayoutParams(dp(5), dp(9)))
        action(24, onClick)
    }

    /**
     * Sets only a color, so its thickness comes from the layout params it is added with; for
     * example, addRow(divider(), height = 1) gives dp(1) pixels.
     */
    fun divider(): View = View(context).apply { setBackgroundColor(0xFFE6E8E1.toInt()) }
}
