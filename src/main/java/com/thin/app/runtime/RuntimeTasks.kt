/*
 * Holds the runtime task flags, and needed is true if any one is set.
 */
package com.thin.app.runtime

data class RuntimeTasks(
    val steps: Boolean,
    val appLock: Boolean,
    val fasting: Boolean = false,
) {
    val needed: Boolean get() = steps || appLock || fasting
}
