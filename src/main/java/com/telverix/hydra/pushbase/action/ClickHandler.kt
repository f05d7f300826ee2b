package com.telverix.hydra.pushbase.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.HydraPushBaseManager
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

/*
 * Handles click and interactive action when user interacts with notification */
class ClickHandler {
    /*
   * This is invoked before onClick. It is used to clear the notification after click
  * */
    fun postClickProcessing(activity: Activity, payload: Bundle) {
        Logger.v("ClickHandler postClickProcessing(): $payload")

        // Get MessageHandler from HydraPushBaseManager
        val messageHandler = HydraPushBaseManager.getMessageHandler(activity.applicationContext)
        // Without a handler the notification stays visible, but the caller still goes on to
        // onClick.
        if (messageHandler != null) {
            messageHandler.dismissNotificationAfterClick(activity.applicationContext,payload)
            Logger.d("Post-click processing completed - notification dismissed")
        } else {
            Logger.e("CRITICAL: MessageHandler null in postClickProcessing - notification may not be dismissed")
            Logger.e("This may indicate React Native MessageHandler initialization timing issue")
        }
    }

    /*
     * This is invoked when a user clicks the notification */
    fun onClick(activity: Activity, intent: Intent) {
        Logger.v("ClickHandler onClick(): $intent")
        // Either extra may be absent, and getParcelableExtra then returns null.
        var cta = intent.getParcelableExtra<CTA>("HYDRA_NOTIFICATION_ACTION")
        var payload = intent.getParcelableExtra<NotificationPayload>("HYDRA_NOTIFICATION_PAYLOAD")
        // The rich template that built this notification is found by the id inside the payload.
        payload?.payload?.putInt("HYDRA_NOTIFICATION_ID", intent.getIntExtra("HYDRA_NOTIFICATION_ID", 0))

        // if cta exist from intent, let's process it
        if(cta != null) {
            // Process the cta
            if (payload != null) {
                processActionClick(activity,cta,payload)
            } else {
                Logger.e("ClickHandler onClick(): CTA present but payload missing, action skipped")
            }
            // Returning here keeps the CTA path and the plain notification-click event mutually
            // exclusive, so one tap sends only one of them.
            return
        }

        /**
          * We only want to send notification click event for unresolved cta or notification click
         */
        if(payload != null){
            // Get MessageHandler from HydraPushBaseManager
            val messageHandler = HydraPushBaseManager.getMessageHandler(activity)
            if (messageHandler != null) {
                messageHandler.onNotificationClick(activity,payload)
                Logger.d("Notification click processed - DLR click event sent")
            } else {
                Logger.e("CRITICAL: MessageHandler null on notification click - DLR click event lost")
                Logger.e("User click may not be tracked and redirection may fail")
            }
        }
    }

    /**
     * A new ActionHandler is created for each click. It holds no state, so nothing is shared
     * between clicks.
     */
    private fun processActionClick(activity: Activity,cta: CTA,payload: NotificationPayload){
        val actionHandler = ActionHandler()
        Logger.v("ClickHandler processActionClick: $cta")
        actionHandler.onActionPerformed(activity,cta,payload)
    }
}
