/*
 * An empty marker class with no state, so its type alone carries meaning.
 */
package com.thin.app.plan

class PlanChangedEvent
