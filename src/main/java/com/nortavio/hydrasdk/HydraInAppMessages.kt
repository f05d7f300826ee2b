/*
 * Connects the in-app messaging SDK to the JavaScript side through HydraEventEmitter and promises.
 * registerListener installs two listeners. One forwards message clicks as
 * ON_HYDRA_NOTIFICATION_CLICKED events. The other sends self-handled campaigns to JS as
 * ON_HYDRA_IN_APP_MESSAGE and suspends the SDK until JS replies. The four report methods take a JS
 * map and rebuild a CampaignPayload from its "nativeJsonPayload" entry with Gson. Each then calls
 * the matching HydraInAppUIHelper report and resolves true. Every path that reaches the helper
 * dereferences HydraCore.appContext with !!, so that context must be set before any listener fires
 * or report call runs.
 */
package com.nortavio.hydrasdk

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.listener.OnMessageClickListener
import com.telverix.hydra.inapp.listener.SelfHandledInAppMessageListener
import com.telverix.hydra.inapp.utils.HydraInAppUIHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.nortavio.eventemitter.EventResponse
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.eventemitter.HydraEventType
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object HydraInAppMessages {
    private val TAG = "HydraInAppMessages"

    /**
     * Builds the click listener: each click is logged and sent to JS with the converted message
     * stored under "cta" in the event payload.
     */
    private fun asInAppMessageClickListener(): OnMessageClickListener {
        val listener = OnMessageClickListener { context, message ->
            val logTag = "$TAG.OnMessageClickListener"
            Logger.d(logTag, "received in app message click with cta = $message")

            val notificationCTAPayload = mutableMapOf<String, Any?>()
            notificationCTAPayload["cta"] = message.toMap()
            HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_NOTIFICATION_CLICKED, notificationCTAPayload)
            true
        }
        return listener
    }

    /**
     * Builds the listener for self-handled campaigns; the SDK's call to handleInAppMessage gets
     * the JS verdict as its Boolean result once the event is answered.
     */
    private fun asSelfHandledInAppMessageListener(): SelfHandledInAppMessageListener {
        val listener = object: SelfHandledInAppMessageListener {
            override suspend fun handleInAppMessage(message: CampaignPayload): Boolean {
                val logTag = "$TAG.SelfHandledInAppMessageListener"
                val messageType = message.templateType
                val messageTitle = message.title
                // Logging only: title is nullable and read with ?.get, so a missing title logs
                // null.
                Logger.d(logTag ,"message details - type = $messageType, title = ${messageTitle?.get("text")}, message = ${message.message.get("text").toString()}");
                // Suspends until the JS side reports whether it handled the message
                return suspendCancellableCoroutine { continuation ->
                    HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_IN_APP_MESSAGE, message.toMap(), object : EventResponse {
                        override fun onEventResponse(result: Any?) {
                            // Anything other than a Boolean, such as null or the string "true",
                            // counts as not handled.
                            val handled = result as? Boolean ?: false
                            // The emitter answers each pending event once, so the continuation is
                            // resumed once.
                            continuation.resume(handled)
                            // The shown impression is reported only when JS handled the message,
                            // after the suspended call has been resumed.
                            if (handled) {
                                Logger.d(logTag, "message handled in RN")
                                HydraInAppUIHelper.getInstance().reportInAppMessageShown(HydraCore.appContext!!, message)
                            }
                        }
                    })
                }
            }

        }
        return listener
    }

    /**
     * Both listeners must be registered before campaigns appear for clicks and self-handled
     * messages to reach JS; each call hands the helper freshly built listener instances.
     */
    fun registerListener() {
        HydraInAppUIHelper.getInstance().registerOnMessageClickListener(asInAppMessageClickListener());
        HydraInAppUIHelper.getInstance().registerSelfHandledInAppMessageListener(asSelfHandledInAppMessageListener())
        Logger.d("$TAG.registerListener", "message click listener registered");
    }

    /**
     * The dismissed, rating and feedback methods follow the same shape: rebuild the
     * CampaignPayload, report it to the helper, then resolve true.
     */
    fun reportMessageClicked(message: ReadableMap?, promise: Promise?) {
        // A null message resolves the JS promise with false.
        if (message == null) { promise?.resolve(false); return }

        // "nativeJsonPayload" is the campaign's JSON text, which Gson turns back into a CampaignPayload.
        // A missing "nativeJsonPayload" also resolves the promise with false.
        val inAppMessage = message.toMap()["nativeJsonPayload"] ?: run { promise?.resolve(false); return };
        val gson = Gson()
        // A string is taken as JSON as it is; any other value, such as a nested map from JS, is
        // first serialized by Gson, so both shapes decode alike. Malformed JSON makes fromJson
        // throw, and the promise is then not resolved here.
        val messageJson = inAppMessage as? String ?: gson.toJson(inAppMessage);
        val campaignMessage = gson.fromJson(messageJson, CampaignPayload::class.java)

        // HydraCore.appContext must be set, else the !! throws before the promise is resolved.
        HydraInAppUIHelper.getInstance().reportInAppMessageIsClicked(HydraCore.appContext!!, campaignMessage);
        promise?.resolve(true);
    }

    fun reportMessageDismissed(message: ReadableMap?, promise: Promise?) {
        if (message == null) { promise?.resolve(false); return }

        val inAppMessage = message.toMap()["nativeJsonPayload"] ?: run { promise?.resolve(false); return };
        val gson = Gson()
        val messageJson = inAppMessage as? String ?: gson.toJson(inAppMessage);
        val campaignMessage = gson.fromJson(messageJson, CampaignPayload::class.java)

        // The same Gson rebuild as in reportMessageClicked feeds the dismissal report.
        HydraInAppUIHelper.getInstance().reportInAppMessageDismissed(HydraCore.appContext!!, campaignMessage);
        promise?.resolve(true)
    }

    fun reportMessageRating(message: ReadableMap?, rating: Double, promise: Promise?) {
        if (message == null) { promise?.resolve(false); return }

        val inAppMessage = message.toMap()["nativeJsonPayload"] ?: run { promise?.resolve(false); return };
        val gson = Gson()
        val messageJson = inAppMessage as? String ?: gson.toJson(inAppMessage);
        val campaignMessage = gson.fromJson(messageJson, CampaignPayload::class.java)

        // rating.toInt() truncates toward zero, so 4.7 reports 4 and 0.9 reports 0.
        HydraInAppUIHelper.getInstance().reportInAppMessageRating(HydraCore.appContext!!, campaignMessage, rating.toInt());
        promise?.resolve(true);
    }

    fun reportMessageFeedback(
        message: ReadableMap?,
        feedback: String?,
        feedbackOptions: ReadableArray?,
        promise: Promise?
    ) {
        if (message == null) { promise?.resolve(false); return }

        val inAppMessage = message.toMap()["nativeJsonPayload"] ?: run { promise?.resolve(false); return };
        val gson = Gson()
        val messageJson = inAppMessage as? String ?: gson.toJson(inAppMessage);
        val campaignMessage = gson.fromJson(messageJson, CampaignPayload::class.java)

        // JS numbers arrive as Double and are truncated to option ids; other entries are dropped. A
        // null array gives an empty list.
        val feedbackOptions = feedbackOptions?.toList()?.filterIsInstance<Double>()?.map { it.toInt() } ?: listOf();

        HydraInAppUIHelper.getInstance().reportInAppMessageFeedback(HydraCore.appContext!!, campaignMessage, feedbackOptions);
        promise?.resolve(true);
    }
}
