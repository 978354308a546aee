/*
 * Robolectric tests for shared UI pieces: the startup privacy dialog, a swipeable row with a
 * hidden menu, the web page activity with its error and retry, and the image crop engine. Most
 * tests build a bare Host activity, attach the piece under test, drive it with clicks, touch
 * events or direct client callbacks, and then let the main looper run until the expected state
 * appears. Each test builds its own activity, so no state carries over from one test to the next.
 */
package com.thin.app.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.camera.turnedPhoto
import com.thin.app.core.media.mediaselect.ImageFileCropEngine
import com.thin.app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ThinTestRunner::class)
class CoreUiTest {
    /**
     * Bare host activity; the theme has to be set before super.onCreate so that AppCompat widgets
     * and dialogs inflate with the app theme.
     */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.Theme_JinRiQingKa)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * Opens a fresh host, shows the privacy dialog, clicks the given button and returns the
     * "agreed" flag from the fragment result; the value stays null unless a result arrives.
     */
    private fun privacyAnswer(buttonId: Int): Boolean? {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        var answer: Boolean? = null
        val opened = mutableListOf<String>()
        // The listener is registered before the dialog is shown and under the same request key
        // passed to show, so the result is not missed.
        activity.supportFragmentManager.setFragmentResultListener("startup_privacy", activity) { _, result ->
            answer = result.getBoolean("agreed")
        }
        // The last lambda receives any agreement or privacy link the dialog opens; those URLs are
        // collected here.
        PrivacyPolicyDialogFragment.show(activity.supportFragmentManager, "startup_privacy", "https://h/agreement", "https://h/privacy") { url, _ -> opened += url }
        idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        // single() fails the test if the dialog is missing or if more than one fragment is
        // attached.
        val dialog = activity.supportFragmentManager.fragments.single() as PrivacyPolicyDialogFragment
        // The dialog must not be cancelable, so the user can leave it only through one of the two
        // buttons.
        assertFalse(dialog.isCancelable)
        dialog.requireView().findViewById<View>(buttonId).performClick()
        idleUntil { answer != null }
        return answer
    }

    @Test
    fun privacyDialogHandsBackAgreeAndDecline() {
        // Agree must hand back true and decline must hand back false; each call builds a separate
        // activity.
        assertEquals(true, privacyAnswer(com.thin.app.core.ui.R.id.agreeButton))
        assertEquals(false, privacyAnswer(com.thin.app.core.ui.R.id.disagreeButton))
    }

    /** Lets the row's settle animation run to its end (the scroller advances on the looper's clock, on draw). */
    private fun settle(row: SwipeMenuLayout) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        // Calling computeScroll directly does the work of a draw pass, applying the scroller's
        // position for the advanced clock.
        row.computeScroll()
    }

    @Test
    fun swipeMenuOpensOnADragAndCloses() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        // Content is 300 px wide and the menu is 120 px wide, so a fully open row has scrollX 120.
        val row = SwipeMenuLayout(activity).apply {
            addView(TextView(activity).apply { text = "row" }, android.view.ViewGroup.MarginLayoutParams(300, 80))
            addView(TextView(activity).apply { text = "delete" }, android.view.ViewGroup.MarginLayoutParams(120, 80))
        }
        activity.setContentView(FrameLayout(activity).apply { addView(row, FrameLayout.LayoutParams(300, 80)) })
        // Touches only make sense once layout has given the row its 300 px width.
        idleUntil { row.width == 300 }
        // Each event is at y 40, the middle of the 80 px row, and is dispatched to the row as soon
        // as it is built.
        fun touch(action: Int, x: Float) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 40f, 0).also {
            row.dispatchTouchEvent(it)
        }
        fun dragOpen() {
            // A drag from 280 to 140 covers 140 px to the left, more than the 120 px menu, so the
            // row settles fully open at scrollX 120.
            touch(MotionEvent.ACTION_DOWN, 280f)
            for (x in listOf(260f, 220f, 180f, 140f)) touch(MotionEvent.ACTION_MOVE, x)
            touch(MotionEvent.ACTION_UP, 140f)
            settle(row)
            assertEquals(120, row.scrollX)
        }
        dragOpen()
        // closeOpenMenu is called on the class rather than on the row, yet it closes this row, the
        // one currently open.
        SwipeMenuLayout.closeOpenMenu()
        settle(row)
        assertEquals(0, row.scrollX)

        // A tap on the open row's content closes it.
        dragOpen()
        // A down and an up at the same point with no move in between count as a tap on the open
        // row.
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 100f)
        settle(row)
        assertEquals(0, row.scrollX)

        // With swiping turned off, the same drag must leave the row closed, so no settle is needed
        // before the check.
        row.setSwipeEnabled(false)
        touch(MotionEvent.ACTION_DOWN, 280f)
        touch(MotionEvent.ACTION_MOVE, 140f)
        touch(MotionEvent.ACTION_UP, 140f)
        assertEquals(0, row.scrollX)
    }

    @Test
    fun webPageLoadsShowsAnErrorAndRetries() {
        val context: Context = org.robolectric.RuntimeEnvironment.getApplication()
        // The intent carries the page URL and the title; setup alone must load the URL into the
        // WebView.
        val activity = Robolectric.buildActivity(BaseWebActivity::class.java, BaseWebActivity.intent(context, "https://h/page", "Help")).setup().get()
        val web = activity.findViewById<WebView>(com.thin.app.core.ui.R.id.webView)
        val error = activity.findViewById<View>(com.thin.app.core.ui.R.id.errorLayout)
        assertEquals("https://h/page", shadowOf(web).lastLoadedUrl)

        // This is the client the activity installed on its WebView; its callbacks are invoked
        // directly here in place of a real failed load.
        val client = shadowOf(web).webViewClient
        // The request is marked as a main-frame request, the case in which the test expects the
        // error layout to appear.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://h/page")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        client.onReceivedError(web, request, null as WebResourceError?)
        // onPageFinished follows the error, as it does in a real failed load, and the error layout
        // must still be visible afterwards.
        client.onPageFinished(web, "https://h/page")
        assertTrue(error.isVisible)

        // Loading about:blank changes the last loaded URL, so the reload that the retry button
        // triggers can be observed.
        web.loadUrl("about:blank")
        activity.findViewById<View>(com.thin.app.core.ui.R.id.retryButton).performClick()
        idleUntil { shadowOf(web).lastLoadedUrl == "https://h/page" }
        assertEquals("https://h/page", shadowOf(web).lastLoadedUrl)
        assertFalse(error.isVisible)
    }

    /**
     * Host fragment for the crop step; it keeps the output URI from EXTRA_OUTPUT in the result
     * data.
     */
    class CropResult : androidx.fragment.app.Fragment() {
        /**
         * Null until the crop step answers; the test clears it between the two crops so each wait
         * observes its own result.
         */
        var output: Uri? = null

        @Deprecated("The crop step answers through it, as PictureSelector reads it.")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
            @Suppress("DEPRECATION")
            output = data?.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)
        }
    }

    @Test
    fun cropHandsBackTheCentreAtTheAspect() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = CropResult()
        // commitNow attaches the fragment at once, so the crop can start from it on the next line.
        activity.supportFragmentManager.beginTransaction().add(fragment, "crop").commitNow()
        val source = java.io.File(activity.cacheDir, "wide.png")
        // The source image is a 200×100 PNG, twice as wide as it is tall.
        source.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A 1:1 aspect on 200×100 keeps the centred 100×100 square; no destination is given, and
        // the source path is passed in the list.
        ImageFileCropEngine(activity, 1f, 1f).onStartCrop(fragment, Uri.fromFile(source), null, arrayListOf(source.path), 7)
        assertTrue(idleUntil { fragment.output != null })
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(fragment.output!!.path, bounds)
        assertEquals(100 to 100, bounds.outWidth to bounds.outHeight)
        // Cropping writes a separate output file and leaves the source file where it was.
        assertTrue(source.exists())

        // A phone photo kept sideways (400×200) with an orientation tag is cut upright: 200×400 at 2:1 gives 200×100.
        fragment.output = null
        val turned = turnedPhoto(activity.cacheDir)
        // The second crop asks for a 2:1 aspect.
        ImageFileCropEngine(activity, 2f, 1f).onStartCrop(fragment, Uri.fromFile(turned), null, arrayListOf(turned.path), 7)
        assertTrue(idleUntil { fragment.output != null })
        // The bounds options are reused with inJustDecodeBounds still set, so only the output size
        // is read.
        BitmapFactory.decodeFile(fragment.output!!.path, bounds)
        assertEquals(200 to 100, bounds.outWidth to bounds.outHeight)
    }
}
