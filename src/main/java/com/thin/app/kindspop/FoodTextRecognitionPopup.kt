/*
 * Bottom popup that takes a typed food description and sends it for recognition only after the
 * soft keyboard has fully closed. The confirm click stores the text in pendingContent, sets
 * waitingForKeyboard and hides the IME. Three triggers then call finishAfterKeyboardHidden: the
 * end of an IME animation, a pre-draw listener and a posted check. That method goes ahead once,
 * when no IME animation is running and the root insets show no keyboard. A success or the 200001
 * failure code records its outcome and dismisses the popup. onDismiss then tears everything down
 * and, after super.onDismiss, either opens RechargeActivity or calls onConfirm.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.lxj.xpopup.core.BottomPopupView
import com.thin.app.R
import com.thin.app.camera.FoodRecognizeUiState
import com.thin.app.camera.FoodRepository
import com.thin.app.camera.recordTimestampSeconds
import com.thin.app.camera.withPreferredRecordDate
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.R as CoreUiR
import com.thin.app.recharge.RechargeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** 首页相机入口里的"文字识别"弹框：输入食物描述后识别 */
class FoodTextRecognitionPopup(
    context: Context,
    private val recordDate: String?,
    private val onConfirm: (String, FoodRecognizeUiState) -> Unit,
) : BottomPopupView(context) {

    /**
     * Non-null from an accepted confirm click until a failure or dismissal, and blocks further
     * submissions while set.
     */
    private var pendingContent: String? = null
    private var waitingForKeyboard = false
    /**
     * Set only on a successful recognition; onDismiss hands pendingContent to onConfirm only when
     * this is true, so closing by the close button gives no callback.
     */
    private var confirmedDismiss = false
    private var vipRequired = false
    private var recognizedState: FoodRecognizeUiState? = null
    /**
     * IME animations that have started but not ended; while any remain, the request waits even if
     * the insets already report the keyboard as hidden.
     */
    private val imeAnimations = mutableSetOf<WindowInsetsAnimationCompat>()
    private var keyboardObserver: ViewTreeObserver? = null
    private var keyboardListener: ViewTreeObserver.OnPreDrawListener? = null
    /**
     * Main.immediate lets results update views directly; the scope is cancelled in onDismiss, so a
     * request still running when the popup closes never reaches the views.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun getImplLayoutId(): Int = R.layout.popup_food_text_recognition

    override fun onCreate() {
        super.onCreate()
        val input = findViewById<EditText>(R.id.foodDescriptionInput)
        ViewCompat.setWindowInsetsAnimationCallback(
            input,
            object : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
                override fun onPrepare(animation: WindowInsetsAnimationCompat) {
                    // Only animations that include the IME type are tracked, so other inset
                    // animations never delay the request.
                    if (animation.typeMask and WindowInsetsCompat.Type.ime() != 0) imeAnimations += animation
                }

                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: List<WindowInsetsAnimationCompat>,
                ): WindowInsetsCompat = insets

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    imeAnimations -= animation
                    // Each finished IME animation triggers a fresh check, because the last one to
                    // end may be the moment the keyboard is fully gone.
                    finishAfterKeyboardHidden(input)
                }
            },
        )
        // Checks on every frame and returns true so drawing is never cancelled; the observer is
        // stored so onDismiss can remove this same listener.
        keyboardListener = ViewTreeObserver.OnPreDrawListener {
            finishAfterKeyboardHidden(input)
            true
        }.also { listener ->
            keyboardObserver = input.viewTreeObserver.also { observer -> observer.addOnPreDrawListener(listener) }
        }
        ViewCompat.setOnApplyWindowInsetsListener(input) { _, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Pads the input by keyboard height minus system-bar height, clamped at zero; for
            // example IME 900 and bars 120 give 780, and a hidden IME gives 0 - 120, clamped to 0.
            input.setPadding(input.paddingLeft, input.paddingTop, input.paddingRight, (ime - systemBars).coerceAtLeast(0))
            insets
        }
        findViewById<View>(R.id.closeButton).setDebouncedClickListener {
            dismiss()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // Ignores clicks while a submission is pending.
            if (pendingContent != null) return@setDebouncedClickListener
            val content = input.text.toString().trim()
            if (content.isBlank()) {
                context.toast(context.getString(R.string.home_text_recognition_empty))
                return@setDebouncedClickListener
            }
            pendingContent = content
            // Set before the keyboard is hidden so that any check fired by the hiding is allowed
            // to proceed.
            waitingForKeyboard = true
            // 识别请求要等键盘真正收起后再发起
            findViewById<ImageView>(R.id.confirmButton).isEnabled = false
            input.clearFocus()
            // Hides the keyboard both through the insets controller and through
            // InputMethodManager.
            ViewCompat.getWindowInsetsController(input)?.hide(WindowInsetsCompat.Type.ime())
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(input.windowToken, 0)
            // Asks for fresh insets so the padding listener and the root insets read by the
            // keyboard check reflect the closing keyboard.
            ViewCompat.requestApplyInsets(input)
            // 下一帧再检查一次键盘是否已收起
            input.post { finishAfterKeyboardHidden(input) }
        }
        input.requestFocus()
    }

    override fun onShow() {
        super.onShow()
        val input = findViewById<EditText>(R.id.foodDescriptionInput)
        ViewCompat.requestApplyInsets(input)
        // 尚未提交时弹出键盘
        if (pendingContent == null && !waitingForKeyboard && !confirmedDismiss) {
            ViewCompat.getWindowInsetsController(input)?.show(WindowInsetsCompat.Type.ime())
        }
    }

    private fun finishAfterKeyboardHidden(input: EditText) {
        // Returns early when not waiting, while an IME animation runs, or when the root insets are
        // missing (null is not false) or still show the IME as visible or taking height.
        if (
            !waitingForKeyboard ||
            imeAnimations.isNotEmpty() ||
            ViewCompat.getRootWindowInsets(input)?.let {
                // 键盘仍可见或仍占高度时继续等待
                it.isVisible(WindowInsetsCompat.Type.ime()) || it.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
            } != false
        ) return
        // Cleared before launching, so later triggers from the other sources return early and only
        // one request is sent.
        waitingForKeyboard = false
        val content = pendingContent ?: return
        // 识别期间锁住输入框并显示加载动画
        input.isEnabled = false
        findViewById<View>(R.id.textRecognitionLoading).visibility = View.VISIBLE
        Glide.with(this).asGif().load(CoreUiR.drawable.ic_custom_loading)
            .into(findViewById<ImageView>(R.id.textRecognitionLoadingImage))
        scope.launch {
            // recordDate goes through recordTimestampSeconds before the request, and the result is
            // stamped with it again through withPreferredRecordDate.
            when (val result = FoodRepository().recognizeText(content, recordTimestampSeconds(recordDate))) {
                is NetworkResult.Success -> {
                    recognizedState = result.data.withPreferredRecordDate(recordDate)
                    confirmedDismiss = true
                    dismiss()
                }
                is NetworkResult.Failure -> when (result.code) {
                    // Failure code 200001 sets vipRequired and closes the popup, so onDismiss
                    // opens RechargeActivity instead of calling onConfirm.
                    200001 -> {
                        vipRequired = true
                        dismiss()
                    }
                    else -> {
                        // Any other failure restores the editable state so the user can change the
                        // text and confirm again; the toast falls back to a default string when
                        // the message is blank.
                        findViewById<View>(R.id.textRecognitionLoading).visibility = View.GONE
                        Glide.with(this@FoodTextRecognitionPopup).clear(findViewById<View>(R.id.textRecognitionLoadingImage))
                        pendingContent = null
                        input.isEnabled = true
                        findViewById<ImageView>(R.id.confirmButton).isEnabled = true
                        context.toast(result.message.ifBlank { context.getString(R.string.food_result_recognize_failed) })
                    }
                }
                else -> Unit
            }
        }
    }

    override fun onDismiss() {
        // Cancelling first means a request that finishes later cannot touch views of the dismissed
        // popup.
        scope.cancel()
        Glide.with(context).clear(findViewById<View>(R.id.textRecognitionLoadingImage))
        keyboardListener?.let { listener ->
            keyboardObserver?.takeIf { it.isAlive }?.removeOnPreDrawListener(listener)
            // Removes the listener from both the stored observer and the current one, skipping any
            // observer that is no longer alive.
            viewTreeObserver.takeIf { it.isAlive }?.removeOnPreDrawListener(listener)
        }
        keyboardListener = null
        keyboardObserver = null
        waitingForKeyboard = false
        imeAnimations.clear()
        // Content survives only for a confirmed close, so a manual close yields null and no
        // onConfirm call.
        val content = if (confirmedDismiss) pendingContent else null
        pendingContent = null
        confirmedDismiss = false
        // Callbacks run only after the base dismissal; state is cleared beforehand so a repeated
        // dismiss cannot deliver the same result twice.
        super.onDismiss()
        val state = recognizedState
        recognizedState = null
        // vipRequired takes priority over a recognized result.
        when {
            vipRequired -> RechargeActivity.start(context)
            content != null && state != null -> onConfirm(content, state)
        }
    }
}
