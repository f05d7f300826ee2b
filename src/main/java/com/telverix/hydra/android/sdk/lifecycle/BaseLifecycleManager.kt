/*
 * Registration steps for app-wide and per-activity observers; in LifecycleManager,
 * registerObservers performs the other two.
 */
package com.telverix.hydra.android.sdk.lifecycle

import android.app.Application
import android.content.Context

interface BaseLifecycleManager {
    fun registerObservers(application: Application)
    fun registerForApplicationLifecycle(context: Context)
    fun registerActivityLifecycleObserver(application: Application)
}
