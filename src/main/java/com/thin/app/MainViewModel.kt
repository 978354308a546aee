/*
 * Main screen view model with no behaviour beyond its base class and an empty state.
 */
package com.thin.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import com.thin.app.core.ui.BaseViewModel

class MainViewModel : BaseViewModel() {
    /** The screen state MainActivity collects; the main screen keeps none beyond its base class. */
    val state: StateFlow<Unit> = MutableStateFlow(Unit)
}
