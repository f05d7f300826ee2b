package com.telverix.hydra.firebase

import android.app.NotificationManager
import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.listener.FcmListener
import com.telverix.hydra.firebase.notification.NonHydraNotificationBuilder
import com.telverix.hydra.pushbase.HydraPushApi
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

object FirebaseTokenNotifier {

    private val TAG = "FirebaseTokenNotifier"

    /**
     * Who displays a non-Hydra notification; listeners are told about the message whichever value
     * applies.
     */
    enum class HandlingDecision {
        SDK_HANDLES,
        APP_HANDLES
    }

    /**
     * Entry point for non-Hydra push payloads.
     * Decides whether the SDK or App should handle the notification display,
     * then ALWAYS notifies app listeners for awareness (even if SDK displays it).
     *
     * @param context Context for building and displaying notifications
     * @param remoteMessage The RemoteMessage received from non-Hydra push
     */
    internal fun notifyNonHydraPushPayload(context: Context, remoteMessage: RemoteMessage) {
        Logger.d("$TAG: notifyNonHydraPushPayload() : Non-Hydra push payload received")
        Logger.d("$TAG: notifyNonHydraPushPayload() : Message ID: ${remoteMessage.messageId}, From: ${remoteMessage.from}, Message Type: ${remoteMessage.messageType}")

        val decision: HandlingDecision = decideWhoHandles(remoteMessage)
        Logger.d("$TAG: notifyNonHydraPushPayload() : Decision made: $decision")

        // Both branches end in notifyApp, so listeners receive onPushReceived for every non-Hydra
        // payload. The branch only decides whether the SDK also posts a notification first.
        when (decision) {
            HandlingDecision.SDK_HANDLES -> {
                Logger.d("$TAG: notifyNonHydraPushPayload() : SDK will handle notification display")
                val displayed = showBasicNonHydraNotification(context, remoteMessage)
                if (displayed) {
                    Logger.d("$TAG: notifyNonHydraPushPayload() : SDK successfully displayed notification")
                    // Always notify app for awareness
                    Logger.d("$TAG: notifyNonHydraPushPayload() : Notifying app listeners for awareness")
                    notifyApp(remoteMessage)
                } else {
                    Logger.d("$TAG: notifyNonHydraPushPayload() : SDK failed to display notification, falling back to app callback")
                    // If SDK fails to display, fall back to app handling
                    notifyApp(remoteMessage)
                }
            }

            HandlingDecision.APP_HANDLES -> {
                Logger.d("$TAG: notifyNonHydraPushPayload() : App will handle notification")
                notifyApp(remoteMessage)
            }
        }
    }

    /**
     * Decides who handles the notification display based on listener responses or config flag.
     * Note: Even if this returns SDK_HANDLES, listeners will still be notified for awareness.
     *
     * @param remoteMessage The RemoteMessage to query listeners about
     * @return HandlingDecision indicating who handles display (listeners still get notified regardless)
     */
    private fun decideWhoHandles(remoteMessage: RemoteMessage): HandlingDecision {
        Logger.d("$TAG: decideWhoHandles() : Starting decision process")

        // Check for registered listeners
        val listeners = FcmListener.nonHydraPushListener
        Logger.d("$TAG: decideWhoHandles() : Number of registered listeners: ${listeners.size}")

        if (listeners.isEmpty()) {
            Logger.d("$TAG: decideWhoHandles() : No listeners registered, using config flag")
            return useConfigDecision()
        }

        // Query listeners and collect decisions
        Logger.d("$TAG: decideWhoHandles() : Querying listeners for decision")
        // Every listener is queried even after a false is seen, because map has no early exit.
        val decisions = listeners.map { listener ->
            try {
                val decision = listener.shouldSDKHandleNonHydraNotification(remoteMessage)
                Logger.d("$TAG: decideWhoHandles() : Listener returned decision: $decision")
                decision
            } catch (e: Exception) {
                // A throwing listener counts as having no opinion rather than a veto. It cannot
                // force APP_HANDLES, and it does not stop the remaining listeners from being
                // asked.
                Logger.d("$TAG: decideWhoHandles() : Listener exception in shouldSDKHandleNonHydraNotification: ${e.message}, treating as null")
                null
            }
        }

        // A single false outranks any number of true answers, so one listener can veto SDK
        // display. For example, [true, null, false] gives APP_HANDLES, while [true, null] gives
        // SDK_HANDLES.
        return when {
            decisions.contains(false) -> {
                Logger.d("$TAG: decideWhoHandles() : At least one listener returned false → App handles")
                HandlingDecision.APP_HANDLES
            }

            decisions.contains(true) -> {
                Logger.d("$TAG: decideWhoHandles() : At least one listener returned true (and none false) → SDK handles")
                HandlingDecision.SDK_HANDLES
            }

            else -> {
                Logger.d("$TAG: decideWhoHandles() : All listeners returned null → Using config flag")
                useConfigDecision()
            }
        }
    }

    /**
     * Determines decision based on SDK configuration flag.
     *
     * @return HandlingDecision based on config.fcmConfig.appHandlesNonHydraNotifications
     */
    private fun useConfigDecision(): HandlingDecision {
        // A missing default config or fcmConfig reads as false, which makes SDK display the
        // default.
        val appHandlesNonHydra = HydraAPI.defaultConfig?.fcmConfig?.appHandlesNonHydraNotifications ?: false

        return if (appHandlesNonHydra) {
            Logger.d("$TAG: Config flag appHandlesNonHydraNotifications is true → App handles")
            HandlingDecision.APP_HANDLES
        } else {
            Logger.d("$TAG: Config flag appHandlesNonHydraNotifications is false → SDK handles (default fallback)")
            HandlingDecision.SDK_HANDLES
        }
    }

    /**
     * Displays a basic notification for non-Hydra RemoteMessage payload.
     * Handles all errors gracefully and returns success/failure status.
     *
     * @param context Context for building and displaying notification
     * @param remoteMessage The RemoteMessage to display
     * @return true if notification was successfully displayed, false otherwise
     */
    private fun showBasicNonHydraNotification(context: Context, remoteMessage: RemoteMessage): Boolean {
        return try {
            Logger.d("$TAG: showBasicNonHydraNotification() : Starting notification display process")

            // Check notification permissions
            if (!HydraPushApi.getInstance().isNotificationEnabled(context)) {
                // Returning false still leads to notifyApp through the fallback branch, so the app
                // hears of the message even when nothing is shown.
                Logger.d("$TAG: showBasicNonHydraNotification() : Notification permissions not granted, cannot display notification")
                return false
            }
            Logger.d("$TAG: showBasicNonHydraNotification() : Notification permissions verified")

            // Generate notification ID
            val notificationId = NonHydraNotificationBuilder.generateNotificationId()
            // The same ID is handed to the builder and to notify, so both refer to one
            // notification slot.
            Logger.d("$TAG: showBasicNonHydraNotification() : Generated notification ID: $notificationId")

            // Build notification with timeout protection
            // Note: This is a blocking call with a timeout.
            val builder = runBlocking {
                // Blocks the calling thread for at most 10000 ms. A timeout and a null result from
                // buildNotification both give null here. An exception thrown by the build escapes
                // runBlocking into the outer catch, so every failure path ends as false. The
                // timeout can only interrupt the build at a suspension point.
                withTimeoutOrNull(10000) { // 10 second timeout
                    Logger.d("$TAG: showBasicNonHydraNotification() : Building notification in coroutine")
                    NonHydraNotificationBuilder.buildNotification(context, remoteMessage, notificationId)
                }
            }

            if (builder == null) {
                Logger.d("$TAG: showBasicNonHydraNotification() : Failed to build notification from RemoteMessage (timeout or error)")
                return false
            }
            Logger.d("$TAG: showBasicNonHydraNotification() : Notification build completed successfully")

            // Display the notification
            try {
                Logger.d("$TAG: showBasicNonHydraNotification() : Displaying notification with ID: $notificationId")
                // A failure to obtain or cast the manager, or to post, is caught below and
                // reported as false rather than thrown.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(notificationId, builder.build())

                Logger.d("$TAG: showBasicNonHydraNotification() : Successfully displayed non-Hydra notification with ID: $notificationId")
                true
            } catch (e: Exception) {
                Logger.e("$TAG: showBasicNonHydraNotification() : Error displaying notification: ${e.message}")
                false
            }
        } catch (e: Exception) {
            Logger.e("$TAG: showBasicNonHydraNotification() : Error showing basic notification: ${e.message}")
            false
        }
    }

    // =================================== Private Helpers ===================================

    /**
     * Notifies all registered listeners with the non-Hydra RemoteMessage.
     *
     * @param remoteMessage The RemoteMessage to forward to listeners
     */
    private fun notifyApp(remoteMessage: RemoteMessage) {
        // The list is fetched again rather than reused from decideWhoHandles, so listeners
        // registered or removed in between are reflected here.
        val listeners = FcmListener.nonHydraPushListener
        if (listeners.isEmpty()) {
            Logger.v("$TAG: No listeners registered for non-Hydra notifications")
        } else {
            // Add exception handler to prevent crashes from uncaught exceptions in listeners
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                Logger.e("$TAG: Uncaught exception in listener coroutine: ${exception.message}")
            }
            
            // Each listener gets its own scope and SupervisorJob, so a failure in one never
            // cancels the others. launch returns at once, so this method finishes before any
            // onPushReceived runs on the main thread.
            listeners.forEach { listener ->
                CoroutineScope(Dispatchers.Main + SupervisorJob() + exceptionHandler).launch {
                    try {
                        listener.onPushReceived(remoteMessage)
                    } catch (e: Exception) {
                        Logger.e("$TAG: Error in listener.onPushReceived(): ${e.message}")
                    }
                }
            }
        }
    }
}
