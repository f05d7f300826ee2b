/*
 * Declares one callback for each switch of the app between foreground and background, and one for
 * each activity lifecycle step, given the Context or Activity involved.
 */
package com.telverix.hydra.android.sdk.lifecycle

import android.app.Activity
import android.content.Context

/**
 * Receives the app and activity lifecycle events the observers forward.
 */
interface LifecycleCallbackListener {
    fun onAppForeground(context: Context)
    fun onAppBackground(context: Context)
    fun onActivityCreated(activity: Activity)
    fun onActivityStarted(activity: Activity)
    fun onActivityResume(activity: Activity)
    fun onActivityPause(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onActivityDestroyed(activity: Activity)
}
