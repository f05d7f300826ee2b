/*
 * Routes a clicked notification action by its CTA type: external-URL and deep-link actions go to
 * navigationAction, which passes the activity, payload and CTA to the message handler from
 * HydraPushBaseManager, and other types are only logged.
 */
package com.telverix.hydra.pushbase.action

import android.app.Activity
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.HydraPushBaseManager
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

class ActionHandler {
    /*
     * Handles a user interactive action on a notification
     * */
    fun onActionPerformed(activity: Activity,cta:CTA, payload: NotificationPayload) {
        // Any exception from routing or from the handler is logged and swallowed, so a failed
        // action never reaches the caller.
        try {
            Logger.v("onActionPerformed() : $cta")
            // Only EXTERNAL_URL and DEEP_LINK reach navigationAction; UNKNOWN or any other type
            // falls through to else.
            when (cta.type) {
            // handle navigation type action
             CTATYPE.EXTERNAL_URL,CTATYPE.DEEP_LINK -> {
                    navigationAction(activity,cta,payload);
                }
                else -> {
                    Logger.v("onActionPerformed() :  Did not find a suitable action")
                }
            }
        } catch (e: Exception) {
            Logger.v("onActionPerformed() : $e")
        }
    }

    /*
     * Handles navigation view action */
    fun navigationAction(activity: Activity, cta: CTA, payload: NotificationPayload) {
        Logger.v("navigationAction() : Navigation action $cta")

        // Get MessageHandler from HydraPushBaseManager
        val messageHandler = HydraPushBaseManager.getMessageHandler(activity.applicationContext)
        // Without a handler, onActionClick is not called and only two error lines are logged.
        if (messageHandler != null) {
            messageHandler.onActionClick(activity,payload,cta)
            Logger.d("Navigation action processed - DLR action event sent")
        } else {
            Logger.e("CRITICAL: MessageHandler null in navigationAction - DLR action event lost")
            Logger.e("Action tracking for ${cta.type} may not be recorded")
        }
    }
}
