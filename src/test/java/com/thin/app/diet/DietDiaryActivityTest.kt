/*
 * Robolectric tests of the diet diary screen against the test server. Meals are seeded through
 * saveMeal before the activity opens, so the screen finds them on its first load. The tests cover
 * the receipt view with day switching, opening a food and sharing a PNG; the empty day with the
 * phone-binding gate shown before the camera; the outline drawing in native graphics mode; the
 * editor tools; and the draft saved to Room when a changed editor is left. Waits go through
 * idleUntil for loads, and through settle for timed animations.
 */
package com.thin.app.diet

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.camera.FoodCameraActivity
import com.thin.app.camera.FoodDetailActivity
import com.thin.app.core.media.permission.getCameraPermissions
import com.thin.app.find
import com.thin.app.findViewsWithClass
import com.thin.app.idleUntil
import com.thin.app.testServer
import com.thin.app.tap
import com.thin.app.visibleTexts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime

@RunWith(ThinTestRunner::class)
class DietDiaryActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set when the test instance is created; JUnit creates a new instance for each test, so each
     * test uses the date on which it started.
     */
    private val today = LocalDate.now()

    private fun open(intent: Intent): DietDiaryActivity =
        Robolectric.buildActivity(DietDiaryActivity::class.java, intent).setup().get()

    private fun DietDiaryActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun DietDiaryActivity.decorTexts() = window.decorView.visibleTexts()

    /**
     * Advances the main looper by the given number of seconds (5 by default), so that timed print
     * and outline animations can run to their end.
     */
    private fun settle(seconds: Long = 5) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun receiptPrintsTheDaysMealsChangesDayOpensAFoodAndSharesAPng() {
        // Seeds two meals for today, 230 and 160 kcal, and one 80 kcal meal for yesterday.
        val token = signInGuest()
        saveMeal(token, "米饭", 230, today)
        saveMeal(token, "鸡胸肉", 160, today, LocalTime.of(19, 0), "dinner")
        saveMeal(token, "苹果", 80, today.minusDays(1))
        val activity = open(DietDiaryActivity.intent(app, today.toString()))

        // Today's consumed total is the sum of today's meals only: 230 + 160 = 390.
        assertTrue(idleUntil { activity.text(R.id.consumedText) == "390" })
        val grid = activity.binding.foodGrid
        // Yesterday's meal must not appear in today's grid, so the grid holds exactly two foods.
        assertEquals(2, grid.childCount)
        assertTrue(activity.binding.paperCard.visibleTexts().containsAll(listOf("米饭", "鸡胸肉")))
        settle()
        // The print has finished: the action buttons are enabled.
        assertTrue(activity.binding.shareButton.isEnabled)

        // The seven-day strip ends on today at index 6, as the swipe check at the end shows, so
        // index 5 is yesterday, whose only meal is the 80 kcal one.
        activity.binding.weekRow.getChildAt(5).performClick()
        assertTrue(idleUntil { activity.text(R.id.consumedText) == "80" })
        settle(1)
        activity.binding.foodGrid.getChildAt(0).performClick()
        // nextStartedActivity takes this intent off the queue, so the chooser started by the share
        // button is the next one found.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(FoodDetailActivity::class.java.name, detail.component?.className)

        activity.binding.shareButton.performClick()
        // Rendering and writing the PNG may take a while, hence the 15 s wait; peek leaves the
        // intent in the queue for the next line.
        assertTrue(idleUntil(15_000) { shadowOf(activity).peekNextStartedActivity() != null })
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        // The image is shared through the FileProvider under this authority; the URI's last path
        // segment names a file in the cache directory, and that file must not be empty.
        assertEquals("com.thin.app.fileProvider", uri.authority)
        assertTrue(File(app.cacheDir, uri.lastPathSegment!!).length() > 0)

        // A swipe to the right shows the previous week: the strip ends a week before today.
        val row = activity.binding.weekRow
        // Events go straight to the week row at y 10, with both event times set to 0.
        fun touch(action: Int, x: Float) = row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // The drag runs from x 10 to 10 px short of the right edge, a rightward swipe across
        // nearly the whole row.
        listOf(40f, row.width - 10f).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, row.width - 10f)
        // After one week back, the last cell shows the day of month seven days before today.
        assertTrue(idleUntil { row.getChildAt(6).findViewById<TextView>(R.id.dayLabel).text == "${today.minusDays(7).dayOfMonth}" })
    }

    @Test
    fun anEmptyDayShowsItsDateAndRecordingBindsAGuestsPhoneBeforeTheCamera() {
        // A fresh guest with no meals gives today an empty state.
        signInGuest()
        val activity = open(DietDiaryActivity.intent(app, today.toString()))
        assertTrue(idleUntil { activity.binding.emptyState.isShown })
        // The date is built from year, month and day without zero padding, for example 2024-05-01
        // gives "2024年5月1日".
        assertEquals("${today.year}年${today.monthValue}月${today.dayOfMonth}日", activity.text(R.id.emptyDate))
        activity.binding.startRecordButton.performClick()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // Without a bound phone the record button shows a dialog and starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        // The gate binds a number with the code the server sent, then goes on to the camera.
        shadowOf(app).grantPermissions(*getCameraPermissions().toTypedArray())
        // The first two EditTexts in the dialog, in view order, are the phone field and the code
        // field.
        val (phone, code) = ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithClass<EditText>()
        // Buttons are reached through the layout: child 1 of the code row sends the code, and
        // child 1 of the row after it submits the form.
        val codeRow = code.parent as ViewGroup
        val rows = codeRow.parent as ViewGroup
        phone.setText("13900004444")
        codeRow.getChildAt(1).performClick()
        // The wait ends once the server has recorded a code for this number and the send button
        // has turned disabled.
        assertTrue(idleUntil { testServer().lastSmsCode("13900004444") != null && !codeRow.getChildAt(1).isEnabled })
        code.setText(testServer().lastSmsCode("13900004444"))
        (rows.getChildAt(rows.indexOfChild(codeRow) + 1) as ViewGroup).getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(FoodCameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anOutlineIsDrawnAroundAFullyOpaquePhoto() {
        val view = FoodOutlineImageView(app)
        // A fully opaque 100×50 blue photo is placed in a 200×200 view, so it does not fill the
        // whole view.
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        view.layout(0, 0, 200, 200)
        // The outline change is animated, so settle(1) lets it finish before the view is drawn.
        view.animateOutlineChange(FoodEditSelectionView.BorderStyle.SOLID, Color.RED)
        settle(1)
        val shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        // The test passes if any pixel is strongly red and low in blue; such a pixel can come from
        // the red outline and not from the blue photo.
        assertTrue((0 until 200).any { y -> (0 until 200).any { x -> shot.getPixel(x, y).let { Color.red(it) > 200 && Color.blue(it) < 60 } } })
    }

    @Test
    fun editorToolsSetOutlinesAddAStickerAndATextAndLeaveAFoodOutOfThePrint() {
        val token = signInGuest()
        saveMeal(token, "米饭", 230, today, LocalTime.of(8, 5), "breakfast")
        saveMeal(token, "鸡胸肉", 160, today, LocalTime.of(19, 40), "dinner")
        // editorIntent opens the diary straight into the editor panel.
        val activity = open(DietDiaryActivity.editorIntent(app, today.toString()))
        assertTrue(idleUntil { activity.binding.editFoodGrid.childCount == 2 })
        assertEquals(View.VISIBLE, activity.binding.editorPanel.visibility)

        activity.binding.outlineTab.performClick()
        assertEquals(View.VISIBLE, activity.binding.outlineOptions.visibility)
        // The dashed style must be applied to every food image, both of the two here.
        activity.binding.dashedOutlineButton.performClick()
        val images = activity.binding.editFoodGrid.findViewsWithClass<FoodOutlineImageView>()
        assertEquals(2, images.size)
        assertTrue(images.all { it.outlineStyle == FoodEditSelectionView.BorderStyle.DASHED })

        activity.binding.backgroundTab.performClick()
        // Background and sticker options load after their tab is clicked; the tests wait for at
        // least 4 and then at least 6 image options.
        assertTrue(idleUntil { activity.binding.decorationOptions.findViewsWithClass<android.widget.ImageView>().size >= 4 })
        activity.binding.stickerTab.performClick()
        assertTrue(idleUntil { activity.binding.decorationOptions.findViewsWithClass<android.widget.ImageView>().size >= 6 })
        // The sticker is picked by its text label.
        activity.binding.decorationOptions.tap("爱心")
        activity.binding.textTab.performClick()
        val decor = activity.window.decorView
        // The text input is not part of the activity binding; it is looked up from the window's
        // decor view once it is shown.
        assertTrue(idleUntil { decor.findViewById<View>(R.id.textInput)?.isShown == true })
        decor.findViewById<EditText>(R.id.textInput).setText("早安")
        decor.findViewById<View>(R.id.textConfirm).performClick()
        // Both the sticker and the text must end up in the sticker layer above the print.
        assertTrue(idleUntil { listOf("爱心", "早安").all { activity.binding.diaryStickers.find(it) != null } })

        // The food picker lists the day's foods with their record times; one left out leaves the print.
        activity.binding.foodTab.performClick()
        // The record times shown in the picker match the LocalTimes passed to saveMeal: 08:05 and
        // 19:40.
        assertTrue(idleUntil { activity.decorTexts().containsAll(listOf("08:05", "19:40")) })
        decor.tap("从打印移除米饭")
        decor.tap("确认")
        // Confirming removes the left-out food from the grid, leaving one food.
        assertTrue(idleUntil { activity.binding.editFoodGrid.childCount == 1 })
        assertTrue(activity.binding.editFoodGrid.find("米饭") == null)
    }

    @Test
    fun leavingAChangedEditorSavesADraftToRoom() {
        val token = signInGuest()
        saveMeal(token, "米饭", 230, today)
        val activity = open(DietDiaryActivity.editorIntent(app, today.toString()))
        assertTrue(idleUntil { activity.binding.editFoodGrid.childCount == 1 })
        // Letting the editor settle first means the star outline is the only change made after
        // loading.
        settle(1)
        activity.binding.outlineTab.performClick()
        activity.binding.starOutlineButton.performClick()

        activity.binding.backButton.performClick()
        // Leaving a changed editor asks for confirmation before it finishes.
        assertTrue(idleUntil { activity.window.decorView.findViewById<View>(R.id.confirmButton)?.isShown == true })
        activity.window.decorView.findViewById<View>(R.id.confirmButton).performClick()
        // Saving the draft, including its cover image, happens before the activity finishes; the
        // wait allows up to 10 s for it.
        assertTrue(idleUntil(10_000) { activity.isFinishing })
        val drafts = runBlocking { DietDiaryDraftStore(app).all() }
        // Exactly one draft exists, it is for today, and its cover file must not be empty.
        assertEquals(listOf(today.toString()), drafts.map { it.recordDate })
        assertTrue(File(drafts.single().coverPath).length() > 0)
    }
}
