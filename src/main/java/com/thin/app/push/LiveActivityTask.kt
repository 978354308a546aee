/*
 * Lists every live activity task, each tagged with its category. The schedule uses only some of
 * them. Saved state refers to tasks by constant name, so renaming a constant makes saved state
 * fail to load.
 */
package com.thin.app.push

enum class LiveActivityTask(val type: LiveActivityTaskType) {
    BREAKFAST(LiveActivityTaskType.MEAL),
    WEIGHT(LiveActivityTaskType.WEIGHT),
    WATER_ONE(LiveActivityTaskType.WATER),
    SEDENTARY_ONE(LiveActivityTaskType.EXERCISE),
    SLEEP(LiveActivityTaskType.REST),
    LUNCH(LiveActivityTaskType.MEAL),
    WATER_TWO(LiveActivityTaskType.WATER),
    SEDENTARY_TWO(LiveActivityTaskType.EXERCISE),
    SEDENTARY_THREE(LiveActivityTaskType.EXERCISE),
    WATER_THREE(LiveActivityTaskType.WATER),
    DINNER(LiveActivityTaskType.MEAL),
    SUCCESS(LiveActivityTaskType.REST),
    ANGRY(LiveActivityTaskType.REST)
}
