/*
 * Stores events in the database and sends them to the server in batches. Each queued event is
 * written through DBManager and then triggers a delayed flush via CoroutineControlledHelper. When
 * that flush runs, flushQueueAsync checks connectivity and asks AuthManager for authorization,
 * then flushQueueSync posts stored events as JSON requests until a post fails. If authorization
 * fails, or the callback manager reports a failure, failureFlush schedules another flush with
 * EVENT_FAILURE_RETRY.
 */
package com.telverix.hydra.android.sdk.event

import android.content.Context
import com.telverix.hydra.android.sdk.DeviceInfo
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.callbacks.BaseCallbackManager
import com.telverix.hydra.android.sdk.callbacks.FailureFlushListener
import com.telverix.hydra.android.sdk.database.DBManager
import com.telverix.hydra.android.sdk.managers.AuthManager
import com.telverix.hydra.android.sdk.network.CoroutineControlledHelper
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.Util
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the queueing and flushing of all custom user, base, and commerce events.
 * @param context The application's context.
 */
class EventManager(
    private val context: Context,
    private val config: HydraConfig,
    private val baseNetworkManager: NetworkManager,
    private val baseDatabaseManager: DBManager,
    private val baseCallbackManager: BaseCallbackManager,
    private val authManager: AuthManager,
    private val deviceInfo: DeviceInfo
) : BaseEventQueueManager(), FailureFlushListener{
    /**
     * Every flush this manager schedules goes through this single helper instance.
     */
    private val coroutineControlledHelper = CoroutineControlledHelper<Unit>()
    init {
        // Registering during construction lets failure callbacks reach failureFlush as soon as the
        // manager exists.
        baseCallbackManager.setFailureFlushListener(this)
    }

    /**
     * queueEvent and addToQueue both end in processEvent, so every entry point stores the event
     * and schedules a flush the same way.
     */
    override suspend fun queueEvent(context: Context, event: Event, eventType: EventType) {
        addToQueue(context, event, eventType)
    }

    override suspend fun addToQueue(context: Context, event: Event, eventType: EventType) {
        processEvent(context, event, eventType)
    }

    /**
     * Adds a custom, base, or commerce event to the database for the app's user.
     * @param context The application's context.
     * @param event The base object being queued to the database.
     * @param eventType The type of event being processed.
     */
    suspend fun processEvent(context: Context, event: Event, eventType: EventType) {
        // The event is written before scheduling so that the later flush finds it in the database.
        baseDatabaseManager.queueEventToDB(context, event, eventType)
        scheduleQueueFlush(context, eventType)
    }

    /**
     * Nothing is sent here; sending goes through scheduleQueueFlush, flushQueueAsync or
     * flushQueueSync.
     */
    override suspend fun flush() {
       // NO-OP
    }

    override suspend fun scheduleQueueFlush(context: Context, eventType: EventType) {
        // The delay comes from the network manager, and the flag passed to the helper is true only
        // for EVENT_FAILURE_RETRY.
        coroutineControlledHelper.performJob(baseNetworkManager.getDelayFrequency(), eventType == EventType.EVENT_FAILURE_RETRY) {
            flushQueueAsync(context, eventType)
        }
    }

    /**
     * A non-blocking method that flushes the event queue.
     * @param context The application's context.
     * @param eventType The type of event being processed.
     */
    override suspend fun flushQueueAsync(context: Context, eventType: EventType){
        // With no connection this returns without scheduling a retry, and queued events stay in
        // the database for a later flush.
        if (!baseNetworkManager.isNetworkConnected(context)){
            Logger.v(config.accountId,"Network connectivity unavailable. Will retry later")
            return
        }
        // flushQueueSync runs only once authorization is available; on failure, failureFlush
        // reschedules with the retry type.
        authManager.authorizeClient(
            actionOnFailure = {
                failureFlush(context)
            },
            onAuthAvailableOperation = {
                flushQueueSync(context, eventType)
            }
        )
    }

    /**
     * A blocking method that flushes the queue
     * @param context The application's context.
     * @param eventType The type of event being processed.
     */
    override suspend fun flushQueueSync(context: Context, eventType: EventType) {
        // The loop drains the queue one batch at a time for as long as flushDbQueue reports
        // success, and the first failed request stops it.
        var requestSucceeded: Boolean
        do {
            val eventsArray = JSONArray()
            // A fresh request id per batch is written onto every event row sent in that batch.
            val requestId = UUID.randomUUID().toString()
            // When no pending events remain for this account, the loop ends before any request is
            // built.
            if (baseDatabaseManager.getAllUserEventsForAccId(50, config.accountId).isEmpty()) {
                Logger.v(config.accountId,"No pending events in queue")
                break
            }
            var cuid = ""
            var hasNonBaseEvent = false
            val events = baseDatabaseManager.getAllUserEventsForAccId(50, config.accountId)
            //Convert  into JSON
            for (event in events) {
                // A batch holds events of one cuid only; with stored cuids A, A, B the batch sends
                // the two A events and leaves B for the next pass.
                if (cuid.isEmpty()) cuid = event.cuid
                else if (cuid != event.cuid) break
                if (!hasNonBaseEvent){
                    // Any event whose category is not "BE" makes the request carry system_data, so
                    // a batch of only "BE" events omits it.
                    if (event.eventCategory != "BE"){
                        hasNonBaseEvent = true
                    }
                }
                val currentEventReqObject = JSONObject()
                currentEventReqObject.put("category", event.eventCategory)
                currentEventReqObject.put("name", event.eventName)
                currentEventReqObject.put("event_id", event.eventId)
                // The stored event data is parsed as a JSON object, and text that is not valid
                // JSON throws JSONException.
                currentEventReqObject.put("attributes", JSONObject(event.eventData.value))
                currentEventReqObject.put("created_at", event.createdAt)
                eventsArray.put(currentEventReqObject)
                // Each event is tagged with the request id as it is added to the batch.
                baseDatabaseManager.updateUserEvent(requestId, event.eventId)
            }
            val apiReqObject = JSONObject()
            apiReqObject.put("request_id", requestId)
            if (hasNonBaseEvent){
                apiReqObject.put("system_data", getSystemData())
            }
            apiReqObject.put("cuid", cuid)
            apiReqObject.put("events", eventsArray)
            // The result of this call decides whether another batch is read and sent.
            requestSucceeded = baseNetworkManager.flushDbQueue(context, apiReqObject, eventType)
        } while (requestSucceeded)
    }

    override suspend fun failureFlush(context: Context) {
        // Retries go through the same delayed scheduling path as normal flushes.
        scheduleQueueFlush(context, EventType.EVENT_FAILURE_RETRY)
    }

    @Throws(JSONException::class)
    fun getSystemData(): JSONObject{
        val systemData = JSONObject()
        // When no cached device info exists, an empty object is returned.
        val deviceCachedInfo = deviceInfo.getDeviceCachedInfo()
        deviceCachedInfo?.let {
            systemData.put("os_name", it.osSystemName)
            systemData.put("os_version", it.osSystemVersion)
            systemData.put("sdk_version", it.sdkVersion)
            systemData.put("app_version", it.appVersion)
            systemData.put("bundle_identifier", it.packageName)
            systemData.put("model", it.deviceModel)
            systemData.put("brand", it.deviceBrand)
            systemData.put("carrier", it.networkCarrier)
            systemData.put("tz_name", it.timeZone)
            println("config: ${config.city}")
            // Location fields are added only for non-null config values.
            config.city?.let { city -> systemData.put("city", city) }
            config.countryCode?.let { countryCode -> systemData.put("country_code", countryCode) }
            config.country?.let { country -> systemData.put("country", country) }

            // Viewport sizes are sent only when captureViewPortDetails is enabled and a value is
            // present, converted to Int.
            if (config.captureViewPortDetails){
                it.deviceWidthPixel?.let { width ->
                    systemData.put("viewport_width", width.toInt())
                }
                it.deviceHeightPixel?.let { height ->
                    systemData.put("viewport_height", height.toInt())
                }
            }
            // A null or empty advertising id is sent as an empty string.
            systemData.put("advertising_id", if (!deviceInfo.advertisementId.isNullOrEmpty()) deviceInfo.advertisementId else "")
            systemData.put("device_id", it.deviceId)
            // last_seen records the time this system data was built, so it is refreshed for each
            // request.
            systemData.put("last_seen", Util.currentTimeStamp)
        }
        return systemData
    }
}
