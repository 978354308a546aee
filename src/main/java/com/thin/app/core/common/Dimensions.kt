/*
 * dp to pixel conversion with the application's display density, rounded to the nearest pixel.
 * The three forms compile to the same JVM name, so two of them carry their own.
 */
package com.thin.app.core.common

fun getDp(value: Int): Int = (value * AppContext.get().resources.displayMetrics.density + 0.5f).toInt()

@JvmName("getDpOfReceiver")
fun Int.getDp(): Int = getDp(this)

val Int.dp: Int
    @JvmName("dpOfReceiver") get() = getDp(this)
