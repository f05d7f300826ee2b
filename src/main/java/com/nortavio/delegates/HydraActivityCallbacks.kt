/*
 * Logs each activity lifecycle callback and links two kinds of activity to the JS event bridge.
 * When a ReactActivity starts, it subscribes to the push listener's notificationReceived
 * observable, so each notification emits ON_INBOX_UPDATED. When an InboxActivity starts, it is
 * stored in HydraInboxUI.curInboxActivity. When that inbox stops, the reference is cleared and
 * ON_NOTIFICATION_CENTER_DISMISSED is emitted.
 */
package com.nortavio.delegates

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.ui.view.InboxActivity
import com.telverix.hydra.inbox.ui.viewmodel.PushMessageListener
import com.facebook.react.ReactActivity
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.eventemitter.HydraEventType
import com.nortavio.hydrasdk.HydraInboxUI

internal object HydraActivityCallbacks : Application.ActivityLifecycleCallbacks {
  @SuppressLint("LogNotTimber")
  override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    Logger.d("HydraActivityCallbacks.onActivityCreated", "onActivityCreated = ${activity.localClassName}")
  }

  @SuppressLint("LogNotTimber")
  override fun onActivityStarted(activity: Activity) {
    Logger.d("HydraActivityCallbacks.onActivityStarted", "onActivityStarted = ${activity.localClassName}")

    if (activity is ReactActivity) {
      // Start runs again after every stop for the same activity, so this activity's old observers
      // are dropped before one is added. Without this, each restart would add another observer,
      // and one notification would emit the event several times.
      PushMessageListener.notificationReceived.removeObservers(activity)
      PushMessageListener.notificationReceived.observe(activity) {
        // This goes through sendEvent. It is queued while the emitter is not yet initialized, and
        // dropped if JS has no listener for this type.
        HydraEventEmitter.sendEvent(HydraEventType.ON_INBOX_UPDATED, "")
      }
    } else if (activity is InboxActivity) {
      // Set on start and cleared on stop, so it is non-null only while the inbox is between those
      // two callbacks.
      HydraInboxUI.curInboxActivity = activity
    }
  }

  @SuppressLint("LogNotTimber")
  override fun onActivityResumed(activity: Activity) {
    Logger.d("HydraActivityCallbacks.onActivityResumed", "onActivityResumed = ${activity.localClassName}")
  }

  @SuppressLint("LogNotTimber")
  override fun onActivityPaused(activity: Activity) {
    Logger.d("HydraActivityCallbacks.onActivityPaused", "onActivityPaused = ${activity.localClassName}")
  }

  @SuppressLint("LogNotTimber")
  override fun onActivityStopped(activity: Activity) {
    Logger.d("HydraActivityCallbacks.onActivityStopped", "onActivityStopped = ${activity.localClassName}")
    if (activity is InboxActivity) {
      // Any stop counts as dismissal. The reference is cleared and JS is told the notification
      // center closed once the inbox is no longer visible.
      HydraInboxUI.curInboxActivity = null
      HydraEventEmitter.sendEvent(HydraEventType.ON_NOTIFICATION_CENTER_DISMISSED, "")
    }
  }

  @SuppressLint("LogNotTimber")
  override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    Logger.d("HydraActivityCallbacks.onActivitySaveInstanceState", "onActivitySaveInstanceState = ${activity.localClassName}")
  }

  @SuppressLint("LogNotTimber")
  override fun onActivityDestroyed(activity: Activity) {
    Logger.d("HydraActivityCallbacks.onActivityDestroyed", "onActivityDestroyed = ${activity.localClassName}")
  }
}
