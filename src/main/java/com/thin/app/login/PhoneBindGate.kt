/*
 * Shows a modal phone-binding dialog when the channel check passes and the current session has no
 * mobile number, and tells the caller whether the gate took over the flow. `require` builds the
 * whole dialog from local views and local flags. The send-code and confirm handlers launch
 * coroutines on the activity's `lifecycleScope`, and a polling loop refreshes the send button
 * every 250 ms. One map stops a second dialog from stacking on the same activity, and a per-user
 * resend deadline map outlives the dialog. Dismissal runs all cleanup: it removes the lifecycle
 * observer, cancels the jobs and calls `onCancel` unless binding succeeded.
 */
package com.thin.app.login

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.thin.app.ChannelManager
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.common.toast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.kindspop.ShowPopUtils
import java.util.WeakHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PhoneBindGate {
    /**
     * Weak keys let a destroyed activity be collected even if its entry were left behind; the
     * dismiss listener also removes the entry.
     */
    private val dialogs = WeakHashMap<FragmentActivity, Dialog>()
    /**
     * Maps `userId` to an `elapsedRealtime` deadline before which another code cannot be sent. It
     * lives at object level and entries are never removed, so reopening the dialog resumes the
     * same countdown.
     */
    private val resendAt = mutableMapOf<String, Long>()

    /**
     * A false result means no binding is needed and the caller continues on its own. A true result
     * means the gate handled the request, though the finishing-activity and already-showing paths
     * return true without invoking either callback.
     */
    fun require(
        activity: FragmentActivity,
        onCancel: () -> Unit = {},
        onVerified: () -> Unit
    ): Boolean {
        if (!ChannelManager.isHuawei) return false
        val session = SessionManager.get().currentSession()
        // `isNullOrBlank` is true for a null session too, so a logged-out user passes this check
        // and reaches the null branch below.
        if (!session?.mobile.isNullOrBlank()) return false
        if (activity.isFinishing || activity.isDestroyed) return true
        if (session == null) {
            activity.toast("")
            onCancel()
            return true
        }
        // If a dialog is already showing for this activity, the callbacks passed to this call are
        // dropped.
        dialogs[activity]?.takeIf { it.isShowing }?.let { return true }

        val dialog = Dialog(activity)
        dialogs[activity] = dialog
        val green = Color.rgb(0x86, 0x9B, 0x5C)
        val fieldColor = Color.rgb(0xF2, 0xF2, 0xF2)
        lateinit var phoneInput: EditText
        lateinit var codeInput: EditText
        lateinit var sendButton: TextView
        lateinit var confirmButton: TextView
        var requestJob: Job? = null
        var timerJob: Job? = null
        var sending = false
        var binding = false
        var verified = false
        val repository = LoginRepository()

        // Yields the live session only while it has the same `userId` and token as when the dialog
        // opened. After a logout or account switch it returns null, which makes `sendCode` do
        // nothing and makes confirm close the dialog.
        fun currentSession(): UserSession? {
            val current = SessionManager.get().currentSession()
            return current?.takeIf {
                it.userId == session.userId && it.token == session.token
            }
        }

        fun mobileOrNull(): String? {
            val mobile = phoneInput.text.toString().trim()
            // The trimmed text must be exactly 11 digits: "13800000000" passes, while
            // "+8613800000000" or 10 digits fails.
            if (!mobile.matches(Regex("\\d{11}"))) {
                activity.toast("请输入正确的手机号")
                return null
            }
            return mobile
        }

        // With density 2.75, dp(20) is 55 px, truncated toward zero.
        fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()

        fun bg(color: Int) = GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(20).toFloat()
        }

        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(22), dp(20), dp(22))
            background = bg(Color.WHITE)
        }

        fun label(
            text: String,
            color: Int = Color.rgb(0x2D, 0x2D, 0x2D)
        ) = TextView(activity).apply {
            this.text = text
            textSize = 14f
            gravity = Gravity.CENTER
            setTextColor(color)
        }

        fun row(view: View, height: Int, top: Int = 14) {
            root.addView(
                view,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(height)
                ).apply { topMargin = dp(top) }
            )
        }

        fun makeInput(hint: String, max: Int) = EditText(activity).apply {
            this.hint = hint
            textSize = 14f
            isSingleLine = true
            inputType = InputType.TYPE_CLASS_NUMBER
            // The phone field is capped at 11 characters and the code field at 8.
            filters = arrayOf(InputFilter.LengthFilter(max))
            setPadding(dp(18), 0, dp(10), 0)
            setTextColor(Color.DKGRAY)
            setHintTextColor(Color.rgb(0xA0, 0xA0, 0xA0))
            background = bg(fieldColor)
        }

        fun sendCode(mobile: String, captcha: String) {
            // The dialog may already be gone when a captcha callback arrives, so this check is
            // repeated here.
            if (!dialog.isShowing || currentSession() == null) return
            sending = true
            // This disables the button at once; afterwards the timer loop keeps it disabled while
            // `sending` is true.
            sendButton.isEnabled = false
            requestJob = activity.lifecycleScope.launch {
                when (val result = repository.sendBindCode(mobile, captcha)) {
                    is NetworkResult.Success -> {
                        // The 60-second deadline is set only on success, so a failed send can be
                        // retried immediately.
                        resendAt[session.userId] = SystemClock.elapsedRealtime() + 60_000L
                        activity.toast("验证码已发送")
                    }
                    is NetworkResult.Failure -> activity.toast(result.message)
                }
                sending = false
            }
        }

        row(label(""), 24, 0)

        phoneInput = makeInput("", 11)
        row(phoneInput, 50)

        codeInput = makeInput("", 8)
        sendButton = label("", green)
        row(LinearLayout(activity).apply {
            background = bg(fieldColor)
            addView(codeInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            addView(sendButton, LinearLayout.LayoutParams(dp(100), LinearLayout.LayoutParams.MATCH_PARENT))
        }, 50)

        val cancelButton = label("").apply { background = bg(fieldColor) }
        confirmButton = label("", Color.WHITE).apply { background = bg(green) }
        row(LinearLayout(activity).apply {
            addView(
                cancelButton,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                    rightMargin = dp(10)
                }
            )
            addView(confirmButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }, 50)

        root.addView(
            label("", Color.rgb(0xA0, 0xA0, 0xA0)).apply {
                textSize = 10f
                gravity = Gravity.START
                setLineSpacing(dp(3).toFloat(), 1f)
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(16) }
        )

        timerJob = activity.lifecycleScope.launch {
            val account = session.userId
            while (true) {
                // The remaining time is rounded up to whole seconds. For example, 1,500 ms left
                // gives (1500+999)/1000 = 2, and 1 ms gives 1. With no entry, the deadline is 0,
                // the difference is negative and it is coerced to 0.
                val remaining = ((resendAt[account].orZero() - SystemClock.elapsedRealtime())
                    .coerceAtLeast(0L) + 999L) / 1000L
                // Each tick recomputes the enabled state, so this loop, not the click handlers,
                // has the final say over the send button.
                sendButton.isEnabled = !sending && !binding && remaining == 0L
                sendButton.text = if (remaining > 0L) "$remaining" else if (sending) "" else ""
                delay(250)
            }
        }

        sendButton.setOnClickListener {
            if (sending || binding) return@setOnClickListener
            val mobile = mobileOrNull() ?: return@setOnClickListener
            // Without a configured captcha URL, the code is sent with an empty captcha. A relative
            // URL is joined to the base with exactly one slash, so "/v/c" and "v/c" give the same
            // address.
            val captchaUrl = AppRemoteConfig.verificationCodeUrl()
            if (captchaUrl.isNullOrBlank()) {
                sendCode(mobile, "")
            } else {
                val fullUrl = if (captchaUrl.startsWith("http://") || captchaUrl.startsWith("https://")) {
                    captchaUrl
                } else {
                    "https://app.example/".trimEnd('/') + "/" + captchaUrl.trimStart('/')
                }
                ShowPopUtils.showLoginCaptcha(activity, fullUrl) { sendCode(mobile, it) }
            }
        }

        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            if (binding || sending) return@setOnClickListener
            val phone = mobileOrNull() ?: return@setOnClickListener
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) {
                activity.toast("")
                return@setOnClickListener
            }
            // If the session changed since opening, the dialog closes instead of binding, and the
            // dismiss listener then calls `onCancel`.
            if (currentSession() == null) {
                dialog.dismiss()
                return@setOnClickListener
            }
            // `binding` locks both inputs and confirm here, and through the timer loop it also
            // locks the send button until the request ends.
            binding = true
            confirmButton.isEnabled = false
            phoneInput.isEnabled = false
            codeInput.isEnabled = false
            confirmButton.text = ""
            requestJob = activity.lifecycleScope.launch {
                when (val result = repository.bindPhone(phone, code)) {
                    is NetworkResult.Success -> {
                        // `verified` must be set before `dismiss`, so that the dismiss listener
                        // neither cancels this running job nor calls `onCancel`.
                        verified = true
                        dialog.dismiss()
                        onVerified()
                    }
                    is NetworkResult.Failure -> activity.toast(result.message)
                }
                // This runs after success too, re-enabling views of a dialog that is already
                // dismissed.
                binding = false
                confirmButton.isEnabled = true
                phoneInput.isEnabled = true
                codeInput.isEnabled = true
                confirmButton.text = ""
            }
        }

        val lifecycleListener = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Dismissing here routes activity destruction through the same dismiss listener,
                // which removes this observer and cancels the jobs.
                dialog.dismiss()
            }
        }
        activity.lifecycle.addObserver(lifecycleListener)
        dialog.setOnDismissListener {
            activity.lifecycle.removeObserver(lifecycleListener)
            dialogs.remove(activity)
            timerJob?.cancel()
            if (!verified) requestJob?.cancel()
            // `onCancel` fires for cancel, back press, session change or destruction only while
            // the activity is not yet marked destroyed.
            if (!verified && !activity.isDestroyed) onCancel()
        }
        dialog.setContentView(root)
        // Outside taps do nothing, but the dialog stays cancelable, so back still dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // The width is the smaller of 300 dp and the screen width minus 48 dp. A 360 dp screen
            // gives 300 dp, and a 320 dp screen gives 272 dp.
            setLayout(
                minOf(dp(300), activity.resources.displayMetrics.widthPixels - dp(48)),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        return true
    }

    /**
     * A user with no resend entry counts as deadline 0, which always yields zero seconds
     * remaining.
     */
    private fun Long?.orZero() = this ?: 0L
}
