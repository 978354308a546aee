/*
 * Holds weak references to views keyed by transitionName between beginReturn and receive. receive
 * blanks the matching target views, and clear drops an entry only while it still points at the
 * same view.
 */
package com.thin.app.camera

import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * 按 transitionName 记录返回过程中的共享元素目标视图。
 */
internal object FoodSharedElementHandoff {

    private val returningViews = LinkedHashMap<String, WeakReference<View>>()

    fun beginReturn(vararg views: View) {
        // Each return starts with an empty map. Views without a transitionName are skipped, and a
        // later view with the same name replaces the earlier one.
        returningViews.clear()
        views.forEach { view ->
            val name = view.transitionName ?: return@forEach
            returningViews[name] = WeakReference(view)
        }
    }

    /**
     * 让接收到的目标视图保持可见但透明，且不再绘制自身内容。
     */
    fun receive(names: List<String>) {
        names.forEach { name ->
            val view = returningViews.remove(name)?.get() ?: return@forEach
            view.alpha = 0f
            view.visibility = View.VISIBLE
            when (view) {
                is ImageView -> view.setImageDrawable(null)
                else -> {
                    view.setWillNotDraw(true)
                    view.invalidate()
                }
            }
        }
    }

    fun clear(vararg views: View) {
        views.forEach { view ->
            val name = view.transitionName ?: return@forEach
            // The identity check leaves alone an entry registered for a different view under the
            // same name.
            if (returningViews[name]?.get() === view) returningViews.remove(name)
        }
    }
}
