/*
 * Checks sport rules at their edges. The daily sheet needs a weight before it can estimate and
 * accepts only 0 to 10000 kcal. resolveActivityBurn drops invalid figures and falls back to local
 * steps. The editor holds counts at their limits and refuses a save once the server's revision has
 * moved past the one it loaded.
 */
package com.thin.app.sport

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.thin.app.ThinTestRunner
import com.thin.app.core.network.NetworkResult
import com.thin.app.find
import com.thin.app.idleUntil
import com.thin.app.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class SportRulesTest {
    /**
     * Hosts SportFragment in a bare activity, with commitNow so its view exists at once, opens the
     * daily tab and taps the entry; each call builds a new host and returns the newest dialog.
     */
    private fun dailySheet(entry: String) = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().let { host ->
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SportFragment()).commitNow()
        host.root().waitFor("俯卧撑")
        host.root().tap("日常运动")
        host.root().waitFor("步行")
        host.root().tap(entry)
        dialogRoot()
    }

    @Test
    fun dailyEstimateNeedsWeightAndUsesTheMatchingTypeMet() {
        signInGuest()
        val walk = dailySheet("步行")
        // With no weight stored the sheet only prompts, and saving is refused with a toast.
        walk.waitFor("填写体重后即可估算")
        walk.tap("保存运动记录")
        assertEquals("请填写本次运动体重", ShadowToast.getTextOfLatestToast())

        serverPost("app/v1/weight/save", "weight" to "60")
        val custom = dailySheet("自定义运动")
        (custom.find("运动名称，最多 10 字") as EditText).setText("跑步")
        // MET 9.8 × 3.5 × 60 kg × 30 min / 200 = 308.7, one decimal in custom mode
        custom.waitFor("308.7")
        assertNotNull(custom.find("参考：跑步 · 点击更换"))
        val kcal = custom.find("消耗热量，单位千卡") as EditText
        // 20000 is outside the allowed range, so an error shows and save is disabled; 0 is
        // accepted and saved as exercise only.
        kcal.setText("20000")
        assertNotNull(custom.find("请输入 0–10000 kcal 的热量"))
        assertFalse(custom.find("保存运动记录")!!.isEnabled)
        kcal.setText("0")
        assertNotNull(custom.find("本次仅记录运动"))
        assertTrue(custom.find("保存运动记录")!!.isEnabled)
    }

    @Test
    fun activityBurnKeepsOnlyValidFiguresAndFallsBackToLocalSteps() {
        // The first case sums 120 and the local 30 into 150; NaN and -5 are dropped, leaving only
        // the local 40; the third case takes its 500 outright instead of summing; with no summary
        // and no steps the result is null.
        assertEquals(150.0, resolveActivityBurn("d", SportDaySummary("d", 120.0, null, null), 30)!!.activityKcal!!, 0.0)
        val invalid = resolveActivityBurn("d", SportDaySummary("d", Double.NaN, -5.0, null), 40)!!
        assertNull(invalid.exerciseKcal)
        assertEquals(40.0, invalid.activityKcal!!, 0.0)
        assertEquals(500.0, resolveActivityBurn("d", SportDaySummary("d", 120.0, 30.0, 500.0), 7)!!.activityKcal!!, 0.0)
        assertNull(resolveActivityBurn("d", null, null))
    }

    @Test
    fun editorKeepsCountsInRangeAndRefusesAStaleSave() {
        signInGuest()
        val repository = SportRepository()
        val moves = (runBlocking { repository.catalog() } as NetworkResult.Success).data.moves.associateBy { it.id }
        val stored = (runBlocking { repository.custom() } as NetworkResult.Success).data
        // Seeding squat at 1 rep and 20 sets puts both counts at the limits the taps below test;
        // copy keeps the stored revision, so this save is accepted.
        runBlocking { repository.saveCustom(stored.copy(items = listOf(SportSet(moves["squat"]!!, 1, 20, 0.0)))) }
        val editor = Robolectric.buildActivity(SportEntryActivity::class.java, SportActivity.editorIntent(RuntimeEnvironment.getApplication())).setup().get()
        val page = editor.root()
        page.waitFor("1 个")
        page.tap("减少次数")
        page.tap("增加组数")
        assertNotNull(page.find("1 个"))
        assertNotNull(page.find("20 组"))
        page.tap("增加次数")

        // Another device saves meanwhile, so this editor's revision is stale.
        val latest = (runBlocking { repository.custom() } as NetworkResult.Success).data
        // Re-saving the latest plan moves the server revision past the one the editor loaded.
        runBlocking { repository.saveCustom(latest) }
        page.tap("返回")
        dialogRoot().tap("保存")
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "训练编排版本已变化，本次修改未保存" })
        // The refused save keeps the editor open.
        assertFalse(editor.isFinishing)
    }
}
