/*
 * Tests the beverage shortcuts on a 360x640 dp screen. The popup behind More picks 汤 and 白开水, its
 * Custom drink entry opens the editor, and the editor saves a named drink with an icon to the
 * server. The view model's order is then saved directly, checking that the draft's items come
 * first and the rest follow in server order. The popup's list is laid out only as frames run, so
 * the frames helper is used instead of plain idleUntil.
 */
package com.thin.app.water

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.thin.app.ThinTestRunner
import com.thin.app.idleUntil
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.serverUser
import com.thin.app.plan.signInGuest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A phone-sized screen: Robolectric's default 320x470 dp sheet shows five of the six rows, so 汤 sits below the fold. */
@RunWith(ThinTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WaterBeverageTest {
    /**
     * Returns the first shown TextView with exactly this text, searching depth first, or null.
     */
    private fun View.byText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).byText(text) }
        else -> null
    }

    /** Lets frames run so the popup's list is laid out and bound. */
    private fun frames(cond: () -> Boolean) = idleUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); cond() }

    @Test
    fun pickBeveragesFromThePopupAndAddACustomOne() {
        signInGuest()
        val activity = Robolectric.buildActivity(WaterActivity::class.java, WaterActivity.intent(RuntimeEnvironment.getApplication(), PlanMapper.todayDate())).setup().get()
        val shortcuts = activity.binding.beverageShortcuts
        // Five of the six drinks plus More.
        assertTrue(idleUntil { shortcuts.childCount == 6 })
        shortcuts.getChildAt(5).performClick()
        val decor = activity.window.decorView as ViewGroup
        assertTrue(frames { decor.byText("汤") != null })
        // The sheet is the decor's last child; the shortcut tiles beneath it carry the same names.
        val sheet = decor.getChildAt(decor.childCount - 1)
        (sheet.byText("汤")!!.parent as View).performClick()
        (sheet.byText("白开水")!!.parent as View).performClick()
        sheet.byText("Done")!!.performClick()
        // After the picks, the row starts with 茶 and shows 汤 in its fifth tile.
        assertTrue(idleUntil { shortcuts.getChildAt(0).contentDescription == "茶" && shortcuts.getChildAt(4).contentDescription == "汤" })

        shortcuts.getChildAt(5).performClick()
        assertTrue(frames { decor.byText("Custom drink") != null })
        decor.byText("Custom drink")!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WaterBeverageEditorActivity::class.java.name, started.component!!.className)

        val editor = Robolectric.buildActivity(WaterBeverageEditorActivity::class.java, started).setup().get()
        val page = editor.window.decorView
        // Finds the first EditText anywhere in the page and uses it as the drink's name field.
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(page)!!.setText("柠檬水")
        assertTrue(idleUntil { (iconRow(page)?.childCount ?: 0) > 0 })
        // The fifth icon, which the server record below stores as juice.
        iconRow(page)!!.getChildAt(4).performClick()
        page.byText("Save")!!.performClick()
        assertTrue(idleUntil { editor.isFinishing })
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Exactly one beverage on the server has the source custom.
        val custom = serverUser().list("beverages").single { it.get("source").asString == "custom" }
        assertEquals("柠檬水", custom.get("name").asString)
        assertEquals("juice", custom.get("icon").asString)

        // A saved order keeps the draft's known items first and the rest in server order.
        val beverages = runBlocking { activity.viewModel.refreshBeverages()!! }
        // The draft lists beverages[5] and then beverages[0]. The result starts with soup and
        // water, followed by tea, the first of the rest in server order.
        val order = runBlocking { activity.viewModel.saveBeverageOrder(listOf(beverages[5], beverages[0])) }!!
        assertEquals(listOf("soup", "water", "tea"), order.take(3).map { it.id })
        assertEquals(listOf("soup", "water", "tea"), serverUser().list("beverages").take(3).map { it.get("id").asString })
    }

    /** The editor's row of icons: the first horizontal scroller's content. */
    private fun iconRow(root: View): ViewGroup? = when (root) {
        is android.widget.HorizontalScrollView -> root.getChildAt(0) as ViewGroup
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { iconRow(root.getChildAt(it)) }
        else -> null
    }
}
