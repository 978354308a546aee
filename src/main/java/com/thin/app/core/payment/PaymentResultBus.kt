/*
 * Broadcasts payment results to collectors of events; with replay 0, results emitted while nobody
 * collects are lost, and tryEmit never suspends the caller.
 */
package com.thin.app.core.payment

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PaymentResultBus {
    private val mutableEvents = MutableSharedFlow<PaymentResult>(
        replay = 0,
        extraBufferCapacity = 8
    )

    val events: SharedFlow<PaymentResult> = mutableEvents.asSharedFlow()

    internal fun emit(result: PaymentResult) {
        mutableEvents.tryEmit(result)
    }
}
