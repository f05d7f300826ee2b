/*
 * Routes host SDK lifecycle callbacks into the in-app module. App-wide events (open, background,
 * logout, behaviour events, trigger sync and payloads) go to the controller that InAppProvider
 * returns for the given context. Activity start, stop and resume update InAppModuleManager's
 * current activity, which campaign views are later attached to. App open and behaviour events run
 * on new IO coroutines and return at once, while the remaining callbacks do their work on the
 * caller's thread.
 */
package com.telverix.hydra.inapp.lifecycle

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.telverix.hydra.android.sdk.inapp.InAppHandler
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.InAppProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InAppLifecycleHandler : InAppHandler {
    /**
     * Only logs; no setup work happens here.
     */
    override fun initialiseModule(context: Context) {
        Logger.v("InApp Module initialiseModule() called")
    }

    override fun onAppOpen(context: Context) {
        Logger.v("InApp Module onAppOpen() called")
        // Runs on an IO coroutine, so this callback returns before the controller finishes. The
        // campaigns are synced from the server first, so one triggered by this app open can show.
        CoroutineScope(Dispatchers.IO).launch {
            InAppProvider.getAppOpenHandler(context).syncCampaignTriggers()
            InAppProvider.getInAppController(context).onAppOpen(context)
        }
    }

    override fun onAppBackground(context: Context) {
        Logger.v("InApp Module onAppBackground() called")
        // Unlike app open, this runs on the calling thread.
        InAppProvider.getInAppController(context).onAppBackground()
    }

    override fun onLogout(context: Context, cuid: String) {
        Logger.v("InApp Module onLogout() called")
        // The logged-out user's cuid is passed to the controller unchanged.
        InAppProvider.getInAppController(context).onLogOut(cuid)
    }

    override fun onStart(currentActivity: Activity) {
        Logger.v("InApp Module onStart() called for activity : $currentActivity")
        InAppModuleManager.registerActivity(currentActivity)
    }

    override fun onStop(currentActivity: Activity) {
        Logger.v("InApp Module onStop() called for activity : $currentActivity")

        InAppModuleManager.unRegisterActivity(currentActivity)
    }

    override fun onResume(currentActivity: Activity) {
        Logger.v("InApp Module onResume() called for activity : $currentActivity")
        // Resume registers the activity again, which restores it if a stop of another instance of
        // the same class cleared it.
        InAppModuleManager.checkAndRegisterActivity(currentActivity)
    }

    override fun onBehaviourEvent(
        context: Context,
        eventName: String,
        attributes: Map<String, Any>?
    ) {
        Logger.v("InApp Module onBehaviourEvent() called for event: $eventName")
        // Each event gets its own IO coroutine, so several events can be evaluated at the same
        // time and the caller never waits.
        CoroutineScope(Dispatchers.IO).launch {
            InAppProvider.getInAppController(context)
                .showInAppOnTrigger(context, eventName, attributes)
        }
    }

    override fun syncTriggerData(context: Context) {
        Logger.v("InApp Module syncTriggerData() called")
        InAppProvider.getInAppController(context).syncTriggerData(context)
    }

    override fun passInAppPayload(context: Context, payloadBundle: Bundle) {
        Logger.v("InApp Module passInAppPayload() recieved bundle : $payloadBundle")
        InAppProvider.getInAppController(context).handleInAppPayload(context, payloadBundle)
    }
}
