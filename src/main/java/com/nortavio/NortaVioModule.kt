/*
 * Exposes Hydra SDK operations to React Native JavaScript as a TurboModule. Most methods pass
 * their arguments and the JS Promise unchanged to a static call on one of the Hydra objects (core
 * account and user calls, push, inbox, inbox UI, in-app messages), so settling each promise is
 * left to the callee. The constructor hands the React context to HydraEventEmitter, and the
 * listener methods relay event subscriptions to that emitter.
 */
package com.nortavio

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.hydrasdk.HydraCore
import com.nortavio.hydrasdk.HydraInAppMessages
import com.nortavio.hydrasdk.HydraInbox
import com.nortavio.hydrasdk.HydraInboxUI
import com.nortavio.hydrasdk.HydraPushNotification

/**
 * NAME must match the module name the JS spec and NortaVioPackage use.
 */
@ReactModule(name = NortaVioModule.NAME)
class NortaVioModule(reactContext: ReactApplicationContext) :
  NativeNortaVioSpec(reactContext) {
  /**
   * Runs at construction, so the emitter already holds this module's context when JavaScript first
   * calls addListener or selfHandledInAppResponse on the module.
   */
  init {
    HydraEventEmitter.initialize(reactContext)
  }

  /**
   * Returns NAME, the same key NortaVioPackage matches in getModule and registers in its module
   * info.
   */
  override fun getName(): String {
    return NAME
  }

  /**
   * Account configuration goes to HydraCore along with the promise, which HydraCore is expected to
   * resolve or reject.
   */
  override fun setHydraAccountConfig(hydraAccountConfig: ReadableMap, promise: Promise) {
      HydraCore.setHydraAccountConfig(hydraAccountConfig, promise)
  }

  override fun setFirebaseRemoteConfigKeys(remoteConfigKeys: ReadableMap, promise: Promise) {
      HydraCore.setFirebaseRemoteConfigKeys(remoteConfigKeys, promise)
  }

  override fun updateGeoConfig(geoConfig: ReadableMap, promise: Promise) {
      HydraCore.updateGeoConfig(geoConfig, promise)
  }

  /**
   * customData is optional on the JS side and is passed on as is, so a null here reaches HydraCore
   * as null.
   */
  override fun signUp(
    userDetails: ReadableMap,
    customData: ReadableMap?,
    promise: Promise
  ) {
      HydraCore.signUp(userDetails, customData, promise)
  }

  /**
   * Takes the same arguments as signUp, including the nullable customData, but calls
   * HydraCore.signIn.
   */
  override fun signIn(
    userDetails: ReadableMap,
    customData: ReadableMap?,
    promise: Promise
  ) {
      HydraCore.signIn(userDetails, customData, promise)
  }

  /**
   * Both customAttributes and subscriptions may be null; only userDetails is required.
   */
  override fun updateUser(
    userDetails: ReadableMap,
    customAttributes: ReadableMap?,
    subscriptions: ReadableArray?,
    promise: Promise
  ) {
      HydraCore.updateUser(userDetails, customAttributes, subscriptions, promise)
  }

  override fun signOut(customerId: String, promise: Promise) {
      HydraCore.signOut(customerId, promise)
  }

  override fun updatePushPreferences(customerId: String, prefrences: ReadableMap, promise: Promise) {
      HydraCore.updatePushPreferences(customerId, prefrences, promise)
  }

  override fun reportUserEvent(eventName: String, attributes: ReadableMap?, promise: Promise) {
      HydraCore.reportUserEvent(eventName, attributes, promise)
  }

  override fun isSdkInitialized(promise: Promise) {
      HydraCore.isSdkInitialized(promise)
  }

  /**
   * Push token and permission calls go to HydraPushNotification rather than HydraCore.
   */
  override fun getFCMToken(promise: Promise) {
      HydraPushNotification.getFCMToken(promise)
  }

  override fun requestPermission(promise: Promise) {
      HydraPushNotification.requestPermission(promise)
  }

  /**
   * Showing and hiding the notification center goes through HydraInboxUI, while message data
   * operations below go through HydraInbox.
   */
  override fun showNotificationCenter(promise: Promise) {
      HydraInboxUI.showNotificationCenter(promise)
  }

  override fun hideNotificationCenterIfShowing(promise: Promise) {
      HydraInboxUI.hideNotificationCenterIfShowing(promise)
  }

  override fun getInboxMessages(promise: Promise) {
      HydraInbox.getInboxMessages(promise)
  }

  override fun getUnreadInboxMessagesCount(promise: Promise) {
      HydraInbox.getUnreadInboxMessagesCount(promise)
  }

  /**
   * The whole inbox message map is passed on, so the callee decides which of its fields identify
   * the message.
   */
  override fun markInboxMessageAsRead(inboxMessage: ReadableMap, promise: Promise) {
      HydraInbox.markInboxMessageAsRead(inboxMessage, promise)
  }

  override fun deleteInboxMessage(inboxMessage: ReadableMap, promise: Promise) {
      HydraInbox.deleteInboxMessage(inboxMessage, promise)
  }

  override fun deleteAllInboxMessages(promise: Promise) {
      HydraInbox.deleteAllInboxMessages(promise)
  }

  /**
   * Unlike the other in-app calls, this goes to HydraEventEmitter, passing the handled flag and
   * the promise together.
   */
  override fun selfHandledInAppResponse(message: ReadableMap, handled: Boolean, promise: Promise) {
      HydraEventEmitter.onSelfHandledInAppResponse(message, handled, promise)
  }

  override fun reportMessageClicked(message: ReadableMap, promise: Promise) {
      HydraInAppMessages.reportMessageClicked(message, promise)
  }

  override fun reportMessageRating(message: ReadableMap, rating: Double, promise: Promise) {
      HydraInAppMessages.reportMessageRating(message, rating, promise)
  }

  override fun reportMessageFeedback(message: ReadableMap, feedback: String, feedbackOptions: ReadableArray, promise: Promise) {
      HydraInAppMessages.reportMessageFeedback(message, feedback, feedbackOptions, promise)
  }

  override fun reportMessageDismissed(message: ReadableMap, promise: Promise) {
      HydraInAppMessages.reportMessageDismissed(message, promise)
  }

  /**
   * Forwards the subscribed event name so the emitter can track which events JavaScript is
   * listening for.
   */
  override fun addListener(eventName: String) {
    HydraEventEmitter.addListener(eventName)
  }

  override fun removeListener(eventName: String) {
    HydraEventEmitter.removeListener(eventName)
  }

  /**
   * Only writes a debug log entry under the NortaVioModule tag; nothing is forwarded to
   * HydraEventEmitter here.
   */
  override fun removeListeners(count: Double) {
    Log.d("NortaVioModule", "removeListeners")
  }

  companion object {
    const val NAME = "NortaVio"
  }
}
