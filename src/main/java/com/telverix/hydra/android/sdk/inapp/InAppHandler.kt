/*
 * Contract for an in-app module. InAppManager loads an implementation by reflection and forwards
 * app, activity, payload, behaviour-event, logout and sync calls to it; when no implementation
 * loads, those calls do nothing.
 */
package com.telverix.hydra.android.sdk.inapp

import android.app.Activity
import android.content.Context
import android.os.Bundle

interface InAppHandler {
    fun onAppOpen(context: Context)
    fun onAppBackground(context: Context)
    fun initialiseModule(context: Context)
    fun passInAppPayload(context: Context, payloadBundle: Bundle)
    /**
     * attributes may be null; InAppManager passes it through unchanged.
     */
    fun onBehaviourEvent(context : Context, eventName : String, attributes : Map<String, Any>?)
    fun onLogout(context: Context, cuid : String)
    fun syncTriggerData(context: Context)
    fun onResume(currentActivity: Activity)
    fun onStart(currentActivity: Activity)
    fun onStop(currentActivity: Activity)
}
