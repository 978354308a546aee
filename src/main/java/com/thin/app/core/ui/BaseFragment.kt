/*
 * Base class for view-binding fragments that inflates the binding, runs a fixed setup sequence
 * once the view exists, and turns a view model's UI event stream into loading dialogs, toasts,
 * back and finish actions and container-activity launches. The binding and the loading dialog live
 * only between onCreateView and onDestroyView, and both are dropped when the view is destroyed.
 * EventBus registration is gated on the EventBusRegister annotation of the runtime class, starting
 * in onViewCreated and ending in onDestroy.
 */
package com.thin.app.core.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.LogExtensions
import com.thin.app.core.common.toast
import kotlinx.coroutines.launch

/** 统一界面跳转、Loading、Toast、网络错误弹窗和 EventBus 注册协议。 */
abstract class BaseFragment<VB : ViewBinding> : Fragment(), BaseUiFunctions {

    private var _binding: VB? = null
    /**
     * checkNotNull throws IllegalStateException, so reading binding before onCreateView or after
     * onDestroyView fails fast instead of returning a stale view.
     */
    val binding: VB get() = checkNotNull(_binding)
    /**
     * Created lazily by obtainLoadingDialog and cleared by destroyLoading, so each view instance
     * gets at most one dialog.
     */
    private var loadingDialog: LoadingDialogUtil? = null
    /**
     * NONE skips locking, which assumes pageTag is only read from the main-thread lifecycle
     * callbacks that log it.
     */
    protected val pageTag: String by lazy(LazyThreadSafetyMode.NONE) { javaClass.simpleName }

    override fun refresh() {
        super.refresh()
    }

    /**
     * Must return a fresh binding on every call, because onCreateView runs again whenever the view
     * is recreated.
     */
    protected abstract fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): VB

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = inflateBinding(inflater, container)
        return binding.root
    }

    /**
     * 框架方法：统一控制 EventBus 注册时机及子类初始化顺序。
     * - 仅在 onViewCreated 开始时按 [EventBusRegister] 注册一次。
     * - 先 [onBindingReady]（注入 binding/数据计算），再 [initObserves]（订阅 UI 事件），然后依次 [initView]、[initViewClicks]、[initData]。
     * 子类不能重写本方法；需要在视图构建前准备数据请放到 [onBindingReady]。
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogExtensions.logW("onViewCreated", pageTag)
        // The check uses the runtime class, so annotating a concrete subclass is enough to opt in.
        if (javaClass.isAnnotationPresent(EventBusRegister::class.java)) {
            EventBusExtend.eventBusRegister(this)
        }
        // 视图已创建，先让子类注入 binding/准备数据，再初始化观察者与视图
        onBindingReady(savedInstanceState)
        initObserves()
        initView(savedInstanceState)
        initViewClicks()
        initData()
    }

    /**
     * binding 准备完成后的回调，可在此从 arguments 初始化 ViewModel、缓存入参等。
     */
    protected open fun onBindingReady(savedInstanceState: Bundle?) {
        // 默认空实现，可根据需要在子类重写
    }

    /**
     * 建议订阅 UI 事件/数据源，以便首帧可接收；在 initView 之前执行。
     */
    protected open fun initObserves() {}

    /**
     * 初始化视图（RecyclerView 等），在 initObserves 之后执行。
     */
    protected open fun initView(savedInstanceState: Bundle?) {

    }

    protected open fun initViewClicks() {

    }

    protected open fun initData() {

    }

    /**
     * 框架预置的通用事件收集：
     * - Loading、Toast、返回、关闭页面和容器跳转均由基类直接处理。
     * - 在视图生命周期处于 STARTED 时收集，无需在 [initObserves] 里重复写 collect。
     */
    protected fun observeUiEvents(viewModel: BaseViewModel) {
        // viewLifecycleOwner throws when there is no view, so call this after onCreateView, for
        // example from onBindingReady or initObserves; the launched job ends with the view's
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on the next start,
            // so dialogs and navigation are not triggered while the page is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is UiEvent.Loading -> if (event.show) showLoading(event.message) else hideLoading()
                        is UiEvent.LoadingText -> setLoadingText(event.message)
                        is UiEvent.Message -> requireContext().toast(event.message)
                        // Going through the dispatcher lets any registered back callbacks handle
                        // the press before the default behaviour.
                        UiEvent.BackPressed -> requireActivity().onBackPressedDispatcher.onBackPressed()
                        UiEvent.Finish -> requireActivity().finish()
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

    private fun obtainLoadingDialog(): LoadingDialogUtil? {
        // Without an attached fragment and a live view, no dialog is created; the current one,
        // possibly null, is returned, so callers using ?. do nothing.
        if (!isAdded || view == null) return loadingDialog
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtil(requireContext(), false)
                .customHostLifecycle(viewLifecycleOwner.lifecycle)
        }
        return loadingDialog
    }

    override fun showLoading(text: String?, isDialog: Boolean) {
        // With isDialog false the call is ignored entirely, and no text is set.
        if (!isDialog) return
        obtainLoadingDialog()?.show()
        setLoadingText(text)
    }

    override fun setLoadingText(text: String?) {
        obtainLoadingDialog()?.setText(text)
    }

    override fun hideLoading() {
        // The instance is kept so a later showLoading reuses it.
        loadingDialog?.cancel()
    }

    override fun destroyLoading() {
        loadingDialog?.dismiss()
        // Clearing the field makes the next obtainLoadingDialog build a dialog bound to the new
        // view lifecycle.
        loadingDialog = null
    }

    override fun showNetworkErrorDialog(message: String?, retry: () -> Unit) {
        // requireContext would throw on a detached fragment, so the dialog is skipped instead.
        if (!isAdded) return
        AlertDialog.Builder(requireContext())
            .setMessage(message ?: getString(R.string.network_error))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.retry) { _, _ -> retry() }
            .show()
    }

    override fun startContainerActivity(
        fragmentClass: Class<out Fragment>,
        bundle: Bundle?,
        title: String?
    ) {
        // Throws if the fragment is not attached, because requireContext is used.
        val intent: Intent = ContainerActivity.intent(requireContext(), fragmentClass, bundle, title)
        startActivity(intent)
    }

    override fun startContainerActivity(canonicalName: String, bundle: Bundle?, title: String?) {
        val intent: Intent = ContainerActivity.intent(requireContext(), canonicalName, bundle, title)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        LogExtensions.logW("onResume", pageTag)
    }

    override fun onPause() {
        LogExtensions.logW("onPause", pageTag)
        super.onPause()
    }

    override fun onDestroyView() {
        // The dialog is released before the binding and the super call, while the view lifecycle
        // it was bound to still exists.
        destroyLoading()
        LogExtensions.logW("onDestroyView", pageTag)
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // This mirrors the annotation check in onViewCreated, so only classes that registered are
        // unregistered.
        if (javaClass.isAnnotationPresent(EventBusRegister::class.java)) {
            EventBusExtend.eventBusUnRegister(this)
        }
        super.onDestroy()
    }
}
