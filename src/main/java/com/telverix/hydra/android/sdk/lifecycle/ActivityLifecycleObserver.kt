/*
 * Receives Android activity lifecycle callbacks and logs each one with the activity's simple class
 * name. It forwards start, resume, pause and stop to a LifecycleCallbackListener, while create,
 * destroy and save-state events are only logged. LifecycleManager builds one instance with itself
 * as the listener and registers it on the Application once. In that manager, start, resume and
 * stop reach InAppManager, and pause is ignored.
 */
package com.telverix.hydra.android.sdk.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.telverix.hydra.android.sdk.utils.Logger

/**
 * Observer class to listen for Activity lifecycle events. See {@link Activity} for details.
 */
class ActivityLifecycleObserver internal constructor(private var listener: LifecycleCallbackListener) :
    Application.ActivityLifecycleCallbacks {
    /**
     * This prefix goes on every log line from this class, so its entries can be told apart from
     * other Logger output.
     */
    private val tag: String = "ActivityLifecycleObserver"

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.v("$tag onActivityCreated(): ${activity::class.java.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.v("$tag onActivityStarted(): ${activity::class.java.simpleName}")
        listener.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.v("$tag onActivityResumed(): ${activity::class.java.simpleName}")
        listener.onActivityResume(activity)
    }

    /**
     * Pause is forwarded to the listener, but LifecycleManager's handler for it has an empty body.
     */
    override fun onActivityPaused(activity: Activity) {
        Logger.v("$tag onActivityPaused(): ${activity::class.java.simpleName}")
        listener.onActivityPause(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.v("$tag onActivityStopped(): ${activity::class.java.simpleName}")
        listener.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.v("$tag onActivitySaveInstanceState(): ${activity::class.java.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.v("$tag onActivityDestroyed(): ${activity::class.java.simpleName}")
    }
}
