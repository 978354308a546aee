package com.thin.app.startup

/**
 * The two outcomes startup can end on; StartupActivity splits MAIN into guide, VIP or main
 * screens.
 */
enum class StartupDestination {
    MAIN,
    LOGIN,
}
