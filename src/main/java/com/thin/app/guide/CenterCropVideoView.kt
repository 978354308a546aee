/*
 * Measures the video view so the video keeps its aspect ratio while covering the whole space the
 * parent offers. The video's own size comes in through setVideoSize and feeds the measure pass.
 */
package com.thin.app.guide

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView
import kotlin.math.max

class CenterCropVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    private var videoWidth = 0
    private var videoHeight = 0

    /**
     * The size is stored and a new layout is requested, so the next onMeasure pass scales to this
     * video.
     */
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // If either spec size is zero or the video size is not known yet, the view just takes the
        // spec sizes unscaled.
        if (measuredWidth <= 0 || measuredHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            setMeasuredDimension(measuredWidth, measuredHeight)
            return
        }

        // Scale the video so it covers the whole view (center crop)
        val scale = max(
            measuredWidth.toFloat() / videoWidth,
            measuredHeight.toFloat() / videoHeight
        )
        // Both sides are scaled by the larger factor, so one side overflows. For example, with a
        // 1080x1920 space and a 1280x720 video, the scale is max(0.84375, 2.667) = 2.667, giving
        // 3413x1920.
        setMeasuredDimension(
            (videoWidth * scale).toInt(),
            (videoHeight * scale).toInt()
        )
    }
}
