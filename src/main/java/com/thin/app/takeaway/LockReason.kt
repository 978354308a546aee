/*
 * Lists the three causes lockReason can report.
 */
package com.thin.app.takeaway

enum class LockReason { FASTING, CALORIES, SCHEDULE }
