/*
 * Feeds drawn camera frames straight into the exercise challenge's analyzer and checks that ten
 * squats are counted and the takeaway lock is released for the day. Each frame is a JPEG drawn
 * with four coloured circles whose placement sets the knee angle, and Frame wraps those bytes as
 * the ImageProxy CameraX would deliver. Once the activity has set its analyzer, the test reads it
 * by reflection from the activity's ImageAnalysis. Each pose is held over a run of frames, with
 * the clock advanced and the main looper idled after every frame.
 */
package com.thin.app.takeaway

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.view.View
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.lifecycle.ProcessCameraProvider
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.common.AppContext
import com.thin.app.resetStatic
import com.thin.app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The exercise challenge: camera frames whose body markers (the ML Kit stand-in's colours) show
 * ten side-view squats are counted, and the tenth releases the lock for the day.
 */
@RunWith(ThinTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExerciseChallengeActivityTest {
    /** A camera frame as CameraX hands it to the analyzer: a JPEG image, upright. */
    private class Frame(private val jpeg: ByteArray) : ImageProxy {
        /**
         * Only the wrapped media Image carries data: one plane wrapping the JPEG bytes, while the
         * proxy's own planes array is empty.
         */
        private val image = object : Image() {
            override fun getFormat() = ImageFormat.JPEG
            override fun getWidth() = WIDTH
            override fun getHeight() = HEIGHT
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
                override fun getRowStride() = 0
                override fun getPixelStride() = 0
                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
            })
            override fun close() = Unit
        }
        override fun close() = Unit
        override fun getCropRect() = Rect(0, 0, WIDTH, HEIGHT)
        override fun setCropRect(rect: Rect?) = Unit
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = HEIGHT
        override fun getWidth() = WIDTH
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        /**
         * Rotation 0 and a full-frame crop present the frame upright and uncropped to the
         * analyzer.
         */
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
        override fun getImage(): Image = image
    }

    /** Left shoulder, hip, knee and ankle markers, the knee bent to [kneeAngle] degrees. */
    private fun frame(kneeAngle: Double): ByteArray {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val radians = Math.toRadians(kneeAngle)
        val knee = 240f to 420f
        // The hip sits 120 px from the knee at the given angle, and a marker 120 px straight below
        // the knee completes the leg, so the angle at the knee equals kneeAngle: at 180 the hip is
        // at (240, 300), straight above the knee; at 95 it is near (359.5, 409.5).
        val hip = (240 + 120 * Math.sin(radians)).toFloat() to (420 + 120 * Math.cos(radians)).toFloat()
        // One marker is placed 30 px left of and 150 px above the hip, so it moves with the hip.
        val markers = mapOf(
            0xFF00FF00.toInt() to (hip.first - 30f to hip.second - 150f),
            0xFF55AA55.toInt() to hip,
            0xFF55AAFF.toInt() to knee,
            0xFF55FF55.toInt() to (240f to 540f),
        )
        val paint = Paint()
        markers.forEach { (color, at) ->
            paint.color = color
            canvas.drawCircle(at.first, at.second, 10f, paint)
        }
        // Maximum JPEG quality limits colour shifts around the markers.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    }

    @Test
    fun tenCountedSquatsReleaseTheLockForTheDay() {
        val app = RuntimeEnvironment.getApplication()
        // Graphics run natively here, in a sandbox of their own, so the session is kept locally
        // instead of coming from the server stand-in (which listens in the other sandbox).
        AppContext.initialize(app)
        // Clears the SessionManager singleton so initialize builds a new one holding only this
        // local session.
        resetStatic(SessionManager::class.java, "instance")
        SessionManager.initialize(app).saveLogin(UserSession(userId = "challenger", token = "local"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Configured before the activity is built and asks for the provider.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
        // The lock is not released beforehand, so the final check shows that the squats released
        // it.
        assertFalse(TakeawayLockStore(app).releasedToday)
        val activity = Robolectric.buildActivity(ExerciseChallengeActivity::class.java).setup().get()
        // The analyzer the challenge sets on its ImageAnalysis use case once CameraX is ready (this
        // machine has no camera to bind, so frames are handed to it as the use case would).
        fun field(owner: Any?, name: String): Any? =
            owner?.let { o -> generateSequence<Class<*>>(o.javaClass) { it.superclass }.firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == name } } }
                ?.apply { isAccessible = true }?.get(owner)
        // field walks up the class hierarchy for a declared field of that name and reads it; a
        // null owner or a missing field yields null, which the wait below treats as not ready.
        fun analyzer() = field(field(activity, "analysis"), "mSubscribedAnalyzer") as ImageAnalysis.Analyzer?
        assertTrue(idleUntil(10_000) { analyzer() != null })
        val analyzer = analyzer()!!

        val standing = frame(180.0)
        val squatting = frame(95.0)
        // Each pose is held for 10 frames 50 ms apart, about half a second, and the main looper is
        // idled after each so the analyzer's results reach the screen.
        fun hold(jpeg: ByteArray) = repeat(10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            analyzer.analyze(Frame(jpeg))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Starting upright, then 10 rounds of squat and stand, make ten full repetitions.
        hold(standing)
        repeat(10) {
            hold(squatting)
            hold(standing)
        }
        val count = activity.findViewById<android.widget.TextView>(R.id.repetitionCount)
        assertEquals("10", count.text.toString())
        assertTrue(TakeawayLockStore(app).releasedToday)
        // Confirming the result finishes the challenge and returns to the lock screen.
        activity.window.decorView.findViewById<View>(R.id.resultConfirm).performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(TakeawayLockActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private companion object {
        const val WIDTH = 480
        const val HEIGHT = 640
    }
}
