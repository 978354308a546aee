/*
 * Tests of the diet diary drafts: the drafts grid activity and the DietDiaryDraftStore behind it.
 * Each test first deletes every stored draft, then creates drafts with small PNG covers in the
 * cache directory. The first test opens a draft into the diary, changes the editor date, and then
 * deletes a draft in manage mode; the second test checks the store on its own.
 */
package com.thin.app.diet

import android.graphics.Bitmap
import android.view.View
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.find
import com.thin.app.idleUntil
import com.thin.app.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(ThinTestRunner::class)
class DietDiaryDraftsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes an 8×8 PNG into the cache directory to serve as a draft cover.
     */
    private fun cover(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun draftsGridOpensADraftAndDeletesTheSelectedOnes() {
        signInGuest()
        val store = DietDiaryDraftStore(app)
        // Deleting every existing draft first means the list holds only the two drafts created
        // below.
        runBlocking { store.delete(store.all().map { it.id }.toSet()) }
        val first = runBlocking { store.create("2024-05-01", cover("a.png")) }
        runBlocking { store.create("2024-05-02", cover("b.png")) }
        val activity = Robolectric.buildActivity(DietDiaryDraftsActivity::class.java, DietDiaryDraftsActivity.intent(app)).setup().get()
        val list = activity.binding.draftList
        assertTrue(idleUntil { list.childCount == 2 })

        // Child 0 is the draft created first, the one for 2024-05-01, since the store lists drafts
        // in creation order.
        list.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DietDiaryActivity::class.java.name, opened.component?.className)
        assertEquals(first.id, opened.getLongExtra("extra_draft_id", 0))
        assertEquals("2024-05-01", opened.getStringExtra("extra_date"))
        // The diary opens on the draft's cover; another date in the editor leaves the cover behind.
        val diary = Robolectric.buildActivity(DietDiaryActivity::class.java, opened).setup().get()
        assertTrue(idleUntil { diary.binding.draftPreview.isShown && diary.binding.draftPreview.drawable != null })
        diary.binding.editorDate.performClick()
        // Calendar cells are labelled with the date and a food count; 2024-05-02 has no meals.
        assertTrue(idleUntil { diary.window.decorView.find("2024-05-02，0个食物") != null })
        diary.window.decorView.tap("2024-05-02，0个食物")
        diary.window.decorView.findViewById<View>(R.id.calendarConfirm).performClick()
        // The editor shows the picked date as 2024/05/02, and the draft's cover preview is hidden
        // once the date differs from the draft's date.
        assertTrue(idleUntil { diary.binding.editorDate.text == "2024/05/02" && !diary.binding.draftPreview.isShown })

        // In manage mode a click selects the draft instead of opening it; here it selects the
        // 2024-05-01 draft.
        activity.binding.manageButton.performClick()
        list.getChildAt(0).performClick()
        activity.binding.deleteButton.performClick()
        assertTrue(idleUntil { activity.window.decorView.findViewById<View>(R.id.confirmButton)?.isShown == true })
        activity.window.decorView.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(idleUntil { list.childCount == 1 })
        assertEquals(listOf("2024-05-02"), runBlocking { store.all() }.map { it.recordDate })
        // Deleting a draft also deletes its cover file.
        assertTrue(!File(first.coverPath).exists())
    }

    @Test
    fun draftStoreKeepsCreationOrderAndDropsDraftsWhoseCoverIsGone() = runBlocking {
        val store = DietDiaryDraftStore(app)
        store.delete(store.all().map { it.id }.toSet())
        val a = store.create("2024-06-01", cover("c.png"))
        val b = store.create("2024-06-02", cover("d.png"))
        val c = store.create("2024-06-03", cover("e.png"))
        assertEquals(listOf(a.id, b.id, c.id), store.all().map { it.id })
        // Deleting only b's cover file is enough to drop b from both all() and find().
        File(b.coverPath).delete()
        assertEquals(listOf(a.id, c.id), store.all().map { it.id })
        assertNull(store.find(b.id))
        store.delete(setOf(a.id, c.id))
        assertTrue(store.all().isEmpty())
        assertTrue(!File(a.coverPath).exists())
    }
}
