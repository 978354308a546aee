/*
 * A base activity that inflates the subclass's ViewBinding, optionally wraps it in a shared layout
 * with a title bar, and applies the title-bar and status-bar settings from overridable config
 * methods. onCreate is final, so the setup always runs in one order: event-bus registration,
 * loading dialog, binding, content wrapping, title bar, status bar, and then the subclass hooks
 * from onBindingReady through initData. It also implements the shared UI functions: the loading
 * dialog, the network error dialog and opening ContainerActivity. Subclasses can collect a
 * BaseViewModel's UiEvent stream into these defaults and add back-press handlers that fall through
 * to the default behaviour.
 */
package com.thin.app.core.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.LogExtensions
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.ui.databinding.ActivityBaseBinding
import com.thin.app.core.ui.databinding.LayoutSimpleTitleBarBinding
import kotlinx.coroutines.launch

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), BaseUiFunctions {

    /** 基类统一布局（含可选 TitleBar），子页面无需重复 inflate */
    protected var baseBinding: ActivityBaseBinding? = null
        /**
         * Stays null when needTitleBar() returns false, so titleBarBinding and every title-bar
         * helper become no-ops for that page.
         */
        private set

    /**
     * Assigned in onCreate before any hook runs, so subclasses can use it from onBindingReady
     * onward; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB
        private set

    /**
     * Null until onCreate creates it, so the loading methods do nothing if called before then.
     */
    private var loadingDialog: LoadingDialogUtil? = null

    /** 当前页面 TAG（子类名） */
    protected val pageTag: String by lazy(LazyThreadSafetyMode.NONE) { javaClass.simpleName }

    /** 标题栏配置数据类（动态控制颜色/按钮/可见性） */
    data class TitleBarConfig(
        val title: CharSequence? = null,
        val backgroundColor: Int = 0,
        val showBack: Boolean = true,
        val showDivider: Boolean = false,
        val rightText: CharSequence? = null,
        val onRightClick: (() -> Unit)? = null,
        val customTitle: View? = null,
        val contentBehindTitleBar: Boolean = false,
    )

    /** 标题栏配置，子类可重写以动态控制标题栏 */
    protected open fun getTitleBarConfig(): TitleBarConfig = TitleBarConfig(title = this.title)

    /**
     * If use is false, the status bar is left alone. color applies only when transparent is false.
     * insetTarget, or the title bar by default, receives the status-bar height plus
     * extraTopPaddingPx as top padding.
     *
     * The other names are the pages' own words for the same settings. Dark status-bar icons
     * (lightMode): lightStatusBar, isLightStatusBar, statusBarLightMode, darkStatusBarText,
     * darkStatusText, darkContent, darkIcon, darkIcons, statusBarDarkFont, isDarkText; light icons:
     * lightStatusBarIcons, lightIcons (lightIcons also lightens the navigation-bar icons). Dark
     * navigation-bar icons: lightNavigationBar, lightNavigationBarIcon, navigationBarDarkIcon;
     * navigationBar and isNavigationBarLightControlExplicit give the navigation bar the status
     * bar's icons; useBlackNavigationBar paints it black. hideStatusBar and hideNavigationBar hide
     * the bars until swiped in. Content behind transparent bars (transparent): edgeToEdge,
     * fullScreen, transparentBar, isTransparent, translucentBackground. The pages that say
     * fitsSystemWindows, isFitsSystemWindows, isDecorFitsSystemWindows,
     * autoRecalculateFitsSystemWindows, applyTopInset, applyTopPadding, customAppearance or
     * opaqueBackground apply the insets and their background themselves.
     */
    data class StatusBarConfig(
        val use: Boolean = true,
        val transparent: Boolean = true,
        val lightMode: Boolean = true,
        val color: Int? = null,
        val insetTarget: View? = null,
        val extraTopPaddingPx: Int = 0,
        val lightStatusBar: Boolean = false,
        val isLightStatusBar: Boolean = false,
        val statusBarLightMode: Boolean = false,
        val darkStatusBarText: Boolean = false,
        val darkStatusText: Boolean = false,
        val darkContent: Boolean = false,
        val darkIcon: Boolean = false,
        val darkIcons: Boolean = false,
        val statusBarDarkFont: Boolean = false,
        val isDarkText: Boolean = false,
        val lightStatusBarIcons: Boolean = false,
        val lightIcons: Boolean = false,
        val lightNavigationBar: Boolean = false,
        val lightNavigationBarIcon: Boolean = false,
        val navigationBarDarkIcon: Boolean = false,
        val navigationBar: Boolean = false,
        val isNavigationBarLightControlExplicit: Boolean = false,
        val useBlackNavigationBar: Boolean = false,
        val hideStatusBar: Boolean = false,
        val hideNavigationBar: Boolean = false,
        val edgeToEdge: Boolean = false,
        val fullScreen: Boolean = false,
        val transparentBar: Boolean = false,
        val isTransparent: Boolean = false,
        val translucentBackground: Boolean = false,
        val fitsSystemWindows: Boolean = false,
        val isFitsSystemWindows: Boolean = false,
        val isDecorFitsSystemWindows: Boolean = false,
        val autoRecalculateFitsSystemWindows: Boolean = false,
        val applyTopInset: Boolean = false,
        val applyTopPadding: Boolean = false,
        val customAppearance: Boolean = false,
        val opaqueBackground: Boolean = false,
    ) {
        internal val effectiveTransparent: Boolean
            get() = transparent || edgeToEdge || fullScreen || transparentBar || isTransparent || translucentBackground

        internal val darkStatusIcons: Boolean
            get() = when {
                lightStatusBar || isLightStatusBar || statusBarLightMode || darkStatusBarText || darkStatusText ||
                    darkContent || darkIcon || darkIcons || statusBarDarkFont || isDarkText -> true
                lightStatusBarIcons || lightIcons -> false
                else -> lightMode
            }

        /** Null leaves the navigation-bar icons as they are. */
        internal val darkNavigationIcons: Boolean?
            get() = when {
                lightNavigationBar || lightNavigationBarIcon || navigationBarDarkIcon -> true
                lightIcons -> false
                navigationBar || isNavigationBarLightControlExplicit -> darkStatusIcons
                else -> null
            }
    }

    protected open fun getStatusBarConfig(): StatusBarConfig = statusBarConfig

    /** Property form of getStatusBarConfig for pages that override statusBarConfig instead. */
    internal open val statusBarConfig: StatusBarConfig
        get() = StatusBarConfig()

    /** 判断当前 Activity 是否需要 TitleBar（默认 true，子类可重写） */
    protected open fun needTitleBar(): Boolean = true

    /** 获取标题栏绑定对象，子类可从 baseBinding 模式直接访问 */
    protected val titleBarBinding: LayoutSimpleTitleBarBinding? get() = baseBinding?.baseTitleBar

    /**
     * Final so that subclasses cannot reorder the setup; they customise through the config methods
     * and the init hooks instead.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogExtensions.logW("onCreate", pageTag)
        if (this.javaClass.isAnnotationPresent(EventBusRegister::class.java)) {
            EventBusExtend.eventBusRegister(this)
        }
        loadingDialog = LoadingDialogUtil(this, false).customHostLifecycle(lifecycle)
        // The binding is inflated without a parent, and wrapContent decides where its root goes.
        binding = inflateBinding(layoutInflater)
        val content = binding.root
        // 一次性包入统一布局 / ActivityBaseBinding（标题栏 + 内容区）
        setContentView(wrapContent(content))
        // Must run after setContentView, because wrapContent sets baseBinding and this step reads
        // it.
        applyTitleBarConfig()
        // Runs after the title bar is configured, because the default inset target is the title
        // bar root.
        applyStatusBarConfig()

        // 子页面可从 baseBinding 访问已完成 inflate 的 binding，无需重复操作
        onBindingReady(savedInstanceState)
        initObserves()
        initView(savedInstanceState)
        initViewClicks()
        initData()
    }

    /** 统一包裹内容视图（内部封装，对外完全不可见） */
    private fun wrapContent(content: View): View {
        // 无 TitleBar 时直接返回原始内容
        if (!needTitleBar()) return content
        // 统一创建 ActivityBaseBinding，注入业务内容
        val b = ActivityBaseBinding.inflate(layoutInflater)
        this.baseBinding = b
        (content.parent as? ViewGroup)?.removeView(content)
        b.baseContent.removeAllViews()
        b.baseContent.addView(
            content,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return b.root
    }

    /** 根据 getTitleBarConfig() 动态设置标题栏 UI */
    private fun applyTitleBarConfig() {
        // Returns at once for pages without a title bar.
        val b = titleBarBinding ?: return
        val cfg = getTitleBarConfig()

        // 背景色
        b.titleRoot.setBackgroundColor(cfg.backgroundColor)

        // 标题文字
        b.titleText.text = cfg.title
        // When a custom title view is supplied, the text is still set but hidden.
        b.titleText.isVisible = cfg.customTitle == null

        // 返回按钮 + 功能
        b.backButton.isVisible = cfg.showBack
        // The listener is installed even when the button is hidden. It goes through the
        // dispatcher, so handlers added with addBackPressedHandler are consulted first.
        b.backButton.setDebouncedClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // 分隔线
        b.bottomDivider.isVisible = cfg.showDivider

        // 右侧文字
        b.rightText.text = cfg.rightText
        // A blank string such as "  " also hides the right text.
        b.rightText.isVisible = !cfg.rightText.isNullOrBlank()
        // Without onRightClick the listener is cleared to null, so a previously set one does not
        // survive.
        b.rightText.setOnClickListener(cfg.onRightClick?.let { callback -> View.OnClickListener { callback() } })

        // 自定义标题控件
        b.customTitleContainer.apply {
            removeAllViews()
            isVisible = cfg.customTitle != null
            cfg.customTitle?.let { custom ->
                (custom.parent as? ViewGroup)?.removeView(custom)
                addView(
                    custom,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }

        // 沉浸式布局模式：内容区域延伸到标题栏后方
        if (cfg.contentBehindTitleBar) {
            // Only RelativeLayout params lose the BELOW rule. Reassigning them triggers a new
            // layout, so the content starts at the top, under the title bar.
            baseBinding?.baseContent?.layoutParams?.let { lp ->
                (lp as? RelativeLayout.LayoutParams)?.apply {
                    removeRule(RelativeLayout.BELOW)
                    baseBinding?.baseContent?.layoutParams = this
                }
            }
        }
    }

    /** 应用状态栏配置：沉浸式 + 图标颜色 + 可选留白占位 */
    private fun applyStatusBarConfig() {
        val cfg = getStatusBarConfig()
        if (!cfg.use) return

        val window = this.window
        val transparent = cfg.effectiveTransparent
        // 透明模式：让内容延伸到状态栏下方（由目标 View 通过 inset 自行预留占位）
        WindowCompat.setDecorFitsSystemWindows(window, !transparent)
        // In transparent mode color is ignored. Otherwise a null color keeps the current
        // status-bar color.
        window.statusBarColor = if (transparent) Color.TRANSPARENT else cfg.color ?: window.statusBarColor
        // 状态栏图标颜色，明亮模式使用深色图标
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = cfg.darkStatusIcons
        cfg.darkNavigationIcons?.let { insetsController.isAppearanceLightNavigationBars = it }
        if (cfg.useBlackNavigationBar) window.navigationBarColor = Color.BLACK
        if (cfg.hideStatusBar || cfg.hideNavigationBar) {
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (cfg.hideStatusBar) insetsController.hide(WindowInsetsCompat.Type.statusBars())
            if (cfg.hideNavigationBar) insetsController.hide(WindowInsetsCompat.Type.navigationBars())
        }

        // True only for a transparent bar with no explicit target. In that case the title bar root
        // gets the padding and also grows in height.
        val statusBarInsetApplied = transparent && cfg.insetTarget == null
        val target: View? = cfg.insetTarget ?: (if (statusBarInsetApplied) titleBarBinding?.root else null)
        if (target != null) {
            // 显式捕获原始 padding 和高度，避免多次 apply insets 导致累加
            val originalPadding = target.paddingTop
            val lp = target.layoutParams
            // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are not positive, so such views only get
            // padding and keep their height rule.
            val originalHeight = lp?.height ?: 0
            ViewCompat.setOnApplyWindowInsetsListener(target) { view, insets ->
                // 1. 原生 InsetsCompat 读取真实状态栏高度
                val t = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                // For example, with a 72px status bar and extraTopPaddingPx 8, statusPx is 80. A
                // title bar with 0 padding and 56px height becomes 80px padding and 136px height.
                val statusPx = t + cfg.extraTopPaddingPx
                // 2. 在原始 padding 基础上加上 statusPx，重复回调时不会累加
                view.setPadding(view.paddingLeft, originalPadding + statusPx, view.paddingRight, view.paddingBottom)
                // 3. 沉浸式标题栏高度在原始高度基础上加上 statusPx
                if (statusBarInsetApplied && originalHeight > 0) {
                    val params = view.layoutParams
                    params.height = originalHeight + statusPx
                    view.layoutParams = params
                }
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
            // Requested so the listener runs even if insets were already dispatched before it was
            // attached.
            ViewCompat.requestApplyInsets(target)
        }
    }

    /** 显示/隐藏标题栏 */
    protected fun showTitleBar(show: Boolean) {
        titleBarBinding?.root?.isVisible = show
    }

    /** 设置标题栏文字 */
    protected fun setTitleText(text: CharSequence?) {
        titleBarBinding?.titleText?.text = text
    }

    /**
     * 创建 ViewBinding，由子类实现
     */
    protected abstract fun inflateBinding(inflater: LayoutInflater): VB

    /**
     * Binding 准备完成后的回调；便于子类优先访问 ViewBinding
     */
    protected open fun onBindingReady(savedInstanceState: Bundle?) {}

    /** 子类可在此统一注册 LiveData / Flow 观察者 */
    protected open fun initObserves() {}

    /**
     * 子类可在此初始化 RecyclerView、默认文案等
     */
    protected open fun initView(savedInstanceState: Bundle?) {}

    /** 子类可在此统一注册点击事件 */
    protected open fun initViewClicks() {}

    /**
     * 子类可在此加载初始数据
     */
    protected open fun initData() {}

    override fun showLoading(text: String?, isDialog: Boolean) {
        // Non-dialog loading is ignored completely. The text is applied after show.
        if (!isDialog) return
        loadingDialog?.show()
        setLoadingText(text)
    }

    override fun setLoadingText(text: String?) {
        loadingDialog?.setText(text)
    }

    override fun hideLoading() {
        // hideLoading cancels the dialog, while destroyLoading, called from onDestroy, dismisses
        // it.
        loadingDialog?.cancel()
    }

    override fun destroyLoading() {
        loadingDialog?.dismiss()
    }

    override fun showNetworkErrorDialog(message: String?, retry: () -> Unit) {
        // Skips showing the dialog once the activity is finishing or destroyed, when a dialog
        // window can no longer be attached.
        if (isFinishing || isDestroyed) return

        // Falls back to the generic network error string when no message is given.
        val displayMessage = message ?: getString(R.string.network_error)
        AlertDialog.Builder(this)
            .setMessage(displayMessage)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.retry) { _, _ ->
                retry()
            }
            .show()
    }

    override fun startContainerActivity(
        fragmentClass: Class<out Fragment>,
        bundle: Bundle?,
        title: String?
    ) {
        // Passes the fragment's class name, so both overloads end in the same intent builder.
        startActivity(
            ContainerActivity.intent(
                this,
                fragmentClass.name,
                bundle,
                title
            )
        )
    }

    override fun startContainerActivity(
        canonicalName: String,
        bundle: Bundle?,
        title: String?
    ) {
        val intent = ContainerActivity.intent(
            this,
            canonicalName,
            bundle,
            title
        )
        startActivity(intent)
    }

    /**
     * 订阅 [BaseViewModel.events] 并执行默认 UI 行为
     */
    protected fun observeUiEvents(viewModel: BaseViewModel) {
        // Collection runs only while the activity is at least STARTED and restarts on each return
        // to STARTED. Every call launches another collector, so call it once per view model.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is UiEvent.Loading -> {
                            if (event.show) {
                                showLoading(event.message)
                            } else {
                                hideLoading()
                            }
                        }

                        is UiEvent.LoadingText -> setLoadingText(event.message)
                        is UiEvent.Message -> toast(event.message)
                        // Goes through the dispatcher so that registered back handlers still
                        // apply.
                        UiEvent.BackPressed -> onBackPressedDispatcher.onBackPressed()
                        UiEvent.Finish -> finish()
                        is UiEvent.Container -> startContainerActivity(
                            event.fragmentClassName,
                            event.arguments,
                            event.title
                        )
                    }
                }
            }
        }
    }

    /**
     * 让子类可以方便地注册 OnBackPressedDispatcher 回调。
     */
    protected fun addBackPressedHandler(handler: () -> Boolean) {
        // The callback is tied to this activity's lifecycle and is removed automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The handler returns true when it consumed the back press.
                val consulted = handler()
                if (!consulted) {
                    // Disabled for the re-dispatch so that the event skips this callback and
                    // reaches the next handler or the default action. It is re-enabled afterwards
                    // for later presses.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    // 恢复以便后续返回事件仍由该回调处理
                    isEnabled = true
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        LogExtensions.logW("onResume", pageTag)
    }

    override fun onPause() {
        LogExtensions.logW("onPause", pageTag)
        super.onPause()
    }

    override fun onDestroy() {
        // Mirrors the annotation check used for registration in onCreate.
        if (this.javaClass.isAnnotationPresent(EventBusRegister::class.java)) {
            EventBusExtend.eventBusUnRegister(this)
        }
        // The dialog is dismissed before super.onDestroy so it does not outlive the window.
        destroyLoading()
        LogExtensions.logW("onDestroy", pageTag)
        super.onDestroy()
    }
}
