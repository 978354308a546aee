/*
 * Runs the sport feature end to end against the test server. Each test signs in a fresh guest and
 * drives the screens by tapping their labels. When an activity starts another, the test takes the
 * intent from the starter's shadow and launches the next activity from it. Results are checked
 * both on screen and in what the server stored for the guest's token, read back through
 * testServer() or SportRepository. Loading, saving and membership checks finish asynchronously, so
 * the tests wait with waitFor and idleUntil, while the session test advances the main looper clock
 * to trace timed phases second by second.
 */
package com.thin.app.sport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.thin.app.MainActivity
import com.thin.app.ThinTestRunner
import com.thin.app.core.network.NetworkResult
import com.thin.app.databinding.FragmentLegacyHomeBinding
import com.thin.app.find
import com.thin.app.home.LegacyHomeFragment
import com.thin.app.idleUntil
import com.thin.app.tap
import com.thin.app.testServer
import com.thin.app.visibleTexts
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

@RunWith(ThinTestRunner::class)
class SportJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds MainActivity through create, start and resume, then clicks the sport tab so the sport
     * screen loads; the activity is returned so callers can read the intents it starts.
     */
    private fun sportTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        main.binding.sportTab.performClick()
        return main
    }

    /**
     * The guest's stored custom plan as the test server holds it; the !! fails the test at once if
     * the token has no user.
     */
    private fun customPlan(token: String) = testServer().user(token)!!.obj("sportPlan")

    @Test
    fun sportTabFiltersMovesByAreaAndOpensMoveDetail() {
        signInGuest()
        val host = sportTab()
        val root = host.root()
        root.waitFor("俯卧撑")
        assertTrue(root.visibleTexts().first().startsWith("Hi,"))
        root.tap("核心")
        assertNull(root.find("俯卧撑"))
        root.tap("卷腹")

        // Tapping the crunch card starts a detail activity; its intent is taken from the host's
        // shadow and launched by hand.
        val detail = launch(SportEntryActivity::class.java, shadowOf(host).nextStartedActivity)
        val page = detail.root()
        page.waitFor("收紧腹部抬起肩背")
        assertNotNull(page.find("卷腹"))
        assertNotNull(page.find("3组 × 20个"))
        assertTrue(page.visibleTexts().any { "3.8" in it })
        // The button label repeats the 3 × 20 prescription; pressing it must open the editor page,
        // not a session.
        page.tap("开始训练 · 3组 × 20个")
        assertEquals("EDITOR", shadowOf(detail).nextStartedActivity.getStringExtra("sport_page"))
    }

    @Test
    fun customPlanOfTwoMovesIsEditedSavedAndReopened() {
        val token = signInGuest()
        val editor = launch(SportEntryActivity::class.java, SportActivity.editorIntent(app))
        editor.root().waitFor("＋ 添加动作")
        editor.root().tap("＋ 添加动作")
        val picker = dialogRoot()
        picker.waitFor("俯卧撑")
        picker.tap("俯卧撑，未选择")
        picker.tap("深蹲，未选择")
        picker.tap("已选择2个动作·下一步")
        val page = editor.root()
        page.waitFor("（2个动作）")
        // Only one reps increase is made, and it lands on push-up, whose saved reps are later
        // checked as 13.
        page.tap("增加次数")
        // Moving squat into the first slot makes the saved order squat, push-up.
        page.tap("调整深蹲的顺序")
        dialogRoot().tap("第1个：俯卧撑")
        // The label reads enabled, so this tap turns warm-up off, saved as 0 seconds.
        page.tap("训练前热身，已开启")
        page.tap("组间休息")
        // Set rest is chosen from a popup window, found through the application shadow rather than
        // as a dialog.
        shadowOf(app).latestPopupWindow.contentView.tap("60秒")
        // Leaving with changes asks whether to save; the save runs asynchronously, hence the wait
        // for the editor to finish.
        page.tap("返回")
        dialogRoot().tap("保存")
        assertTrue(idleUntil { editor.isFinishing })
        assertEquals("训练编排已保存", ShadowToast.getTextOfLatestToast())

        val saved = customPlan(token)
        assertEquals(0 to 60, saved["warm_up_seconds"].asInt to saved["set_rest_seconds"].asInt)
        val items = saved.getAsJsonArray("items").map { it.asJsonObject }
        assertEquals(listOf("squat", "pushup"), items.map { it["move"].asJsonObject["id"].asString })
        assertEquals(13, items[1]["reps"].asInt)
        val reopened = launch(SportEntryActivity::class.java, SportActivity.editorIntent(app)).root()
        reopened.waitFor("13 个")
        // Reopening loads from the server: squat must come before push-up in the visible text
        // order.
        assertTrue(reopened.visibleTexts().indexOf("深蹲") < reopened.visibleTexts().indexOf("俯卧撑"))
    }

    @Test
    fun presetTrainingSendsNonMembersToRechargeAndStartsForMembers() {
        signInGuest()
        val tab = sportTab()
        tab.root().waitFor("热门计划")
        tab.root().tap("热门计划")
        val popular = launch(SportEntryActivity::class.java, shadowOf(tab).nextStartedActivity)
        popular.root().waitFor("新手燃脂")
        popular.root().tap("新手燃脂")
        val editor = launch(SportEntryActivity::class.java, shadowOf(popular).nextStartedActivity)
        editor.root().waitFor("开合跳")
        editor.root().tap("开始热身")
        // A guest without membership is sent to recharge; the class is compared by name.
        assertEquals("com.thin.app.recharge.RechargeActivity", shadowOf(editor).nextStartedActivity.component!!.className)

        becomeMember()
        editor.root().tap("开始热身")
        var session: Intent? = null
        // Membership is rechecked asynchronously, so the loop polls the shadow and captures the
        // first intent it finds.
        assertTrue(idleUntil { shadowOf(editor).nextStartedActivity?.also { session = it } != null })
        assertEquals("SESSION", session!!.getStringExtra("sport_page"))
        val plan = SportPlan.decode(session!!.getStringExtra("sport_plan"))!!
        assertEquals(listOf("jumping_jack", "squat", "pushup"), plan.items.map { it.move.id })
    }

    /** Windows count as visible (so the demo GIF plays) only with real graphics. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun sessionGoesFromWarmUpThroughSetsAndRestsToASavedRecord() {
        val token = signInGuest()
        val moves = (runBlocking { SportRepository().catalog() } as NetworkResult.Success).data.moves.associateBy { it.id }
        // Two plank sets of 4 seconds and one squat set of 3 reps, which the phase trace below
        // relies on.
        val plan = SportPlan(listOf(SportSet(moves["plank"]!!, 4, 2, 0.0), SportSet(moves["squat"]!!, 3, 1, 0.0)), 30, 30, 15, 30, 60.0, 0)
        val session = launch(SportEntryActivity::class.java, Intent(app, SportEntryActivity::class.java)
            .putExtra("sport_page", "SESSION").putExtra("sport_plan", plan.encode()).putExtra("sport_title", "测试训练"))
        val page = session.root()
        // Advances the main looper's virtual clock by the given milliseconds, cumulatively, then
        // asserts the phase title is shown, listing the visible texts on failure.
        fun after(ms: Long, title: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            assertNotNull("$title expected in ${page.visibleTexts()}", page.find(title))
        }
        after(0, "训练前热身")
        // Warm-up 30 s, plank 4 s, set rest 15 s, plank 4 s, move rest 30 s, then the squat.
        after(32_000, "训练进行中")
        // Clock trace: 32 s falls in the first plank set (30 to 34), 41 s in set rest (34 to 49),
        // 51 s in the second set (49 to 53), 68 s in move rest (53 to 83) and 84 s in the squat.
        after(9_000, "组间休息")
        after(10_000, "训练进行中")
        after(17_000, "动作间休息")
        after(16_000, "训练进行中")
        // Each loop of the squat's demo GIF counts a rep; the third ends the set without a tap.
        fun play(done: () -> Boolean) = assertTrue(idleUntil(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() })
        // Each poll in play advances the looper 100 ms so the GIF keeps looping, within a 10 000
        // timeout; the counter reaching 2 shows reps are counted mid-set.
        play { page.find("2") != null }
        play { page.find("保存记录")?.isEnabled == true }
        page.tap("保存记录")
        assertTrue(idleUntil { page.find("完成") != null })
        // single() fails unless exactly one record was stored; its title comes from the
        // sport_title extra and its two items from the two moves.
        val record = testServer().user(token)!!.list("sportRecords").single()
        assertEquals("测试训练", record["title"].asString)
        assertEquals(2, record["items"].asJsonArray.size())
        assertEquals("estimate", record["kcal_source"].asString)
    }

    @Test
    fun historyPagesOpensARecordAndDeletesIt() {
        val token = signInGuest()
        val repository = SportRepository()
        // Records start 30 days back and are spaced one hour apart through i × 3 600 000 ms.
        val start = System.currentTimeMillis() - 30 * 86_400_000L
        runBlocking {
            for (i in 1..22) repository.add(SportRecordWrite("r$i", "daily", start + i * 3_600_000L, 600, "UTC", title = "散步$i", manualKcal = i))
        }
        val records = launch(SportEntryActivity::class.java, SportActivity.recordsIntent(app))
        val page = records.root()
        page.waitFor("（22条）")
        val rows = { page.visibleTexts().count { it.matches(Regex("散步\\d+")) } }
        // The first page holds 20 of the 22; load more fetches the last 2, after which the button
        // disappears.
        assertEquals(20, rows())
        page.tap("加载更多")
        assertTrue(idleUntil { rows() == 22 })
        assertNull(page.find("加载更多"))

        page.tap("散步22")
        val detail = launch(SportActivity::class.java, shadowOf(records).nextStartedActivity)
        detail.root().waitFor("本次运动")
        detail.root().tap("删除运动记录")
        dialogRoot().tap("确定")
        assertTrue(idleUntil { detail.isFinishing })
        // Deleting finishes the detail with RESULT_OK for the records page that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        val left = testServer().user(token)!!.list("sportRecords").map { it["title"].asString }
        assertEquals(21, left.size)
        assertFalse("散步22" in left)
    }

    @Test
    fun dailyWalkIsEstimatedFromWeightSavedAndCountsInTheBurn() {
        signInGuest()
        serverPost("app/v1/weight/save", "weight" to "60")
        val host = sportTab()
        host.root().waitFor("俯卧撑")
        host.root().tap("日常运动")
        host.root().waitFor("步行")
        host.root().tap("步行")
        val sheet = dialogRoot()
        // MET 3.5 × 3.5 × 60 kg × 30 min / 200 = 110.25
        sheet.waitFor("110")
        sheet.tap("保存运动记录")
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "运动记录已保存" })

        val today = LocalDate.now().toString()
        val burn = runBlocking { SportRepository().activityBurn(app, today) }!!
        // The 110.25 estimate is stored as 110.3, with one decimal.
        assertEquals(110.3, burn.exerciseKcal!!, 0.001)
        host.binding.homeTab.performClick()
        val home = host.supportFragmentManager.fragments.filterIsInstance<LegacyHomeFragment>().single()
        // The home fragment is found among the host's fragments and its burn card clicked, which
        // opens a dialog listing the burn.
        FragmentLegacyHomeBinding.bind(home.requireView()).activityBurnCard.performClick()
        dialogRoot().waitFor("110")
        dialogRoot().tap("运动训练消耗")
        // Tapping the exercise line starts the records page filtered to today's date.
        val recordsIntent = shadowOf(host).nextStartedActivity
        assertEquals("RECORDS" to today, recordsIntent.getStringExtra("sport_page") to recordsIntent.getStringExtra("sport_date"))
        launch(SportEntryActivity::class.java, recordsIntent).root().waitFor("步行")
        assertTrue((runBlocking { SportRepository().records("daily", today, null) } as NetworkResult.Success).data.items.size == 1)
    }
}
