/*
 * Reference-counted loading overlay: each show() adds one holder and each cancel() removes one,
 * and a single transparent full-screen Dialog with a GIF and a text line stands for all of them.
 * The first show() only posts a runnable to the main looper with a 300 ms delay, so work that ends
 * sooner never makes the overlay appear. When that runnable fires, showIfLoading builds the dialog
 * only if the count is still positive. dismiss() resets the count and text, drops every pending
 * main-handler message and cancels the dialog, while the dialog's own dismiss listener does the
 * same reset when it closes some other way. customHostLifecycle ties dismiss() to the host's
 * destruction.
 */
package com.thin.app.core.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.thin.app.core.common.ext.findActivity
import com.thin.app.core.common.ext.isAlive
import com.thin.app.core.common.ext.logE

/**
 * 全局加载遮罩管理器。
 * 通过引用计数把多个子流程或异步任务收敛到同一个加载浮层中。
 */
class LoadingDialogUtil
/**
 * 构建一个可绑定宿主 Context 和生命周期的加载管理器。
 */
    (
    val context: Context,
    private var cancelable: Boolean = false,
    private var canceledOnTouchOutside: Boolean = false
) {

    // Counts show() calls not yet matched by cancel(); it never goes below zero because cancel
    // only decrements a positive value.
    private var loadingCount = 0

    // dismiss() clears every message on this handler, which also drops a pending delayDismissWith
    // callback.
    private val mainHandler = Handler(Looper.getMainLooper())
    private val showDialog = Runnable { showIfLoading() }

    // The dialog this manager currently owns; dismiss() nulls it before cancelling, so the dismiss
    // listener can tell a manager-driven close from any other.
    private var dialog: Dialog? = null
    private var listener: DialogInterface.OnDismissListener? = null
    private var loadingText: String? = null

    /**
     * 返回当前浮层是否正在展示。
     */
    val isShowing: Boolean get() = dialog?.isShowing ?: false

    // Kept in step with cancelable by setCancelable; createLoadingDialog reads cancelable when it
    // builds new dialogs.
    private var isCancelable: Boolean = cancelable
    fun isCancelable(): Boolean = isCancelable

    /**
     * 设置加载浮层是否允许取消。
     */
    fun setCancelable(value: Boolean) {
        // A dialog already on screen changes at once, and the stored value applies to dialogs
        // created later.
        dialog?.setCancelable(value)
        cancelable = value
        isCancelable = cancelable
    }

    private var isCanceledOnTouchOutside: Boolean = canceledOnTouchOutside
    fun isCanceledOnTouchOutside(): Boolean = isCanceledOnTouchOutside

    /**
     * 设置是否允许点击浮层外部区域关闭。
     */
    fun setCanceledOnTouchOutside(value: Boolean) {
        dialog?.setCanceledOnTouchOutside(value)
        canceledOnTouchOutside = value
        isCanceledOnTouchOutside = canceledOnTouchOutside
    }

    /**
     * 设置浮层关闭后的回调。
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.listener = listener
    }

    private fun createLoadingDialog(context: Context): Dialog {
        return Dialog(context, R.style.loading_dialog).apply {
            setContentView(View.inflate(context, R.layout.layout_loading_dialog, null))
            setOnDismissListener { di ->
                if (dialog === di) {
                    dialog = null
                    loadingCount = 0
                    loadingText = null
                    mainHandler.removeCallbacks(showDialog)
                }
                // Runs for every closing dialog, current or not, and releases the Glide request on
                // its ImageView.
                stopLoadingAnimation(this)
                listener?.onDismiss(di)
            }
            setCancelable(this@LoadingDialogUtil.cancelable)
            setCanceledOnTouchOutside(this@LoadingDialogUtil.canceledOnTouchOutside)
            applyTransparentWindow(window)
        }
    }

    /**
     * 把弹窗窗口设为透明全屏，并让系统栏透明。
     */
    private fun applyTransparentWindow(window: Window?) {
        // A dialog without a window is left unstyled.
        window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0f)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // With decor fitting turned off and a MATCH_PARENT layout, the overlay also covers the
        // area behind the transparent system bars, which are set to dark icons.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = true
        insetsController.isAppearanceLightNavigationBars = true
        window.setGravity(Gravity.CENTER)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    private fun startLoadingAnimation(dialog: Dialog) {
        // A layout without iv_loading gets no animation rather than an error.
        val imageView = dialog.findViewById<ImageView>(R.id.iv_loading) ?: return
        Glide.with(imageView).asGif().load(R.drawable.ic_custom_loading).into(imageView)
    }

    private fun stopLoadingAnimation(dialog: Dialog) {
        val imageView = dialog.findViewById<ImageView>(R.id.iv_loading) ?: return
        runCatching {
            // The request is cleared through the application context, and any failure is ignored.
            Glide.with(context.applicationContext).clear(imageView)
        }
    }

    /**
     * 设置加载弹窗文案，适合不同场景下的提示区分。
     */
    fun setText(text: String?) {
        // The text is stored for dialogs shown later and is also pushed into a dialog already on
        // screen.
        loadingText = text
        runCatching {
            dialog?.let { currentDialog ->
                applyLoadingText(currentDialog)
            }
        }.exceptionOrNull()?.logE()
    }

    /**
     * 把文案应用到弹窗，空白时使用默认加载文案。
     */
    private fun applyLoadingText(dialog: Dialog) {
        // Null, empty or whitespace-only text falls back to the loading string resource; for
        // example, "  " shows the default text.
        dialog.findViewById<TextView>(R.id.tv_desc)?.text = loadingText
            ?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.loading)
    }

    /**
     * 增加加载计数，首次调用时延迟展示浮层。
     */
    fun show() {
        // Example: two show() calls post once and leave the count at 2. If two cancel() calls
        // follow within 300 ms, the count reaches 0, dismiss removes the post and nothing appears.
        loadingCount++
        if (loadingCount == 1) {
            mainHandler.postDelayed(showDialog, SHOW_DELAY_MS)
        }
    }

    /**
     * 仍在加载且浮层未展示时创建并展示浮层。
     */
    private fun showIfLoading() {
        // Returns early when every holder has already cancelled or a dialog is already up, so a
        // late or repeated post never creates a second dialog.
        if (loadingCount == 0 || isShowing) return
        runCatching {
            val activity = context.findActivity()
            // The check is skipped when the Context leads to no activity; when isAlive() reports
            // the activity as not alive, the manager resets instead of showing.
            if (activity != null && !activity.isAlive()) {
                dismiss()
                return
            }
            val currentDialog = createLoadingDialog(context)
            // Stored before show() so the dismiss listener recognises this dialog as the current
            // one.
            dialog = currentDialog
            applyLoadingText(currentDialog)
            startLoadingAnimation(currentDialog)
            currentDialog.show()
            applyTransparentWindow(currentDialog.window)
        }.onFailure { error ->
            error.logE()
            // Any failure while building or showing resets the counter and drops the dialog, so
            // later show() calls start again from zero.
            dismiss()
        }
    }

    /**
     * 减少加载计数，归零时关闭浮层。
     */
    fun cancel() {
        // Extra cancel() calls leave the count at 0 and dismiss again, which only clears state
        // when no dialog exists.
        if (loadingCount > 0) loadingCount--
        if (loadingCount == 0) {
            dismiss()
        }
    }

    /**
     * 关闭当前状态或资源，保证后续重新进入时不会复用脏数据。
     */
    fun dismiss() {
        runCatching {
            // Sets the count to 0 whatever show() calls are still open, so one dismiss closes the
            // overlay for every holder.
            loadingCount = 0
            loadingText = null
            mainHandler.removeCallbacksAndMessages(null)
            val currentDialog = dialog
            // Nulled before cancel() so the dismiss listener skips its own reset for this dialog.
            dialog = null
            currentDialog?.cancel()
        }.exceptionOrNull()?.logE()
    }

    /**
     * 延迟指定时间后关闭浮层并执行回调。
     */
    fun delayDismissWith(delayMillis: Long, function: () -> Unit) {
        // Any dismiss() before the delay elapses, including one from another delayDismissWith,
        // removes this callback, and then function never runs.
        mainHandler.postDelayed({
            dismiss()
            function()
        }, delayMillis)
    }

    private companion object {

        /**
         * Grace period between the first show() and the overlay appearing.
         */
        const val SHOW_DELAY_MS = 300L
    }
    fun customHostLifecycle(lifecycle: Lifecycle?): LoadingDialogUtil {
        // A null lifecycle registers nothing, and this observer is never removed; the method
        // returns this so calls can be chained.
        lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dismiss()
            }
        })
        return this
    }
}
