package com.telverix.hydra.pushbase.listener

import android.content.Context

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

/**
 * Every callback has a default body that only logs, so an implementer overrides just the events it
 * needs. handleCustomAction gets a raw string rather than a parsed NotificationPayload.
 */
interface HydraPushNotificationListener {
    /**
     * Called when push notification is received.
     */
    fun onNotificationReceived(
        context: Context,
        payload: NotificationPayload,
    ) {
        Logger.v("Callback for notification is Received")
    }

    /**
     * Called when push notification is shown.
     */
    fun onNotificationShown(
        context: Context,
        payload: NotificationPayload,
    ) {
        Logger.v("Callback for notification is Shown")
    }

    /**
     * Called when push notification is clicked.
     * The default implementation returns `false`.
     */
    fun onNotificationClick(
        context: Context,
        payload: NotificationPayload,
        cta: CTA?,
    ): Boolean {
        Logger.v("Callback for notification is Clicked")
        println(">>>>>>>>> onNotificationClick")
        // The default always reports false, so a true result can only come from an override.
        return false
    }

    /**
     * Called when push notification is dismissed.
     */
    fun onNotificationDismissed(
        context: Context,
        payload: NotificationPayload,
    ) {
        Logger.v("Callback for notification is dismissed")
    }

    /**
     * Called for custom actions.
     */
    fun handleCustomAction(
        context: Context,
        payload: String,
    ) {
        Logger.v("Callback for custom action")
    }
}
