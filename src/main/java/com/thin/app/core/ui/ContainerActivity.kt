/*
 * Hosts any Fragment, named by its class name, inside the shared title-bar page. Callers build the
 * launch Intent with the companion's intent overloads, which store the class name, an optional
 * argument Bundle and an optional title as extras. getTitleBarConfig reads the title back.
 * initView reads the class name, creates the fragment through the FragmentManager's factory, gives
 * it the arguments and puts it into the container view. A missing name or a failed creation shows
 * a toast and closes the page.
 */
package com.thin.app.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import com.thin.app.core.common.toast
import com.thin.app.core.ui.databinding.ActivityContainerBinding

/**
 * 片段容器页。
 * 用于把任意 Fragment 托管到统一标题栏页面中，适合简单内容页直接承载。
 */
class ContainerActivity : BaseActivity<ActivityContainerBinding>() {

    companion object {

        /**
         * These keys are written by intent() and read back by getTitleBarConfig and initView.
         */
        private const val EXTRA_FRAGMENT_CLASS = "fragment_class"

        private const val EXTRA_ARGUMENTS = "fragment_arguments"

        private const val EXTRA_TITLE = "page_title"

        /**
         * 创建容器页 Intent，按 Fragment 类名、参数和标题驱动公共容器页面。
         */
        fun intent(
            context: Context,
            fragmentClassName: String,
            arguments: Bundle? = null,
            title: String? = null
        ): Intent {
            return Intent(context, ContainerActivity::class.java).apply {
                putExtra(EXTRA_FRAGMENT_CLASS, fragmentClassName)
                putExtra(EXTRA_ARGUMENTS, arguments)
                putExtra(EXTRA_TITLE, title)
            }
        }

        /**
         * 创建容器页 Intent。
         */
        fun intent(
            context: Context,
            fragmentClass: Class<out Fragment>,
            arguments: Bundle? = null,
            title: String? = null
        ): Intent {
            // Delegates with the class's binary name, the form the fragment factory later loads by
            // name.
            return intent(
                context = context,
                fragmentClassName = fragmentClass.name,
                arguments = arguments,
                title = title
            )
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityContainerBinding {
        return ActivityContainerBinding.inflate(inflater)
    }

    /**
     * 描述当前页面标题栏的配置，标题取自启动参数。
     */
    override fun getTitleBarConfig(): TitleBarConfig {
        return TitleBarConfig(
            title = intent.getStringExtra(EXTRA_TITLE)
        )
    }

    /**
     * 首次创建时按类名实例化 Fragment 并装入容器。
     */
    override fun initView(savedInstanceState: Bundle?) {
        // On recreation the FragmentManager restores the fragment it already holds, so adding it
        // again here would stack a second copy.
        if (savedInstanceState != null) {
            return
        }
        // A missing extra becomes an empty string, so an absent name and a blank name both take
        // the early exit below.
        val fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS).orEmpty()
        if (fragmentClassName.isBlank()) {
            toast("缺少 Fragment 类名")
            finish()
            return
        }

        runCatching {
            // The factory loads the class by name and throws for a class it cannot find or create;
            // that exception lands in onFailure.
            supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                fragmentClassName
            ).apply {
                // Arguments are attached before the transaction commits, while the fragment is not
                // yet added; a missing extra leaves it with null arguments.
                arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            }
        }.onSuccess { fragment ->
            supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, fragment)
                .commit()
        }.onFailure {
            toast("页面打开失败")
            finish()
        }
    }
}
