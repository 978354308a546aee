/*
 * Lists the states FastingMyPlan.phase chooses between for a given time.
 */
package com.thin.app.fasting

enum class FastingPhase { READY, DUE, ACTIVE, OVERTIME, EATING, REFRESHING }
