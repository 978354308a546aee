/*
 * A callable object whose invocation does nothing and returns Unit.
 */
package com.thin.app.home

// No-op default sensor reader.
internal object HomeSensorReader : () -> Unit {
    override fun invoke() = Unit
}
