package com.telverix.hydra.android.sdk.utils

/**
 * Whether the app is in the foreground, as LifecycleManager last saw it.
 */
object AppState {
    @Volatile
    private var inForeground = false

    fun isAppInForeground(): Boolean = inForeground

    fun setAppInForeground(isInForeground: Boolean) {
        inForeground = isInForeground
    }
}
