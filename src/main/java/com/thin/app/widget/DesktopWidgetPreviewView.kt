/*
 * Shows the preview of one calorie-share widget on the widget screen. The type (small self, small
 * friend, medium, large) and the dark flag come from the layout attributes and pick both the
 * preview layout and the widget provider the preview stands for.
 */
package com.thin.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.thin.app.R

class DesktopWidgetPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    val type: Int
    val dark: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.DesktopWidgetPreviewView)
        type = a.getInt(R.styleable.DesktopWidgetPreviewView_desktopWidgetPreviewType, TYPE_SMALL_SELF)
        dark = a.getBoolean(R.styleable.DesktopWidgetPreviewView_desktopWidgetPreviewDark, false)
        a.recycle()
        val layout = when (type) {
            TYPE_SMALL_FRIEND -> if (dark) R.layout.widget_preview_small_friend_dark else R.layout.widget_preview_small_friend
            TYPE_MEDIUM -> if (dark) R.layout.widget_preview_shared_medium_dark else R.layout.widget_preview_shared_medium
            TYPE_LARGE -> if (dark) R.layout.widget_preview_shared_large_dark else R.layout.widget_preview_shared_large_light
            else -> if (dark) R.layout.widget_preview_small_self_dark else R.layout.widget_preview_small_self
        }
        LayoutInflater.from(context).inflate(layout, this, true)
        isClickable = true
    }

    /**
     * The widget provider this preview adds to the home screen.
     */
    val providerClass: Class<*>
        get() = when (type) {
            TYPE_SMALL_FRIEND -> if (dark) FriendIntakeSmallDarkWidgetProvider::class.java else FriendIntakeSmallWidgetProvider::class.java
            TYPE_MEDIUM -> if (dark) SharedIntakeMediumDarkWidgetProvider::class.java else SharedIntakeMediumWidgetProvider::class.java
            TYPE_LARGE -> if (dark) SharedIntakeLargeDarkWidgetProvider::class.java else SharedIntakeLargeWidgetProvider::class.java
            else -> if (dark) MyIntakeSmallDarkWidgetProvider::class.java else MyIntakeSmallWidgetProvider::class.java
        }

    companion object {
        const val TYPE_SMALL_SELF = 0
        const val TYPE_SMALL_FRIEND = 1
        const val TYPE_MEDIUM = 2
        const val TYPE_LARGE = 3
    }
}
