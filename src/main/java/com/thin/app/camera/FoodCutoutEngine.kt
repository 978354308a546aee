/*
 * Lazily builds one shared background-eraser engine for the whole process.
 */
package com.thin.app.camera

import android.content.Context
import com.seltabex.bgeraser.BackgroundEraser

/**
 * 进程级单例，懒创建并共享一个 [com.seltabex.bgeraser.BackgroundEraser] 抠图引擎。
 */
internal object FoodCutoutEngine {
    @Volatile
    private var instance: BackgroundEraser? = null

    /** 取（懒创建）共享引擎，用 [context] 的 applicationContext 创建。 */
    fun get(context: Context): BackgroundEraser {
        // The lock-free read is the fast path. The check is repeated under the lock so that only
        // one engine is ever created.
        instance?.let { return it }
        return synchronized(this) {
            instance ?: BackgroundEraser(context.applicationContext).also { instance = it }
        }
    }
}
