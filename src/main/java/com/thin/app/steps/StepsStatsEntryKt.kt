/*
 * Chooses the step data source and the runtime permission it requires. Health Connect is used from
 * API 34 when SystemStepsReader reports it available.
 */
@file:JvmName("StepsStatsEntryKt")

package com.thin.app.steps

import android.Manifest
import android.content.Context
import android.os.Build
import com.thin.app.home.SystemStepsReader

/**
 * StepsStatsEntry compares against this same literal to detect the Health Connect path.
 */
private const val READ_STEPS = "android.permission.health.READ_STEPS"

// 是否通过 Health Connect 读取步数：Android 14 及以上且系统步数读取可用。
fun usesHealthConnectForSteps(context: Context): Boolean =
    Build.VERSION.SDK_INT >= 34 && SystemStepsReader.isAvailable(context)

// 读取步数所需的权限：Health Connect 时为 READ_STEPS，否则 Android 10 及以上为活动识别权限，更低版本无需权限。
internal fun stepsReadPermission(context: Context): String? =
    if (usesHealthConnectForSteps(context)) READ_STEPS
    else if (Build.VERSION.SDK_INT >= 29) Manifest.permission.ACTIVITY_RECOGNITION else null
