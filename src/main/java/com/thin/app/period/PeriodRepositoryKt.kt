/*
 * Grants period-record access only to a non-null session whose gender equals 0.
 */
@file:JvmName("PeriodRepositoryKt")

package com.thin.app.period

import com.thin.app.core.auth.UserSession

fun UserSession?.canUsePeriodRecords(): Boolean = this?.gender == 0
