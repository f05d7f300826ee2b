package com.telverix.hydra.android.sdk.inapp

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.Util

/**
 * Manager class to will act as intermediate to load InAppLifecycle methods in run time and
 * bridge to pass lifecycle events from calling class to handler classes.
 */
object InAppManager {

    /**
     * Stays null when the in-app module is absent, and every forwarding method below then does
     * nothing.
     */
    var handler: InAppHandler? = null

    /**
     * Runs on first access to the object, so loading is attempted before any forwarded call.
     */
    init {
        loadInAppHandler()
    }

    /**
     * This method will be used to load InAppHandler Class using reflection.
     * If module is not present then it will catch exception and put logs
     */
    fun loadInAppHandler() {
        // A missing class and a class that is not an InAppHandler both land in the catch, leaving
        // handler unchanged.
        try {
            handler =
                Util.loadClass("com.telverix.hydra.inapp.lifecycle.InAppLifecycleHandler") as InAppHandler
        } catch (e: Exception) {
            Logger.e("loadInAppHandler() : InApp Module not present ")
        }
    }

    internal fun onStart(activity: Activity) {
        handler?.onStart(activity)
    }

    internal fun onStop(activity: Activity) {
        handler?.onStop(activity)
    }

    internal fun onLogout(context: Context, cuid : String) {
        handler?.onLogout(context,cuid)
    }

    internal fun onAppOpen(context: Context) {
        handler?.onAppOpen(context)
    }

    internal fun onAppBackground(context: Context) {
        handler?.onAppBackground(context)
    }

    internal fun initialiseModule(context: Context) {
        handler?.initialiseModule(context)
    }

    internal fun onResume(activity: Activity) {
        handler?.onResume(activity)
    }

    fun passInAppPayload(context: Context, payload: Bundle) {
        handler?.passInAppPayload(context, payload)
    }

    /**
     * A null attributes map is passed through as is.
     */
    fun onBehaviourEventOccurrence(context: Context, eventName : String, attributes: Map<String, Any>?) {
        handler?.onBehaviourEvent(context,eventName,attributes)
    }

    fun syncTriggerData(context: Context){
        handler?.syncTriggerData(context)
    }
}
