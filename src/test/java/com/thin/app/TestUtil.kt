package com.thin.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until [cond] holds (background work such as Room or Glide posts back to it). */
fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return cond()
}

fun View.renderToPng(file: File): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return bitmap
}

fun View.visibleTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return out
}

/** The shown view whose text (or content description) is [text], or null. */
fun View.find(text: String): View? {
    if (!isShown) return null
    if ((this as? TextView)?.text?.toString() == text || contentDescription?.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
    return null
}

/** This view and every view under it that is a [T]. */
inline fun <reified T : View> View.findViewsWithClass(): List<T> = allViews.filterIsInstance<T>().toList()

/** Clicks the view showing [text] through the nearest ancestor that handles clicks. */
fun View.tap(text: String) {
    var view: View? = find(text) ?: error("\"$text\" not shown in ${visibleTexts()}")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
}

/**
 * Creates the manifest's content providers the way the system does before Application.onCreate
 * (Robolectric only creates one lazily, on first use): androidx.startup's InitializationProvider
 * then runs its initializers (ProcessLifecycleOwner, EmojiCompat, ProfileInstaller).
 */
fun installManifestProviders(context: android.content.Context) {
    val info = context.packageManager.getPackageInfo(context.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
    for (p in info.providers.orEmpty()) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(p.name) as Class<android.content.ContentProvider>
        org.robolectric.Robolectric.buildContentProvider(cls).create(p)
    }
}

/** Number of distinct colours in a bitmap (sampled), to tell a real render from a blank one. */
fun Bitmap.distinctColors(step: Int = 3): Int {
    val set = HashSet<Int>()
    for (y in 0 until height step step) for (x in 0 until width step step) set += getPixel(x, y)
    return set.size
}

/** Clears a Kotlin singleton's cached instance (objects keep state across tests in one Robolectric sandbox). */
fun resetStatic(owner: Class<*>, field: String, value: Any? = null) {
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
}
