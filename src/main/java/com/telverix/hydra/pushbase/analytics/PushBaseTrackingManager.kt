package com.telverix.hydra.pushbase.analytics

import android.app.ActivityManager
import android.content.Context
import com.telverix.hydra.android.sdk.UserUpdateType
import com.telverix.hydra.android.sdk.analytics.AnalyticsManager
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.pushbase.dlr.DLRWorkManager
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import java.util.UUID

class PushBaseTrackingManager(
  private val analyticsManager: AnalyticsManager?,
  private val context: Context
) {

  fun updatePermission(permission: Boolean) {
    val lastValue = SharedPrefsHelper.read("PUSH_PERMISSION_GRANTED", false)
    // Only a change from the stored value is saved and reported; since the stored default is
    // false, a first call with false sends nothing.
    if (permission == lastValue) return
    SharedPrefsHelper.write("PUSH_PERMISSION_GRANTED", permission)
    analyticsManager?.pushUserAutoUpdate(permission, UserUpdateType.PUSH_OPTED)
  }

  fun logNotificationRecieved(payload: NotificationPayload) {
    sendDLRWithFallback(payload, "push_notification_received", "NOTIFICATION_RECEIVED", getAttributes(payload))
  }

  fun logNotificationShown(payload: NotificationPayload) {
    sendDLRWithFallback(payload, "push_notification_view", "NOTIFICATION_SHOWN", getAttributes(payload))
  }

  fun logNotificationClick(payload: NotificationPayload, cta: CTA? = null) {
    sendDLRWithFallback(payload, "push_notification_click", "NOTIFICATION_CLICKED", getAttributes(payload, cta = cta))
  }

  fun logNotificationDismissed(payload: NotificationPayload) {
    sendDLRWithFallback(payload, "push_notification_close", "NOTIFICATION_DISMISSED", getAttributes(payload))
  }

  fun logNotificationRejected(payload: NotificationPayload, result: String) {
    // Skip the permission rejection event when the app is in foreground; only the priority log is written
    if (result == "PERMISSION_NOT_GRANTED" && isAppInForeground()) {
      Logger.d("DLR: Skipping permission rejection event - app in foreground with permission not granted")
      val requestId = UUID.randomUUID().toString()
      // This requestId is not attached to any DLR event, since none is sent on this path.
      sendPriorityDLRLog(payload, "push_notification_rejected", "NOTIFICATION_REJECTED", requestId)
      return
    }
    sendDLRWithFallback(payload, "push_notification_rejected", "NOTIFICATION_REJECTED", getAttributes(payload, result))
  }

  fun logNotificationIgnored(payload: NotificationPayload, result: String = "") {
    // With no result given, result is sent as an empty string, not the SUCCESS default of
    // getAttributes.
    sendDLRWithFallback(payload, "push_notification_ignored", "NOTIFICATION_IGNORED", getAttributes(payload, result))
  }

  /**
   * Check if the app is currently in foreground
   */
  private fun isAppInForeground(): Boolean {
    return try {
      val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      // A null process list is treated as background.
      val runningAppProcesses = activityManager.runningAppProcesses ?: return false
      val packageName = context.packageName

      // Only the process named exactly as the package counts, so other processes of the app never
      // read as foreground.
      runningAppProcesses.any { processInfo ->
        processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
        processInfo.processName == packageName
      }
    } catch (e: Exception) {
      Logger.e("PushBaseTrackingManager: Failed to check app state: ${e.message}")
      false // Default to background behavior if we can't determine state
    }
  }

  /**
   * Send DLR event with app state-aware routing.
   * Foreground: Direct DLR call (immediate)
   * Kill/Background: WorkManager, with a direct call if scheduling fails
   * ALWAYS sends priority log first, regardless of app state
   */
  private fun sendDLRWithFallback(
    payload: NotificationPayload,
    eventName: String,
    dlrEventType: String,
    attributes: Map<String, Any>
  ) {
    // One requestId is shared by the priority log and the DLR event so the two can be matched.
    val requestId = UUID.randomUUID().toString()

    // ALWAYS send priority DLR log first (regardless of app state)
    sendPriorityDLRLog(payload, eventName, dlrEventType, requestId)

    // Mutable copy to add requestId
    val attributesWithId = attributes.toMutableMap().apply {
      // A requestId key already in attributes would be overwritten here.
      put("requestId", requestId)
    }

    // Check app state: foreground vs background/kill
    if (isAppInForeground()) {
      // App in FOREGROUND: Call DLR directly
      analyticsManager?.pushDLREvent(eventName, attributesWithId)
    } else {
      // App in BACKGROUND or KILL: use WorkManager
      Logger.d("DLR: App in background/killed, using WorkManager for scope: ${payload.scope}")
      try {
        // Any exception from scheduling falls through to a direct send; with a null
        // analyticsManager the event is then dropped.
        DLRWorkManager.scheduleImmediateDLRWork(context, eventName, attributesWithId)
      } catch (e: Exception) {
        Logger.e("DLR: WorkManager fallback failed: ${e.message}, trying immediate send")
        // Last resort: direct DLR call
        analyticsManager?.pushDLREvent(eventName, attributesWithId)
      }
    }
  }

  /**
   * Write the priority DLR log line for an event.
   * @param requestId Request ID shared with the DLR event
   */
  private fun sendPriorityDLRLog(
    payload: NotificationPayload,
    eventName: String,
    dlrEventType: String,
    requestId: String
  ) {
    // Failures here are caught so the DLR send that follows still runs.
    try {
      val customerId = SharedPrefsHelper.read("CUID", "")
      val scope = payload.scope
      // A null campaignId is logged as empty here, while getAttributes leaves the key out.
      val campaignId = payload.campaignId ?: ""
      val messageId = payload.messageId
      val log = buildString {
        append("DLR_EVENT: $eventName | ")
        append("customerId: $customerId | ")
        append("scope: $scope | ")
        append("campaignId: $campaignId | ")
        append("requestId: $requestId | ")
        append("messageId: $messageId | ")
        append("dlrEventType: $dlrEventType | ")
        append("gateway: ${payload.gateway.name} | ")
        append("senderId: ${payload.senderId ?: ""}")
      }
      Logger.i(log)
    } catch (e: Exception) {
      Logger.e("Failed to send priority DLR log: ${e.message}")
    }
  }

  private fun getAttributes(payload: NotificationPayload, result: String = "SUCCESS", cta: CTA? = null): Map<String, Any> {
    return buildMap {
      put("scope", payload.scope)
      put("senderId", payload.senderId ?: "")
      put("messageId", payload.messageId)
      put("gateway", payload.gateway.name)
      put("ctaUrl", cta?.action ?: "")
      put("notification_route", if (payload.isFromPullRoute) "pull" else "push")
      put("result", result)
      put("cuid", payload.cuid)
      // Null or blank campaignId and variationId are left out rather than sent as empty.
      payload.campaignId?.takeIf { it.isNotBlank() }?.let { put("campaignId", it) }
      payload.variationId?.takeIf { it.isNotBlank() }?.let { put("variationId", it) }
    }
  }
}
