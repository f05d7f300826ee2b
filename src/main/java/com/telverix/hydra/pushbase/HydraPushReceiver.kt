/*
 * Handles broadcasts from push notification actions: carousel navigation (right, left and timed
 * AUTO advance) and notification dismissal. onReceive routes by intent action. A carousel event
 * reads the payload and current image index from the extras, computes the next index, writes it
 * back into the payload bundle and passes the bundle to PushHelper.handlePushPayload. It then
 * optionally opens PushActionActivity for a CTA deep link and asks the message handler to dismiss.
 * AUTO also schedules an alarm that sends another AUTO broadcast to this receiver 15 seconds
 * later, exact when permitted and inexact otherwise. Dismissals go to the message handler from
 * HydraPushBaseManager, and any exception from either path is caught and logged in onReceive.
 */
package com.telverix.hydra.pushbase

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.utils.AlarmPermissionUtils

/**
 * Explicitly targeted by the alarm intents built below, so each scheduled AUTO broadcast re-enters
 * onReceive carrying the payload and id extras.
 */
internal class HydraPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            Logger.v("-------> HydraPushReceiver onReceive() called")
            val action = intent.action
            Logger.v("-------> HydraPushReceiver onReceive() will process the click action $action")
            // A null or blank action ends processing without the invalid-action log.
            if (action.isNullOrBlank()) return
            when (action) {
                "ACTION_NOTIFICATION_CLICK_RIGHT", "ACTION_NOTIFICATION_CLICK_LEFT", "AUTO" -> onHandleCarouselClick(context, intent, action)
                "ACTION_NOTIFICATION_DISMISS" -> {
                    // Uses the untyped getParcelableExtra on every API level, while the carousel
                    // path picks the typed overload on Android 13+.
                    val notificationPayload = intent.getParcelableExtra<NotificationPayload>(
                        "HYDRA_NOTIFICATION_PAYLOAD")
                    val notificationId = intent.getIntExtra("HYDRA_NOTIFICATION_ID", 0)
                    handleNotificationDismiss(context, notificationPayload, notificationId)
                }
                else -> Logger.v("HydraPushReceiver onReceive() : Not a valid action type.")
            }
        } catch (e: Exception) {
            Logger.v("-------> HydraPushReceiver onReceive() : $e")
        }
    }
    
    private fun handleNotificationDismiss(context: Context, notificationPayload: NotificationPayload?, notificationId: Int) {
        Logger.v("-------> handleNotificationCleared() called")
        // Marks the payload as not a re-notification and records the id before handing it on; a
        // null payload skips both these writes and the handler call.
        notificationPayload?.payload?.putBoolean("isReNotification", false)
        notificationPayload?.payload?.putInt("HYDRA_NOTIFICATION_ID", notificationId)
        notificationPayload?.also { payload ->
            val messageHandler = HydraPushBaseManager.getMessageHandler(context)
            if (messageHandler != null) {
                messageHandler.onNotificationDismissed(context, payload)
                Logger.d("Notification dismissed - DLR event sent")
            } else {
                Logger.e("CRITICAL: MessageHandler null on notification dismiss - DLR dismiss event lost")
                Logger.e("This may indicate React Native MessageHandler initialization timing issue")
            }
        }
    }

    private fun onHandleCarouselClick(context: Context, intent: Intent, action: String) {
        // The typed overload exists from API 33 (TIRAMISU); older versions use the untyped one.
        val notificationPayload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("HYDRA_NOTIFICATION_PAYLOAD", NotificationPayload::class.java)
        else
            intent.getParcelableExtra("HYDRA_NOTIFICATION_PAYLOAD")
        val notificationId = intent.getIntExtra("HYDRA_NOTIFICATION_ID", 0)
        // Null when the payload or its bundle is absent; a bundle without the key yields 0.
        val imageIndex = notificationPayload?.payload?.getInt("imageIndex", 0)
        val carouselImageSize = notificationPayload?.notificationExpandedDetails?.media?.size
        val newImageIndex: Int = when (action) {
            "ACTION_NOTIFICATION_CLICK_RIGHT" -> {
                carouselImageSize?.let {
                    // Advances with wrap-around: with 3 images, index 2 becomes (2+1) % 3 = 0. A
                    // null size or index makes the !! throw, and a size of 0 throws on rem; both
                    // end in the catch in onReceive.
                    imageIndex?.plus(1)?.rem(it)
                }!!
            }

            "ACTION_NOTIFICATION_CLICK_LEFT" -> {
                // Wraps around to the last image when moving left from the first one
                carouselImageSize?.let {
                    // With 3 images, index 0 becomes 0 + 2 = 2 and index 1 becomes 0; a null image
                    // list gives 0.
                    if (imageIndex == 0) imageIndex.plus(it - 1) else imageIndex!!.minus(1)
                } ?: 0
            }

            "AUTO" -> {
                val nextImageIndex = carouselImageSize?.let {
                    imageIndex?.plus(1)?.rem(it)
                }!!
                // Written before scheduling so the alarm intent carries the advanced index, and
                // the next AUTO broadcast advances from it.
                notificationPayload?.payload?.putInt("imageIndex", nextImageIndex)
                scheduleNextUpdate(context, notificationId, notificationPayload)
                nextImageIndex
            }
            else -> 0
        }
        // Stores the computed index in the bundle that PushHelper receives; for AUTO this repeats
        // the value already written.
        notificationPayload?.payload?.putInt("imageIndex", newImageIndex)
        notificationPayload?.payload?.putBoolean("isReNotification", false)
        // Reads the id from the intent again instead of reusing notificationId; both default to 0.
        notificationPayload?.payload?.putInt("HYDRA_NOTIFICATION_ID", intent.getIntExtra("HYDRA_NOTIFICATION_ID", 0))
        notificationPayload?.payload?.let { payload ->
            PushHelper.handlePushPayload(context, payload)
            val cta = notificationPayload?.notificationBody?.cta
            val deepLinkUrl = cta?.action
            
            // A CTA counts only when its action string is non-blank.
            if (cta != null && !deepLinkUrl.isNullOrBlank()) {
                Logger.d("Carousel click has CTA, triggering deep link handling: $cta")
                
                // The activity is launched only when a message handler exists, although the
                // handler itself is not used in this block.
                val messageHandler = HydraPushBaseManager.getMessageHandler(context)
                if (messageHandler != null) {
                    // This local intent shadows the parameter only inside this block; the
                    // dismissal call below still uses the received broadcast.
                    val intent = Intent(context, PushActionActivity::class.java).apply {
                        putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
                        putExtra("HYDRA_NOTIFICATION_ID", notificationId)
                        // An activity started from a receiver's non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                    Logger.d("Carousel click with CTA redirected to PushActionActivity for deep link handling")
                }
            } else {
                Logger.d("Carousel click has no CTA, only updating notification")
            }

            val messageHandler = HydraPushBaseManager.getMessageHandler(context)
            if (messageHandler != null) {
                // Passes the received broadcast's extras, falling back to the payload bundle only
                // when the intent has none.
                messageHandler.dismissNotificationAfterClick(context, intent.extras ?: payload)
                Logger.d("Carousel navigation click processed - notification dismissed")
            } else {
                Logger.e("CRITICAL: MessageHandler null on carousel click - notification may not be dismissed")
            }
        }
    }

    private fun scheduleNextUpdate(context: Context, notificationId: Int, notificationPayload: NotificationPayload?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmPermissionUtils.logExactAlarmStatus(context)
        
        if (!AlarmPermissionUtils.canScheduleExactAlarms(context)) {
            Logger.v("HydraPushReceiver: Cannot schedule exact alarms. Exact alarm permission not granted.")
            scheduleInexactAlarmFallback(context, notificationId, notificationPayload, alarmManager)
            return
        }
        
        // Same action, component and request code as the fallback intent, so both paths produce
        // matching PendingIntents for a given notification id.
        val alarmIntent = Intent(context, HydraPushReceiver::class.java).apply {
            action = "AUTO"
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
            putExtra("HYDRA_NOTIFICATION_ID", notificationId)
        }

        // The request code is the notification id, so with FLAG_UPDATE_CURRENT a later schedule
        // for the same id updates the existing PendingIntent's extras, and setting the alarm again
        // replaces the earlier one. FLAG_IMMUTABLE satisfies the mutability flag required on
        // Android 12+.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            // Fires 15000 ms from now in wall-clock time, waking the device and allowed while
            // idle.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 15000,
                pendingIntent
            )
            Logger.v("HydraPushReceiver: Successfully scheduled next update with exact alarm")
        } catch (e: SecurityException) {
            // If the system still rejects the exact alarm, the inexact path is tried instead.
            Logger.e("HydraPushReceiver: SecurityException when scheduling exact alarm: ${e.message}")
            scheduleInexactAlarmFallback(context, notificationId, notificationPayload, alarmManager)
        } catch (e: Exception) {
            // Other failures are only logged; no further AUTO broadcast is scheduled, so
            // auto-advance stops.
            Logger.e("HydraPushReceiver: Exception when scheduling alarm: ${e.message}")
        }
    }
    
    private fun scheduleInexactAlarmFallback(context: Context, notificationId: Int, notificationPayload: NotificationPayload?, alarmManager: AlarmManager) {
        val alarmIntent = Intent(context, HydraPushReceiver::class.java).apply {
            action = "AUTO"
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
            putExtra("HYDRA_NOTIFICATION_ID", notificationId)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            // Inexact: the system may deliver this later than 15 seconds and may defer it while
            // the device is idle.
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 15000,
                pendingIntent
            )
            Logger.v("HydraPushReceiver: Scheduled inexact alarm as fallback")
        } catch (e: Exception) {
            Logger.e("HydraPushReceiver: Failed to schedule inexact alarm: ${e.message}")
        }
    }
}
