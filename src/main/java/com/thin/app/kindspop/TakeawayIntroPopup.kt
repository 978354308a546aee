/*
 * Shows a bottom popup that plays a looping, muted intro video inside a rounded TextureView, with
 * a button that closes the popup and then runs onNext. The MediaPlayer is created once the
 * texture's surface exists, either at once in onCreate or later through the SurfaceTextureListener
 * callbacks. It is torn down when the surface is destroyed, on a playback error, on a setup
 * failure, or on dismissal. The advanceAfterDismiss flag links the button to onDismiss, so only a
 * button press, and no other kind of dismissal, leads to onNext.
 */
package com.thin.app.kindspop

import android.graphics.Outline
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.takeaway.lockBackground
import com.thin.app.takeaway.lockDp

class TakeawayIntroPopup(
    private val activity: AppCompatActivity,
    private val onNext: () -> Unit,
) : FoodResultBottomPopup(activity), TextureView.SurfaceTextureListener {
    /**
     * Only the next button sets this flag; onDismiss reads it and clears it.
     */
    private var advanceAfterDismiss = false
    private var player: MediaPlayer? = null
    private var playerSurface: Surface? = null
    private var videoView: TextureView? = null

    override fun getImplLayoutId(): Int = R.layout.popup_takeaway_intro

    override fun onCreate() {
        super.onCreate()
        val nextButton = findViewById<TextView>(R.id.takeawayIntroNext)
        nextButton.background = lockBackground(0xFF85995D.toInt(), lockDp(activity, 16))
        nextButton.setDebouncedClickListener {
            advanceAfterDismiss = true
            dismiss()
        }
        videoView = findViewById<TextureView>(R.id.takeawayIntroVideo).apply {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        lockDp(activity, 18).toFloat(),
                    )
                }
            }
            clipToOutline = true
            surfaceTextureListener = this@TakeawayIntroPopup
            // TextureView does not call onSurfaceTextureAvailable for a surface that existed
            // before the listener was set, so the video is started here instead. The null-player
            // guard in startVideo keeps a later callback from creating a second player.
            if (isAvailable) {
                surfaceTexture?.let(::startVideo)
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        startVideo(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        releasePlayer()
        // Returning true lets the TextureView release the SurfaceTexture itself, since the player
        // no longer draws into it.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    private fun startVideo(surface: SurfaceTexture) {
        // player is non-null only while a player exists, so a repeated call does nothing until
        // releasePlayer clears it.
        if (player != null) return
        val renderSurface = Surface(surface)
        playerSurface = renderSurface
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        // Any exception during setup ends in releasePlayer, which frees both the player and the
        // Surface created just above.
        runCatching {
            context.resources.openRawResourceFd(R.raw.takeaway_lock_intro)?.use { descriptor ->
                mediaPlayer.setDataSource(
                    descriptor.fileDescriptor,
                    descriptor.startOffset,
                    descriptor.length,
                )
            }
            mediaPlayer.setSurface(renderSurface)
            mediaPlayer.isLooping = true
            mediaPlayer.setVolume(0f, 0f)
            mediaPlayer.setOnPreparedListener { prepared ->
                if (!activity.isFinishing && !activity.isDestroyed) {
                    prepared.start()
                }
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                releasePlayer()
                true
            }
            mediaPlayer.prepareAsync()
        }.onFailure {
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        player?.setOnPreparedListener(null)
        player?.setOnErrorListener(null)
        // stop can throw when the player was never started, for example while it is still
        // preparing, so it is wrapped to make sure release still runs.
        runCatching { player?.stop() }
        player?.release()
        player = null
        playerSurface?.release()
        playerSurface = null
    }

    override fun onDismiss() {
        // The flag is copied and cleared first, so a later dismissal cannot reuse a stale true
        // value.
        val shouldAdvance = advanceAfterDismiss
        advanceAfterDismiss = false
        releasePlayer()
        super.onDismiss()
        if (shouldAdvance && !activity.isFinishing && !activity.isDestroyed) {
            // Posting defers onNext until the current dismissal work has finished.
            activity.window.decorView.post { onNext() }
        }
    }
}
