/*
 * Exercises the Mine screens under Robolectric from end to end. Every test first calls
 * signInGuest, so later reads of serverUser() and SessionManager refer to that guest. Each test
 * then builds an activity or opens MineFragment, acts on its views and top popups, and waits with
 * idleUntil for the asynchronous work to settle. It checks the outcome in three places: the UI,
 * the server's user record, and local stores or the session.
 */
package com.thin.app.mine

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.SystemClock
import android.widget.EditText
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.camera.platePhoto
import com.thin.app.core.auth.SessionManager
import com.thin.app.idleUntil
import com.thin.app.kindspop.tap
import com.thin.app.kindspop.topPopup
import com.thin.app.guide.GuideActivity
import com.thin.app.login.BindPhoneActivity
import com.thin.app.login.LoginActivity
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.serverUser
import com.thin.app.plan.signInGuest
import com.thin.app.push.NotificationSettingsActivity
import com.thin.app.push.PushDeviceStore
import com.thin.app.push.PushReminderType
import com.thin.app.push.PushSettingsStore
import com.thin.app.push.UmengPushInitializer
import com.thin.app.resetStatic
import com.thin.app.takeaway.TakeawayLockActivity
import com.thin.app.testServer
import com.thin.app.web.AppWebActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class MineJobsTest {
    /**
     * A getter rather than a stored value, so each access reads the current test's application
     * instead of one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() drives MineActivity through its lifecycle to resumed, so the fragment in
     * mineContainer exists when it is looked up; any other or missing fragment makes the cast fail
     * the test.
     */
    private fun openMine(): MineFragment {
        val activity = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.mineContainer) as MineFragment
    }

    @Test
    fun waterTargetFromTheNumberPopupReachesServerAndStore() {
        signInGuest()
        val mine = openMine()
        // Waiting for the guest nickname means the profile has loaded before the card is tapped.
        assertTrue(idleUntil { mine.binding.nicknameText.text.startsWith("游客") })
        mine.binding.waterTargetCard.performClick()
        val popup = mine.requireActivity().topPopup()
        popup.findViewById<EditText>(R.id.amountInput).setText("2500")
        popup.tap(R.id.confirmButton)
        // The value 2500 must appear in three places: the card, the server's plan.water_target,
        // and PlanTargetStore.
        assertTrue(idleUntil { mine.binding.waterTargetValue.text.toString() == "2500" })
        assertEquals(2500, serverUser().obj("plan").get("water_target").asInt)
        assertEquals(2500, PlanTargetStore.resolve(app).waterMl)
    }

    @Test
    fun rowsOpenTheirScreensAndDeleteOpensTheCloseAccountPage() {
        signInGuest()
        val mine = openMine()
        val b = mine.binding
        // Each row is paired with the activity its click must start.
        val screens = listOf(b.planItem.root to GuideActivity::class, b.bindPhoneItem.root to BindPhoneActivity::class, b.feedbackItem.root to FeedbackActivity::class,
            b.messageNotificationItem.root to NotificationSettingsActivity::class, b.userInfoItem.root to PersonalInfoActivity::class, b.takeawayLockAction to TakeawayLockActivity::class)
        for ((row, screen) in screens) {
            row.performClick()
            // nextStartedActivity removes the intent it returns, so each click is checked against
            // its own intent; a row that starts nothing yields null and fails.
            assertEquals(screen.java.name, shadowOf(mine.requireActivity()).nextStartedActivity.component?.className)
        }
        // Deleting the account goes through a confirm popup and then opens the close-account web
        // page, chosen by the page_type extra.
        b.deleteItem.root.performClick()
        mine.requireActivity().topPopup().tap(R.id.confirmButton)
        val web = shadowOf(mine.requireActivity()).nextStartedActivity
        assertEquals(AppWebActivity::class.java.name, web.component?.className)
        assertEquals(AppWebActivity.PAGE_CLOSE_ACCOUNT, web.getStringExtra("page_type"))
    }

    @Test
    fun logoutUnbindsPushEndsTheServerSessionAndOpensLogin() {
        val token = signInGuest().token
        // Giving the server user a device token lets the last assertion prove that logout unbinds
        // push.
        val user = serverUser().apply { obj("push").addProperty("device_token", "device-1") }
        val mine = openMine()
        mine.binding.logoutItem.root.performClick()
        mine.requireActivity().topPopup().tap(R.id.confirmButton)
        var started: Intent? = null
        // The intent is captured inside the wait because nextStartedActivity consumes it; polling
        // it a second time would return null.
        assertTrue(idleUntil { shadowOf(mine.requireActivity()).nextStartedActivity?.also { started = it } != null })
        assertEquals(LoginActivity::class.java.name, started!!.component?.className)
        // CLEAR_TASK shows the login screen replaces the whole task, not just this screen.
        assertTrue(started!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(SessionManager.get().currentSession())
        // The old token no longer maps to a user, so the session ended on the server as well as
        // locally.
        assertNull(testServer().user(token))
        assertFalse(user.obj("push").has("device_token"))
    }

    @Test
    fun personalInfoSavesNicknameAndUploadedAvatarToTheProfile() {
        signInGuest()
        val activity = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        activity.binding.nicknameRow.performClick()
        val popup = activity.topPopup()
        // The surrounding spaces are trimmed on saving, as the UI and server checks below expect.
        popup.findViewById<EditText>(R.id.nicknameInput).setText("  小青  ")
        popup.tap(R.id.confirmButton)
        assertTrue(idleUntil { activity.binding.nicknameValue.text.toString() == "小青" })
        assertEquals("小青", serverUser().nickname)

        // As the avatar picker hands over the chosen image.
        val file = File(app.cacheDir, "avatar.png")
        // An 8×8 PNG is enough to let the upload be compared byte for byte with what the server
        // stored.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.viewModel.updateAvatar(file)
        // The server keeps the avatar before the app's session takes its answer: wait for the session.
        assertTrue(idleUntil(10_000) { SessionManager.get().currentSession()?.avatarUrl.orEmpty().isNotBlank() })
        assertEquals(serverUser().avatar, SessionManager.get().currentSession()?.avatarUrl)
        assertTrue(testServer().uploaded(serverUser().avatar).contentEquals(file.readBytes()))
    }

    @Test
    fun feedbackNeedsADetailThenReachesTheServer() {
        signInGuest()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val b = activity.binding
        // Submitting with no detail only shows the required-detail toast; no feedback reaches the
        // server.
        b.submitButton.performClick()
        assertEquals(activity.getString(R.string.feedback_detail_required), ShadowToast.getTextOfLatestToast())
        assertTrue(serverUser().list("feedback").isEmpty())

        b.bugChip.performClick()
        b.detailInput.setText("打卡后首页数字没有刷新")
        b.contactInput.setText("13800138000")
        Thread.sleep(510) // the submit button ignores a second tap within half a second
        b.submitButton.performClick()
        assertTrue(idleUntil { serverUser().list("feedback").isNotEmpty() })
        // The stored content is built as "[" + chip tag + "] contact: " + contact + a newline +
        // detail.
        assertEquals("[Bug] contact: 13800138000\n打卡后首页数字没有刷新", serverUser().list("feedback")[0].get("content").asString)
        assertTrue(idleUntil { activity.isFinishing })
    }

    @Test
    fun feedbackKeepsItsPickedImageWhenTheScreenIsRecreated() {
        signInGuest()
        // Granting these permissions lets the picker open without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        // PictureSelector drops an open within 600 ms of its last one (SystemClock), and Robolectric's clock restarts at 100 ms.
        resetStatic(DoubleUtils::class.java, "lastClickTime", SystemClock.elapsedRealtime() - 600)
        controller.get().binding.imageGrid.getChildAt(0).performClick() // the add tile
        // The result listener is set only once the picker has opened, so its presence shows the
        // add tile worked.
        assertTrue(idleUntil { SelectorProviders.getInstance().selectorConfig.onResultCallListener != null })
        // This hands over one photo as though the user picked it in the picker.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia(app, platePhoto(app.cacheDir).path)))
        // The grid goes from 1 child (the add tile) to 2 (image plus tile).
        assertTrue(idleUntil { controller.get().binding.imageGrid.childCount == 2 })
        // single() also asserts that exactly one copy was made into feedback_images.
        val copy = File(app.cacheDir, "feedback_images").listFiles()!!.single()

        // Recreation must keep both the grid and the copied file; only a real finish below deletes
        // the copy.
        controller.recreate()
        assertEquals(2, controller.get().binding.imageGrid.childCount)
        assertEquals(app.getString(R.string.feedback_images_count, 1), controller.get().binding.imageCount.text.toString())
        assertTrue(copy.exists())
        controller.get().finish()
        controller.pause().stop().destroy()
        assertFalse(copy.exists())
    }

    @Test
    fun notificationSwitchIsBoundAndKeptOnServerAndDevice() {
        signInGuest()
        UmengPushInitializer.preInit(app)
        // Initialising push produces the device token that the screen binds to the server on load.
        UmengPushInitializer().initialize(app)
        val controller = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup()
        val activity = controller.get()
        // loading turns false once the settings have been fetched and the device token bound.
        assertTrue(idleUntil { !activity.viewModel.uiState.value.loading })
        assertEquals(PushDeviceStore.token(app), serverUser().obj("push").get("device_token").asString)
        assertTrue(activity.viewModel.uiState.value.settings.enabled(PushReminderType.WATER))

        // The rows follow the order meal, sedentary, water, weight, rest, each after its header.
        activity.binding.settingsContainer.getChildAt(5).performClick()
        // updating returns to null when the request ends; the server then stores water as 0.
        assertTrue(idleUntil { activity.viewModel.uiState.value.updating == null && serverUser().obj("push").getAsJsonObject("settings").get("water").asInt == 0 })
        assertFalse(PushSettingsStore.isEnabled(app, PushReminderType.WATER))
        controller.pause().stop().destroy()

        // A fresh screen must read the stored choice back: water stays off, while meal, untouched,
        // stays on.
        val again = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        assertTrue(idleUntil { !again.viewModel.uiState.value.loading })
        assertFalse(again.viewModel.uiState.value.settings.enabled(PushReminderType.WATER))
        assertTrue(again.viewModel.uiState.value.settings.enabled(PushReminderType.MEAL))
    }

    @Test
    fun notificationSwitchRefusedByTheServerFlipsBack() {
        signInGuest()
        UmengPushInitializer.preInit(app)
        UmengPushInitializer().initialize(app)
        val activity = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        assertTrue(idleUntil { !activity.viewModel.uiState.value.loading })
        assertTrue(activity.viewModel.uiState.value.settings.enabled(PushReminderType.WATER))
        // The session ends on the server, as after a sign-in elsewhere: the update is refused.
        runBlocking { MineRepository().logout() }
        activity.binding.settingsContainer.getChildAt(5).performClick()
        assertTrue(idleUntil { activity.viewModel.uiState.value.updating == null })
        // After the refusal, both the state and PushSettingsStore are back to enabled.
        assertTrue(activity.viewModel.uiState.value.settings.enabled(PushReminderType.WATER))
        assertTrue(PushSettingsStore.isEnabled(app, PushReminderType.WATER))
    }
}
