/*
 * Marks an activity or fragment whose base class registers it with EventBus while it lives.
 */
package com.thin.app.core.common.eventbus

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class EventBusRegister
