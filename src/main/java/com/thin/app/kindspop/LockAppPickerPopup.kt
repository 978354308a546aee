/*
 * Shows a bottom popup that lists the device's launchable user apps and lets the user pick a set
 * of package names, which `onSave` receives. `createContent` builds a header with cancel and save
 * buttons, plus a scrolling body that shows a loading GIF. It then loads the app list on a
 * background thread and swaps in a `LockAppPickerList`. `selectedNames` is the mutable selection
 * shared by the list and the save button. `loadingJob` and `loadingImage` are kept so that
 * `onDismiss` can stop the load and release the GIF.
 */
package com.thin.app.kindspop

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.takeaway.lockBackground
import com.thin.app.takeaway.lockColumn
import com.thin.app.takeaway.lockDp
import com.thin.app.takeaway.lockRow
import com.thin.app.takeaway.lockText
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * `initialSelection` holds package names, and `onSave` receives the final set of package names
 * when save is tapped.
 */
class LockAppPickerPopup(
    private val activity: AppCompatActivity,
    private val initialSelection: Set<String>,
    private val onSave: (Set<String>) -> Unit
) : FoodResultBottomPopup(activity) {
    /**
     * Holds the app-loading coroutine so it can be cancelled if the popup closes before loading
     * finishes.
     */
    private var loadingJob: Job? = null
    /**
     * The ImageView playing the loading GIF. It is null once the GIF has been cleared.
     */
    private var loadingImage: ImageView? = null

    override fun getImplLayoutId(): Int = R.layout.popup_lock_app_picker

    override fun onCreate() {
        super.onCreate()
        createContent()
    }

    /**
     * Cancelling first stops the coroutine from touching removed views or enabling save after
     * dismissal.
     */
    override fun onDismiss() {
        loadingJob?.cancel()
        loadingJob = null
        clearLoadingImage()
        super.onDismiss()
    }

    /**
     * Called both when loading completes and on dismiss. Nulling the field makes the second call
     * do nothing.
     */
    private fun clearLoadingImage() {
        loadingImage?.let { Glide.with(context.applicationContext).clear(it) }
        loadingImage = null
    }

    private fun createContent() {
        val ctx: Context = activity
        val root = lockColumn(ctx).apply {
            background = topRoundedBackground(activity, 0xFFF0F1F5.toInt())
        }
        // The list mutates this copy, so the caller's `initialSelection` is left unchanged.
        val selectedNames = initialSelection.toMutableSet()

        // Declared outside the header's `apply` block so the loading coroutine can enable it
        // later.
        lateinit var btnSave: TextView
        val header = lockColumn(ctx).apply {
            background = topRoundedBackground(activity, Color.WHITE)
            setPadding(lockDp(ctx, 16), lockDp(ctx, 12), lockDp(ctx, 16), 0)
            val toolbar = lockRow(ctx)
            val btnCancel = headerButton(activity, "取消")
            btnCancel.setOnClickListener { dismiss() }
            toolbar.addView(btnCancel, LinearLayout.LayoutParams(lockDp(ctx, 54), lockDp(ctx, 40)))
            toolbar.addView(Space(ctx), LinearLayout.LayoutParams(0, 1, 1f))
            btnSave = headerButton(activity, "保存")
            // Stays disabled until the app list arrives, so save can never send a selection that
            // has not been pruned against installed apps.
            btnSave.isEnabled = false
            btnSave.setOnClickListener {
                // `toSet()` passes a snapshot, so later changes to `selectedNames` do not reach
                // the receiver.
                onSave(selectedNames.toSet())
                dismiss()
            }
            toolbar.addView(btnSave, LinearLayout.LayoutParams(lockDp(ctx, 54), lockDp(ctx, 40)))
            addView(toolbar)
            addView(lockText(ctx, "APP监督授权", 27f, Color.BLACK, true).apply {
                setPadding(0, lockDp(ctx, 12), 0, lockDp(ctx, 8))
            })
        }
        root.addView(header)

        val body = lockColumn(ctx)
        val loadingView = ImageView(ctx).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "加载中"
            loadingImage = this
        }
        body.addView(
            loadingView,
            LinearLayout.LayoutParams(lockDp(ctx, 132), lockDp(ctx, 46)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = lockDp(ctx, 24)
                bottomMargin = lockDp(ctx, 24)
            }
        )
        Glide.with(this)
            .asGif()
            .load(com.thin.app.core.ui.R.drawable.ic_custom_loading)
            .into(loadingView)

        val bodyScroll = ScrollView(ctx).apply {
            isVerticalScrollBarEnabled = false
            clipToPadding = false
            setPadding(lockDp(ctx, 15), lockDp(ctx, 32), lockDp(ctx, 15), lockDp(ctx, 24))
            addView(body)
        }
        // Height 0 with weight 1 makes the scroll area fill whatever space is left below the
        // header.
        root.addView(bodyScroll, LinearLayout.LayoutParams(-1, 0, 1f))

        val content = findViewById<FrameLayout>(R.id.lockAppPickerContent)
        // The content area is fixed at 85% of the screen height. For example, a 2000px display
        // gives 1700px.
        content.layoutParams.height = (activity.resources.displayMetrics.heightPixels * 0.85).toInt()
        content.addView(root, FrameLayout.LayoutParams(-1, -1))

        // `withContext` runs the package queries on IO. The code after it resumes on the lifecycle
        // scope's main dispatcher, where touching views is allowed.
        loadingJob = activity.lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) {
                // Packages never offered: this app, settings, system UI, launchers and dialers
                val homePkg = mutableSetOf(activity.packageName, "com.android.settings", "com.android.systemui")
                // Adds every home-screen and dial handler to the excluded set.
                listOf(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                    Intent(Intent.ACTION_DIAL)
                ).forEach { intent ->
                    activity.packageManager.queryIntentActivities(intent, 0).forEach {
                        homePkg.add(it.activityInfo.packageName)
                    }
                }
                // Launchable user apps only, one entry per package, sorted by label in Chinese collation
                activity.packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
                ).distinctBy { it.activityInfo.packageName }
                    .filter {
                        val pkg = it.activityInfo.packageName
                        // `(flags and SYSTEM_APP_FLAGS) == 0` keeps only apps with neither system
                        // flag set.
                        pkg !in homePkg &&
                            it.activityInfo.applicationInfo.flags and SYSTEM_APP_FLAGS == 0
                    }
                    .map {
                        LockAppChoice(
                            it.activityInfo.packageName,
                            it.loadLabel(activity.packageManager).toString(),
                            it.loadIcon(activity.packageManager)
                        )
                    }
                    .sortedWith(compareBy(Collator.getInstance(Locale.CHINA)) { it.label })
            }
            // The body no longer needs the GIF, so its Glide request is released before the body's
            // views are removed.
            clearLoadingImage()
            body.removeAllViews()
            // Drops saved packages that are no longer offered. For example, an initial selection
            // {a, b} with only a in the list becomes {a}.
            selectedNames.retainAll(apps.map { it.name }.toSet())
            body.addView(LockAppPickerList(activity, apps, selectedNames))
            btnSave.isEnabled = true
        }
    }

    private fun topRoundedBackground(activity: AppCompatActivity, color: Int) = GradientDrawable().apply {
        setColor(color)
        val r = lockDp(activity, 28).toFloat()
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded.
        cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
    }

    private fun headerButton(activity: AppCompatActivity, value: String): TextView {
        val ctx: Context = activity
        return lockText(ctx, value, 14f).apply {
            gravity = Gravity.CENTER
            background = lockBackground(Color.WHITE, lockDp(ctx, 22)).apply {
                setStroke(lockDp(ctx, 1), 0xFFE5E5E5.toInt())
            }
            elevation = 0f
        }
    }

    companion object {
        /**
         * `FLAG_UPDATED_SYSTEM_APP` is included so that system apps which have received updates
         * are excluded as well.
         */
        private const val SYSTEM_APP_FLAGS =
            ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
    }
}
