package com.thin.app.launch

import android.app.Activity
import android.content.Intent
import com.thin.app.ThinTestRunner
import com.thin.app.idleUntil
import com.thin.app.installManifestProviders
import com.thin.app.renderToPng
import com.thin.app.testServer
import com.thin.app.visibleTexts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way a launcher does, against the server stand-in: the manifest's MAIN/LAUNCHER
 * activity with the manifest's Application and providers, then each screen the app opens by itself.
 * Writes a PNG of each screen and prints its visible texts. Not a test (its name keeps it out of
 * Surefire); LaunchMain runs it through JUnit, which Robolectric needs for its sandbox.
 */
@RunWith(ThinTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun launch() {
        testServer()
        val app = RuntimeEnvironment.getApplication()
        installManifestProviders(app)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        val out = File(System.getProperty("launch.out", "target/launch"))
        var screen = 0
        while (intent != null && screen < 6) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            println("screen ${++screen}: ${cls.name} (application ${app.javaClass.name})")
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            idleUntil(4000) { false } // let the network, Room, Glide and flows settle
            val root = activity.window.decorView
            val png = File(out, "screen$screen-${cls.simpleName}.png")
            root.renderToPng(png)
            println("  screenshot: ${png.path}")
            root.visibleTexts().forEach { println("  $it") }
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
