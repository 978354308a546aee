/*
 * Main screen view model with no behaviour beyond its base class.
 */
package com.thin.app

import com.thin.app.core.ui.BaseViewModel

class MainViewModel : BaseViewModel()
