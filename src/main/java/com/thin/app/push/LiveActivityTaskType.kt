/*
 * Sorts live activity tasks into five broad categories, which are read through
 * LiveActivityTask.type.
 */
package com.thin.app.push

enum class LiveActivityTaskType {
    MEAL, WATER, WEIGHT, EXERCISE, REST
}
