package com.thin.app.kindspop

import android.graphics.drawable.Drawable

/** 应用选择列表中的一项：名称、显示标签和图标。 */
data class LockAppChoice(
    val name: String,
    val label: String,
    val icon: Drawable,
)
