/*
 * Sends native events to React Native JS through the device event emitter and keeps two buffers.
 * Events sent before initialize are queued per type in arrival order. After JS calls addListener
 * for a type, its queue is replayed 300 ms later on the main thread. Once initialized, an event is
 * emitted only if its type has an active listener; otherwise it is dropped. Emitted events that
 * carry a callback wait until onSelfHandledInAppResponse matches one by scope.
 */
package com.nortavio.eventemitter

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.telverix.hydra.android.sdk.utils.Logger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

internal object HydraEventEmitter {
  /**
   * Used as a set: addListener checks before adding, so each type appears at most once.
   */
  private val activeEventTypes: ArrayList<HydraEventType> = ArrayList()
  private val pendingEvents: LinkedHashMap<HydraEventType, MutableList<PendingEvent>> = LinkedHashMap()
  private val eventsWithPendingCallback: ArrayList<PendingEvent> = ArrayList()

  private var emitter: DeviceEventManagerModule.RCTDeviceEventEmitter? = null


  fun initialize(reactContext: ReactApplicationContext) {
    emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
  }

  @SuppressLint("LogNotTimber")
  fun sendEvent(eventType: HydraEventType, body: Any?, callback: EventResponse? = null){
    if(emitter == null) {
      pendingEvents[eventType] = pendingEvents[eventType] ?: mutableListOf()
      pendingEvents[eventType]?.add(PendingEvent(body, callback))
      Logger.d("HydraEventEmitter.sendEvent", "eventsList for type = ${pendingEvents[eventType]}")
      return
    }

    if(activeEventTypes.contains(eventType)) {
      Logger.d("HydraEventEmitter.sendEvent", "sending event for type = ${eventType.event}\n body = $body")
      Logger.d("HydraEventEmitter.sendEvent", "java classname of body = ${body?.javaClass?.name}")
      // A map body is copied into a native map, and convertMapToMutable keeps only String keys
      // with non-null values. For example, {"a":1, 2:"b", "c":null} is sent as {"a":1}.
      val safeBody = if (body is Map<*, *>) {
        Arguments.makeNativeMap(convertMapToMutable(body))
      } else {
        body
      }
      emitter?.emit(eventType.event, safeBody)
      // The original body is stored here, not the converted map, so onSelfHandledInAppResponse can
      // read its "scope" as a Map.
      callback?.let { eventsWithPendingCallback.add(PendingEvent(body = body, callback)) }
    }
  }

  private fun sendPendingEventOfType(eventType: HydraEventType) {
    Logger.d("HydraEventEmitter.sendPendingEventOfType", "sendPendingEventOfType called for eventType = ${eventType.event}")
    // Each queued event goes back through sendEvent, which emits it only if the type is still
    // active when the delay ends.
    pendingEvents[eventType]?.forEach { sendEvent(eventType, it.body, it.callback) }
    pendingEvents.remove(eventType)
  }

  @SuppressLint("LogNotTimber")
  fun addListener(eventName: String?) {
    Logger.d("HydraEventEmitter.addListener", "addListener called for eventName = $eventName")
    val eventType = HydraEventType.from(eventName!!)
    if(!activeEventTypes.contains(eventType)) {
      Logger.d("HydraEventEmitter.addListener", "adding event for eventName = $eventName")
      activeEventTypes.add(eventType)
      // send delayed as well all previous events which might have occurred
      Logger.d("HydraEventEmitter.addListener", "sending pending events for eventType = ${eventType.event}")
      // If removeListener for this type runs before the 300 ms pass, sendEvent drops the queued
      // events and the queue is still removed.
      Handler(Looper.getMainLooper()).postDelayed({ sendPendingEventOfType(eventType) }, 300)
    }
  }

  @SuppressLint("LogNotTimber")
  fun removeListener(eventName: String?) {
    Logger.d("HydraEventEmitter.removeListener", "removeListener called for eventName = $eventName")
    if(activeEventTypes.contains(HydraEventType.from(eventName!!))) {
      Logger.d("HydraEventEmitter.removeListener", "removing event for eventName = $eventName")
      val eventType = HydraEventType.from(eventName)
      activeEventTypes.remove(eventType)
    }
  }

  private fun convertMapToMutable(originalMap: Map<*, *>): MutableMap<String, Any> {
    val modifiableMap = mutableMapOf<String, Any>()
    for ((key, value) in originalMap) {
      if (key is String && value != null) {
        modifiableMap[key] = value
      }
    }
    return modifiableMap
  }


  fun onSelfHandledInAppResponse(message: ReadableMap?, handled: Boolean, promise: Promise?) {
    Logger.d("HydraEventEmitter.onSelfHandledInAppResponse", "message details - type = $message")

    // A message without a scope matches bodies whose scope is "default". Only the first matching
    // event gets the callback, and it is answered once: it leaves the list here.
    val scopeInMessage = message?.getString("scope") ?: "default"
    // Bodies that are not maps, or maps without a "scope" key, never match, because null never
    // equals the non-null scope string.
    eventsWithPendingCallback
      .firstOrNull { ((it.body as? Map<*, *>)?.get("scope") == scopeInMessage) }
      ?.also {
        eventsWithPendingCallback.remove(it)
        it.callback?.onEventResponse(handled)
      }

    // The promise resolves true whether or not any event matched.
    promise?.resolve(true)
  }
}
