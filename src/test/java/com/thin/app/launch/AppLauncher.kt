package com.thin.app.launch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.idleUntil
import com.thin.app.installManifestProviders
import com.thin.app.testServer
import com.thin.app.visibleTexts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app the way a launcher does, against the server stand-in: the manifest's MAIN/LAUNCHER
 * activity with the manifest's Application and providers, then each screen the app opens by itself.
 * Writes a PNG of each screen (with its dialogs drawn on top) and prints its visible texts. Where the
 * privacy consent waits for an answer it taps agree, as a first-time user does, and follows on.
 * Not a test (its name keeps it out of Surefire); LaunchMain runs it through JUnit, which Robolectric
 * needs for its sandbox.
 */
@RunWith(ThinTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    private val out = File(System.getProperty("launch.out", "target/launch"))
    private var shot = 0

    @Test
    fun launch() {
        testServer()
        val app = RuntimeEnvironment.getApplication()
        installManifestProviders(app)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        var screen = 0
        while (intent != null && screen++ < 6) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            println("screen $screen: ${cls.name} (application ${app.javaClass.name})")
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            idleUntil(4000) { false } // let the network, Room, Glide and flows settle
            capture(activity)
            val consent = dialogs().firstNotNullOfOrNull { it.findViewById<View>(R.id.agreeButton) }
            if (consent != null) {
                println("  (tap: agree)")
                consent.performClick()
                idleUntil(4000) { false }
                if (shadowOf(app).peekNextStartedActivity() == null) capture(activity)
            }
            intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun capture(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val windows = dialogs().map { it.window!!.decorView }
        windows.forEach { window ->
            canvas.drawColor(Color.argb(0x66, 0, 0, 0))
            canvas.save()
            canvas.translate((root.width - window.width) / 2f, (root.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        val png = File(out, "screen${++shot}-${activity.javaClass.simpleName}.png")
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${png.path}")
        (listOf(root) + windows).flatMap { it.visibleTexts() }.forEach { println("  $it") }
    }
}
