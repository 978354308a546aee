/*
 * Lists the three target kinds the code distinguishes: calorie, water and steps.
 */
package com.thin.app.mine

enum class MineTargetType {
    CALORIE,
    WATER,
    STEPS
}
