/*
 * Shared contract for page UI helpers covering the loading indicator, network error dialog and
 * container-activity navigation, so fragments and activities expose the same calls. The defaults
 * allow showing loading with no text and navigating without arguments or a title.
 */
package com.thin.app.core.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

interface BaseUiFunctions {

    /**
     * isDialog defaults to true, and BaseFragment ignores the call when it is false.
     */
    fun showLoading(text: String? = null, isDialog: Boolean = true)

    fun setLoadingText(text: String?)

    fun hideLoading()

    fun destroyLoading()

    /** 刷新当前页面数据。子类按需重写，默认空实现。 */
    fun refresh() {
    }

    /** 网络错误弹窗，重试回调由调用方自己实现（message 为空时使用资源文案）。 */
    fun showNetworkErrorDialog(message: String? = null, retry: () -> Unit)

    /** 通过宿主 Activity（ContainerActivity）跳转并展示指定 Fragment。 */
    fun startContainerActivity(
        fragmentClass: Class<out Fragment>,
        bundle: Bundle? = null,
        title: String? = null
    )

    /** 通过宿主 Activity（ContainerActivity）以全限定名方式跳转并展示 Fragment。 */
    fun startContainerActivity(
        canonicalName: String,
        bundle: Bundle? = null,
        title: String? = null
    )
}
