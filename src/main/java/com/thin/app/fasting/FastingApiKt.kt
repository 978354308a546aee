/*
 * Returns the current wall-clock time in whole epoch seconds, truncated from milliseconds.
 */
@file:JvmName("FastingApiKt")

package com.thin.app.fasting

fun fastingNow(): Long = System.currentTimeMillis() / 1000L
