/*
 * Opens each general-purpose popup from ShowPopUtils over a test host activity and checks what it
 * hands back through its callbacks. Every test follows the same shape: show the popup and wait for
 * it, set the inputs, tap a button by view id, then assert on the recorded callback values, the
 * toasts or whether the popup closed. The text inputs trim whitespace, and they refuse empty or
 * overlong text with a toast without calling back. The permission tip is reached through
 * requestPermissionsWithTip, and its shower is reset after each test.
 */
package com.thin.app.kindspop

import android.Manifest
import android.content.ClipboardManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.hjq.permissions.OnPermissionCallback
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.calorieshare.CalorieShareMessage
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.media.permission.setPermissionTipDialogShower
import com.thin.app.visibleTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class DialogPopupsTest {
    @After
    fun tearDown() = setPermissionTipDialogShower(null)

    @Test
    fun confirmDialogAndPermissionTipHandBackTheChoice() {
        val host = popupHost()
        var confirmed = 0
        val confirm = ShowPopUtils.showCommonConfirm(host, "Delete record?", "It cannot be undone", onConfirm = { confirmed++ }).opened()
        assertTrue(confirm.visibleTexts().containsAll(listOf("Delete record?", "It cannot be undone", "OK", "Cancel")))
        // One tap confirms exactly once and closes the dialog.
        confirm.tap(R.id.confirmButton)
        assertEquals(1, confirmed)
        assertTrue(confirm.closed)
        // No cancel text: the dialog offers the confirm button alone.
        val single = ShowPopUtils.showCommonConfirm(host, "Saved", cancelText = null).opened()
        assertEquals(View.GONE, single.findViewById<View>(R.id.cancelButton).visibility)

        var granted: Boolean? = null
        // The tip popup comes up before any permission request, and cancelling it reports false
        // for all permissions to the callback.
        requestPermissionsWithTip(host, listOf(Manifest.permission.CAMERA), tipContent = "The camera photographs your meals",
            callback = OnPermissionCallback { _, all -> granted = all })
        val tip = host.topPopup()
        assertTrue(tip.visibleTexts().containsAll(listOf("Permission needed", "The camera photographs your meals", "Go to settings", "Cancel")))
        tip.tap(R.id.cancelButton)
        assertEquals(false, granted)
    }

    @Test
    fun profilePopupsHandBackNicknameMediaChoiceAgreementAndCaptcha() {
        val host = popupHost()
        var nickname: String? = null
        val edit = ShowPopUtils.showNicknameEdit(host, "Tom") { nickname = it }.opened()
        val input = edit.findViewById<EditText>(R.id.nicknameInput)
        // Whitespace alone counts as empty: it produces a toast and no callback.
        input.setText("   ")
        edit.tap(R.id.confirmButton)
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nickname)
        // Leading and trailing spaces are trimmed, while the inner space is kept.
        input.setText("  Ann Lee ")
        edit.tap(R.id.confirmButton)
        assertEquals("Ann Lee", nickname)

        val media = mutableListOf<String>()
        // Taking a photo reports only take, not cancel as well.
        ShowPopUtils.showSelectOrTakeMedia(host, "Take photo", { media += "select" }, { media += "take" }, { media += "cancel" })
            .opened().tap(R.id.takeButton)
        // Closed without a choice: that counts as cancel.
        ShowPopUtils.showSelectOrTakeMedia(host, "Take photo", { media += "select" }, { media += "take" }, { media += "cancel" })
            .opened().apply { dismiss(); settle() }
        assertEquals(listOf("take", "cancel"), media)

        var agreed = false
        val agreement = ShowPopUtils.showLoginAgreement(host, onAgree = { agreed = true }).opened()
        assertTrue(agreement.text(R.id.contentText).startsWith("Please read and agree"))
        agreement.tap(R.id.confirmButton)
        assertTrue(agreed)

        var captcha: String? = null
        // The bridge registered as app on the captcha WebView carries the page's result, and
        // reflection calls its onResult the way the page's script would.
        val captchaPopup = ShowPopUtils.showLoginCaptcha(host, "http://127.0.0.1/captcha.html") { captcha = it }.opened()
        val web = shadowOf(captchaPopup.findViewById<WebView>(R.id.captchaWebView))
        assertEquals("http://127.0.0.1/captcha.html", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("app")
        bridge.javaClass.getMethod("onResult", String::class.java).apply { isAccessible = true }.invoke(bridge, " 7f3a ")
        settle()
        // The result arrives trimmed, and the popup closes after handing it back.
        assertEquals("7f3a", captcha)
        assertTrue(captchaPopup.closed)
    }

    @Test
    fun calorieSharePopupsHandBackNoteCodesAndActions() {
        val host = popupHost()
        var note: String? = null
        val setting = ShowPopUtils.showCalorieShareSetting(host, CalorieShareSettingPopupMode.NOTE, "Bestie") { note = it }.opened()
        val value = setting.findViewById<EditText>(R.id.valueInput)
        assertEquals("Bestie", value.text.toString())
        // Nine characters are refused, while the padded eight below is eleven characters long and
        // still accepted, so the limit applies to the trimmed text.
        value.setText("123456789")
        setting.tap(R.id.rightButton)
        assertEquals("The text is too long", ShadowToast.getTextOfLatestToast())
        value.setText("  12345678 ")
        setting.tap(R.id.rightButton)
        assertEquals("12345678", note)
        // Unbind confirms with the left button and hands back an empty string.
        ShowPopUtils.showCalorieShareSetting(host, CalorieShareSettingPopupMode.UNBIND) { note = it }.opened().tap(R.id.leftButton)
        assertEquals("", note)

        var invited = false
        val feature = ShowPopUtils.showCalorieShareFeature(host) { invited = true }.opened()
        assertEquals("Share calories with a friend", feature.text(R.id.titleText))
        feature.tap(R.id.confirmButton)
        assertTrue(invited)
        val widget = ShowPopUtils.showCalorieShareWidget(host) {}.opened()
        assertEquals("Add widget", widget.text(R.id.confirmButton))
        assertEquals(View.GONE, widget.findViewById<View>(R.id.newFeatureBadge).visibility)

        var friendCode: String? = null
        val invite = ShowPopUtils.showCalorieShareInvite(host, "AB12") { friendCode = it }.opened()
        // Copy puts the popup's own invite code on the clipboard, while bind with the field empty
        // only shows a toast.
        invite.tap(R.id.copyButton)
        assertEquals("AB12", host.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        invite.tap(R.id.bindButton)
        assertEquals("Enter your friend's invite code", ShadowToast.getTextOfLatestToast())
        invite.findViewById<EditText>(R.id.friendCodeInput).setText(" XY9 ")
        invite.tap(R.id.bindButton)
        assertEquals("XY9", friendCode)

        // Four messages: an incoming text, an incoming emoji, a record reminder and an outgoing
        // emoji without text.
        val history = ShowPopUtils.showCalorieShareHistory(host, listOf(
            CalorieShareMessage(direction = "incoming", type = "text", text = "Well done!", createdAt = "2026-12-15 20:05:11"),
            CalorieShareMessage(direction = "incoming", emojiCode = "kiss"),
            // A reminder to record is no emoji: it takes no emoji slot.
            CalorieShareMessage(direction = "incoming", type = "remind_record"),
            CalorieShareMessage(direction = "outgoing", emojiCode = "party", createdAt = "2026-12-15 21:00:00"),
        )).opened()
        assertEquals("Well done!", history.text(R.id.incomingMessage))
        // Times show as month-day and hours:minutes, dropping the year and the seconds.
        assertEquals("12-15 20:05", history.text(R.id.incomingTime))
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.historyEmojiFirst).visibility)
        // There is only one incoming emoji, so the second slot stays hidden.
        assertEquals(View.GONE, history.findViewById<View>(R.id.historyEmojiSecond).visibility)
        // The outgoing message is an emoji only, so its text view is hidden and its time shows on
        // the emoji row.
        assertEquals(View.GONE, history.findViewById<View>(R.id.outgoingMessage).visibility)
        assertEquals("12-15 21:00", history.text(R.id.outgoingEmojiTime))
    }

    @Test
    fun resultAndMenuPopupsHandBackTheirActions() {
        val host = popupHost()
        val picked = mutableListOf<String>()
        val failed = ShowPopUtils.showExerciseResult(host, false, "Challenge failed", "Not finished yet",
            onConfirm = { picked += "leave" }, onRetry = { picked += "retry" }).opened()
        // A failed result ignores the back button and stays open.
        host.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(failed.isShow)
        // Retry calls only onRetry; onConfirm, which would record leave, is not called.
        failed.tap(R.id.resultRetry)
        val done = ShowPopUtils.showExerciseResult(host, true, "20 squats done", "Lock released", onConfirm = { picked += "done" }).opened()
        // A success result has no retry button.
        assertEquals(View.GONE, done.findViewById<View>(R.id.resultRetry).visibility)
        done.tap(R.id.resultConfirm)
        assertEquals(listOf("retry", "done"), picked)

        var completed = false
        ShowPopUtils.showTakeawayAutoStartConfirm(host, onReset = {}, onComplete = { completed = true })
            .opened().tap(R.id.takeawayAutoStartComplete)
        assertTrue(completed)

        val actions = mutableListOf<HomeCameraMenuAction>()
        val items = listOf(R.id.photoRecognizeItem, R.id.textRecognizeItem, R.id.uploadImageItem,
            R.id.standardFoodLibraryItem, R.id.favoritesItem, R.id.manualRecordItem)
        // A fresh menu is opened for each item, and each one must still be open before its tap.
        for (item in items) {
            ShowPopUtils.showHomeCameraMenu(host, host.anchor) { actions += it }
            val menu = host.topPopup()
            assertFalse(menu.isDismiss)
            menu.tap(item)
        }
        // Tapping the six items in this order yields the enum's entries in declaration order, one
        // action per tap.
        assertEquals(HomeCameraMenuAction.entries, actions)
    }
}
