/*
 * Observes the process-wide lifecycle and turns its start and stop events into foreground and
 * background calls on the listener, passing the Context given at construction. LifecycleManager
 * attaches it to ProcessLifecycleOwner on the main thread. As a result, onStart fires when the
 * app's first activity becomes visible, and onStop fires once no activity remains started.
 */
package com.telverix.hydra.android.sdk.lifecycle

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.telverix.hydra.android.sdk.utils.Logger

/**
 * Observer class to listen for Application Group lifecycle events.
 * See {@link ProcessLifecycleOwner} for details.
 * [context] to listener application events
 *  [listener] for external listeners
 */
 class ApplicationLifecycleObserver internal constructor(private val context: Context, private var listener: LifecycleCallbackListener) :
    DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        Logger.v("onCreate()")
    }

    override fun onStart(owner: LifecycleOwner) {
        // Any exception from the listener is logged and swallowed, so it cannot propagate into
        // lifecycle dispatch.
        try {
            listener.onAppForeground(context)
        } catch (e: Exception) {
            Logger.v("Error onStart() : ${e.message}")
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.v("onResume()")
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger.v("onPause()")
    }

    override fun onStop(owner: LifecycleOwner) {
        try {
            listener.onAppBackground(context)
        } catch (e: Exception) {
            Logger.v("Error onStop() : ${e.message}")
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.v("onDestroy()")
    }
}
