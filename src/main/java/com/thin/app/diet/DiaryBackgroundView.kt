/*
 * Shows a diary background as a center-cropped poster with an optional looping video layered above
 * it. Playback starts only when a source is set, playback is enabled and the TextureView surface
 * exists, so each of those events retries startIfReady. The video layer stays transparent until
 * its first frame arrives, and releasePlayer resets player, surface and flags on source change,
 * error, surface loss or detach.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView

class DiaryBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), TextureView.SurfaceTextureListener {
    private val poster = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val video = TextureView(context).apply { isOpaque = false }
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var source: String? = null
    /**
     * The caller's playback wish, checked again when preparation finishes.
     */
    private var enabled = false
    private var prepared = false
    /**
     * Set by the first frame after preparation; it gates both the video layer's visibility and the
     * software-canvas frame copy.
     */
    private var frameReady = false
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * When true, draw skips the whole view, so nothing of the background appears in a rendered
     * canvas.
     */
    var hiddenForExport = false
    var onPlaybackError: (() -> Unit)? = null

    init {
        addView(poster, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(video, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        video.alpha = 0f
        video.surfaceTextureListener = this
    }

    fun setImageDrawable(value: Drawable?) = poster.setImageDrawable(value)
    val drawable: Drawable? get() = poster.drawable

    override fun draw(canvas: android.graphics.Canvas) {
        if (!hiddenForExport) super.draw(canvas)
    }
    fun getVideoUrl(): String? = source
    /**
     * Reports 0 until the player is prepared, and if no player exists or reading the duration
     * throws.
     */
    fun getDurationMs(): Long = if (prepared) runCatching { player?.duration?.toLong() ?: 0L }.getOrDefault(0L) else 0L

    fun setVideoSource(url: String?) {
        // Blank or whitespace-only URLs become null, so they compare equal to no source and never
        // restart the player.
        val next = url?.trim()?.takeIf { it.isNotEmpty() }
        if (source == next) return
        releasePlayer()
        source = next
        startIfReady()
    }

    fun setPlaybackEnabled(value: Boolean) {
        enabled = value
        // Only a prepared player is paused; an unprepared one is not started by its prepared
        // listener while disabled.
        if (value) startIfReady() else if (prepared) runCatching { player?.pause() }
    }

    private fun startIfReady() {
        val url = source ?: return
        if (!enabled || !video.isAvailable) return
        val current = player
        if (current != null) {
            if (prepared) runCatching { current.start() }
            return
        }
        val created = MediaPlayer()
        player = created
        try {
            created.apply {
                surface = Surface(video.surfaceTexture).also { setSurface(it) }
                setAudioAttributes(
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MOVIE)
                        .build()
                )
                setVolume(1f, 1f)
                isLooping = true
                setOnPreparedListener { mediaPlayer ->
                    if (player !== mediaPlayer) return@setOnPreparedListener
                    prepared = true
                    updateCrop(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                    if (enabled) mediaPlayer.start()
                }
                setOnVideoSizeChangedListener { mediaPlayer, width, height ->
                    if (player === mediaPlayer) updateCrop(width, height)
                }
                setOnErrorListener { mediaPlayer, _, _ ->
                    if (player === mediaPlayer) {
                        releasePlayer()
                        onPlaybackError?.invoke()
                    }
                    // Returning true marks the error as handled, so MediaPlayer will not also
                    // raise a completion callback.
                    true
                }
                setDataSource(url)
                prepareAsync()
            }
        } catch (e: Exception) {
            releasePlayer()
            onPlaybackError?.invoke()
        }
    }

    /**
     * TextureView stretches the frame to the view bounds by default; this matrix rescales it to a
     * center crop. Example: a 1080x1920 view with 1920x1080 video gives scale max(0.5625, 1.778) =
     * 1.778, so x is scaled by 3.16 and y by 1.0 around the center, filling the height and
     * cropping the sides.
     */
    private fun updateCrop(w: Int, h: Int) {
        videoWidth = w
        videoHeight = h
        // The sizes are stored first, so a later resize can reapply the crop.
        if (w <= 0 || h <= 0 || width <= 0 || height <= 0) return
        val scale = maxOf(width.toFloat() / w, height.toFloat() / h)
        video.setTransform(Matrix().apply {
            setScale(w * scale / width, h * scale / height, width / 2f, height / 2f)
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCrop(videoWidth, videoHeight)
    }
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) = startIfReady()
    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = updateCrop(videoWidth, videoHeight)
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean { releasePlayer(); return true }
    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        if (prepared && !frameReady) { frameReady = true; video.alpha = 1f }
    }

    // On a software canvas the TextureView content is not drawn by the children,
    // so draw the poster and the current video frame by hand.
    override fun dispatchDraw(canvas: android.graphics.Canvas) {
        if (canvas.isHardwareAccelerated) {
            super.dispatchDraw(canvas)
        } else {
            poster.draw(canvas)
            if (frameReady && video.isAvailable) {
                video.bitmap?.let { frame ->
                    canvas.drawBitmap(frame, 0f, 0f, null)
                    // video.bitmap returns a fresh copy on each call, so it is recycled right
                    // after drawing.
                    frame.recycle()
                }
            }
        }
    }

    /**
     * Unlike releasePlayer, this also clears the source and disables playback, so a later surface
     * callback cannot restart the video.
     */
    fun release() { source = null; enabled = false; releasePlayer() }
    private fun releasePlayer() {
        val value = player
        player = null
        value?.setOnPreparedListener(null)
        value?.setOnErrorListener(null)
        value?.setOnVideoSizeChangedListener(null)
        value?.release()
        surface?.release()
        surface = null
        prepared = false
        frameReady = false
        video.alpha = 0f
    }
    override fun onDetachedFromWindow() { releasePlayer(); super.onDetachedFromWindow() }
}
