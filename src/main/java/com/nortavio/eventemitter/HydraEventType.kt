/*
 * Lists the events native code can send to JS, each paired with the name JS uses to subscribe. The
 * from function maps a name back to its constant, as HydraEventEmitter does in addListener and
 * removeListener. Any unknown name, including null, throws IllegalArgumentException.
 */
package com.nortavio.eventemitter

enum class HydraEventType(val event: String) {
  ON_TOKEN_AVAILABLE("onTokenAvailable"),
  ON_NON_HYDRA_NOTIFICATION_RECEIVED("onNonHydraNotificationReceived"),
  ON_NON_HYDRA_NOTIFICATION_CLICKED("onNonHydraNotificationClicked"),
  ON_HYDRA_NOTIFICATION_RECEIVED("onHydraNotificationReceived"),
  ON_HYDRA_NOTIFICATION_CLICKED("onHydraNotificationClicked"),
  ON_HYDRA_NOTIFICATION_SHOWN("onHydraNotificationShown"),
  ON_HYDRA_NOTIFICATION_DISMISSED("onHydraNotificationDismissed"),
  ON_NOTIFICATION_CENTER_DISMISSED("onNotificationCenterDismissed"),
  ON_INBOX_UPDATED("onInboxUpdated"),
  HANDLE_CUSTOM_ACTION("handleCustomAction"),
  ON_HYDRA_SDK_INITIALIZATION_RESULT("onHydraSdkInitializationResult"),
  ON_HYDRA_IN_APP_MESSAGE("onHydraInAppMessage");

  companion object {
    /**
     * Each branch compares against a constant's event string, so a new constant also needs its own
     * branch here, or from will reject its name.
     */
    fun from(eventName: String?) = when (eventName) {
      ON_TOKEN_AVAILABLE.event -> ON_TOKEN_AVAILABLE
      ON_NON_HYDRA_NOTIFICATION_RECEIVED.event -> ON_NON_HYDRA_NOTIFICATION_RECEIVED
      ON_NON_HYDRA_NOTIFICATION_CLICKED.event -> ON_NON_HYDRA_NOTIFICATION_CLICKED
      ON_HYDRA_NOTIFICATION_RECEIVED.event -> ON_HYDRA_NOTIFICATION_RECEIVED
      ON_HYDRA_NOTIFICATION_CLICKED.event -> ON_HYDRA_NOTIFICATION_CLICKED
      ON_HYDRA_NOTIFICATION_SHOWN.event -> ON_HYDRA_NOTIFICATION_SHOWN
      ON_HYDRA_NOTIFICATION_DISMISSED.event -> ON_HYDRA_NOTIFICATION_DISMISSED
      ON_NOTIFICATION_CENTER_DISMISSED.event -> ON_NOTIFICATION_CENTER_DISMISSED
      ON_INBOX_UPDATED.event -> ON_INBOX_UPDATED
      HANDLE_CUSTOM_ACTION.event -> HANDLE_CUSTOM_ACTION
      ON_HYDRA_SDK_INITIALIZATION_RESULT.event -> ON_HYDRA_SDK_INITIALIZATION_RESULT
      ON_HYDRA_IN_APP_MESSAGE.event -> ON_HYDRA_IN_APP_MESSAGE
      else -> {
        // The exception carries no message, so the rejected name does not appear in it.
        throw IllegalArgumentException()
      }
    }
  }
}
