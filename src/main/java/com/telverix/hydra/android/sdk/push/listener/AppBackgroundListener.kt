package com.telverix.hydra.android.sdk.push.listener

import android.content.Context

/**
 * Told by LifecycleManager each time the app goes to the background.
 */
interface AppBackgroundListener {
    fun isAppInBackground(context: Context)
}
