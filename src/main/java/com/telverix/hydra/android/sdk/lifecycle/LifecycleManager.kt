package com.telverix.hydra.android.sdk.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.ProcessLifecycleOwner

import com.telverix.hydra.android.sdk.inapp.InAppManager
import com.telverix.hydra.android.sdk.push.HydraPushManager
import com.telverix.hydra.android.sdk.push.listener.AppBackgroundListener
import com.telverix.hydra.android.sdk.utils.AppState
import com.telverix.hydra.android.sdk.utils.Logger

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LifecycleManager : BaseLifecycleManager, LifecycleCallbackListener {

    private val lock = Any()
    var lifecycleObserver: ApplicationLifecycleObserver? = null
    var activityObserver: ActivityLifecycleObserver? = null
    /**
     * Adding needs no lock, but iterating must hold the set's own monitor, as notifyListeners
     * does. Duplicate listeners are ignored.
     */
    val listeners: MutableSet<AppBackgroundListener> = Collections.synchronizedSet(
        mutableSetOf()
    )

    /**
     * Method registers for both application and activity lifecycle.
     * This method must be invoked early in app lifecycle, to help us track
     * when the app goes in background for the first time
     */
    override fun registerObservers(application: Application) {
        // The inner synchronized blocks re-enter this same monitor, which JVM locks allow.
        synchronized(lock) {
            val context = application.applicationContext
            registerForApplicationLifecycle(context)
            registerActivityLifecycleObserver(application)
        }
    }

    /**
     * Register the lifecycle observer for application lifecycle.
     * The registration is done double checked locking mechanism.
     */
    override  fun registerForApplicationLifecycle(context: Context) {
        // Fast path without the lock. The second null check inside stops a second observer being
        // created.
        if (lifecycleObserver != null) return
        synchronized(lock) {
            if (lifecycleObserver == null) {
                lifecycleObserver = ApplicationLifecycleObserver(context, this)

                // Lifecycle.addObserver must run on the main thread. Calls from other threads are
                // posted there and complete later.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Current Thread is Main Thread.
                    addObserver()
                } else {
                    // Current Thread is not Main Thread.
                    Handler(Looper.getMainLooper()).post {
                        // UiThread work here
                        addObserver()
                    }
                }
            }
        }
    }

    fun addObserver() {
        try {
            // Skips if no observer was created. Failures are only logged.
            val ref = lifecycleObserver ?: return
            ProcessLifecycleOwner.get().lifecycle.addObserver(ref)
        } catch (e: Exception) {
            Logger.v("Error : addObserver()")
        }
    }

    /**
     * Register the lifecycle observer for activity lifecycle.
     * The registration is done double checked locking mechanism.
     * It is used so that we come to know if any activity comes to resume state
     * after app was in background.
     */
    override  fun registerActivityLifecycleObserver(application: Application) {
        if (activityObserver != null) return
        synchronized(lock) {
            if (activityObserver == null) {
                val observer = ActivityLifecycleObserver(this)
                activityObserver = observer
                application.registerActivityLifecycleCallbacks(observer)
            }
        }
    }

    fun addBackgroundListener(listener: AppBackgroundListener) {
        this.listeners.add(listener)
    }

    fun notifyListeners(context: Context) {
        // Listeners run on a background dispatcher, so the background callback returns without
        // waiting for them.
        CoroutineScope(Dispatchers.Default).launch {
            synchronized(this@LifecycleManager.listeners) {
                try {
                    for (listener in listeners) {
                        // A throwing listener is logged and the loop continues with the rest.
                        try {
                            listener.isAppInBackground(context)
                        } catch (e: Exception) {
                            Logger.v("Error: ${e.message} notifyListeners()")
                        }
                    }
                } catch (e: Exception) {
                    Logger.v("Error: ${e.message} notifyListeners()")
                }
            }
        }
    }

    /**
     * App state is set first so the modules called afterwards see the app as foreground. In-app
     * initialisation precedes its app-open call.
     */
    override fun onAppForeground(context: Context) {
        AppState.setAppInForeground(true)
        HydraPushManager.onAppOpen(context)
        HydraPushManager.initializeModules(context)
        InAppManager.initialiseModule(context)
        InAppManager.onAppOpen(context)
    }

    /**
     * Listeners are notified last and asynchronously.
     */
    override fun onAppBackground(context: Context) {
        AppState.setAppInForeground(false)
        InAppManager.onAppBackground(context)
        notifyListeners(context)
    }

    override fun onActivityStarted(activity: Activity) {
        InAppManager.onStart(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        InAppManager.onStop(activity)
    }

    override fun onActivityResume(activity: Activity) {
        InAppManager.onResume(activity)
    }

    override fun onActivityPause(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity) {

    }
}
