package com.telverix.hydra.android.sdk.analytics

import android.content.Context

import com.telverix.hydra.android.sdk.DeviceInfo
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.UserUpdateType
import com.telverix.hydra.android.sdk.callbacks.BaseCallbackManager
import com.telverix.hydra.android.sdk.event.Event
import com.telverix.hydra.android.sdk.event.EventManager
import com.telverix.hydra.android.sdk.event.EventType
import com.telverix.hydra.android.sdk.inapp.InAppManager
import com.telverix.hydra.android.sdk.push.HydraPushManager
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.android.sdk.utils.Util
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class AnalyticsManager(
    private val context: Context,
    private val config: HydraConfig,
    private val baseCallbackManager: BaseCallbackManager,
    private val eventManager: EventManager,
    private val deviceInfo: DeviceInfo,
) : BaseAnalyticsManager() {

    //region Util methods

    fun saveUserDetails(cuid: String, firstName: String?, lastName: String?, email: String?, phone: String?) {
        // CUID is written synchronously before the coroutine starts, so a pushEvent call made
        // right after sign-in already sees the user as signed in. Nulls are skipped, but blank
        // strings are still stored, unlike the payload, which drops them.
        SharedPrefsHelper.write("CUID", cuid)
        firstName?.let { SharedPrefsHelper.write("FIRST_NAME", firstName) }
        lastName?.let { SharedPrefsHelper.write("LAST_NAME", lastName) }
        email?.let { SharedPrefsHelper.write("EMAIL", email) }
        phone?.let { SharedPrefsHelper.write("PHONE", phone) }
    }

    fun createAttributesObject(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?,
        updateType: UserUpdateType? = null,
    ): JSONObject {
        val attributesObject = JSONObject()
        attributesObject.put("cuid", cuid)
        // Blank values are left out of the payload entirely rather than sent as empty strings.
        firstName?.takeIf { it.isNotBlank() }?.let { attributesObject.put("first_name", it) }
        lastName?.takeIf { it.isNotBlank() }?.let { attributesObject.put("last_name", it) }
        email?.takeIf { it.isNotBlank() }?.let { attributesObject.put("email", it) }
        phone?.takeIf { it.isNotBlank() }?.let { attributesObject.put("phone", it) }
        updateType?.let { attributesObject.put("updateType", it.type) }

        val deviceCachedInfo = deviceInfo.getDeviceCachedInfo()
        if (deviceCachedInfo != null) {
            attributesObject.put("device_id", deviceCachedInfo.deviceId)
            // Both IDs are sent only when cached device info exists. A missing advertising ID is
            // sent as "" rather than omitted.
            attributesObject.put("advertising_id", deviceInfo.advertisementId ?: "")
        }

        // The tokens key is omitted when neither push token is stored.
        val tokens = getTokenArray().takeIf { it.length() > 0 }
        if (tokens != null) {
            attributesObject.put("tokens", tokens)
        }
        // push_opted is always present and defaults to false. pushUserAutoUpdate may overwrite it
        // afterwards.
        attributesObject.put("push_opted", SharedPrefsHelper.read("PUSH_PERMISSION_GRANTED", false))
        val promotionalOpted = SharedPrefsHelper.read("PROM_PUSH_OPTED", "")
        val transactionalOpted = SharedPrefsHelper.read("TRANS_PUSH_OPTED", "")
        // user_preferences is sent only when both flags are stored. toBooleanStrict accepts only
        // exactly "true" or "false", so any other stored text throws inside the coroutine and no
        // event is queued.
        if (promotionalOpted.isNotBlank() && transactionalOpted.isNotBlank()) {
            val userPreferenceObject = JSONObject()
            userPreferenceObject.put("prom_push_opted", promotionalOpted.toBooleanStrict())
            userPreferenceObject.put("trans_push_opted", transactionalOpted.toBooleanStrict())
            attributesObject.put("user_preferences", userPreferenceObject)
        }
        // Custom data is nested under its own key, so its entries never replace the top-level
        // fields set above.
        setCustomDataInAttributes(customData, attributesObject)
        return attributesObject
    }

    /**
     * Creates an event object with the given parameters.
     *
     * This method builds an Event instance by generating a unique event ID and
     * capturing the current timestamp from Util.getCurrentTimeStamp(). The constructed
     * Event includes the provided attributesObject, cuid, category, eventType, and eventId.
     *
     * @param cuid             The customer unique identifier.
     * @param category         The category of the event.
     * @param eventType        The type of the event.
     * @param attributesObject The JSON object containing additional event attributes.
     * @return A new Event instance initialized with the provided values.
     */
    private fun createEvent(
        cuid: String,
        category: String,
        eventType: String,
        attributesObject: JSONObject,
    ): Event {
        // Every event gets a new random ID, so two identical calls produce two distinct events.
        val eventId = UUID.randomUUID().toString()
        val timestamp = Util.getCurrentTimeStamp()
        return Event(cuid, category, eventType, eventId, timestamp, attributesObject)
    }

    /**
     * Converts the provided map to a JSON object.
     *
     * This method serializes the map using Google's Gson library and then parses the
     * resulting JSON string into a JSONObject. If any errors occur during the conversion,
     * an empty JSONObject is returned as a fallback.
     *
     * @param map A map containing the data to be converted to JSON (may be null).
     * @return A JSONObject representing the provided map, or an empty JSONObject in case of an error.
     */
    private fun mapToJson(map: Map<String, Any>?): JSONObject {
        return try {
            val gson = Gson()
            // A null map is turned into an empty object (i.e., "{}")
            val jsonObject: JsonObject? = map?.let { gson.toJsonTree(it).asJsonObject }
            // A null map becomes "{}", so the result is never null.
            JSONObject(jsonObject?.toString() ?: "{}")
        } catch (e: Exception) {
            // On any conversion failure the event still goes out, just with an empty attribute
            // object.
            JSONObject()
        }
    }
    /** Util methods end */

    override fun pushUserSignup(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?,
    ) {
        // Only an empty cuid is rejected here. A whitespace-only cuid passes, while pushUserUpdate
        // rejects blank ones.
        if (cuid.isEmpty()) {
            Logger.d("User Signup failed as one of the required parameter is empty")
            return
        }
        saveUserDetails(cuid, firstName, lastName, email, phone)
        // Each call gets a fresh scope that is not tied to any lifecycle. Events from consecutive
        // calls run as separate coroutines on the IO pool, so the order in which they are queued
        // is not fixed.
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            //NOTE: Each launch creates a new job
            var attributesObject =
                createAttributesObject(cuid, firstName, lastName, email, phone, customData)
            val event = createEvent(cuid, "USER", "user_signup", attributesObject)
            eventManager.queueEvent(context, event, EventType.EVENT_USER_SIGN_UP)
        }
    }

    /**
     * Pushes a user sign-in event to the analytics service.
     *
     * This method saves the user details and creates an event representing user sign-in,
     * which is then enqueued for processing by the event manager.
     *
     * @param cuid       The customer unique identifier.
     * @param firstName  The user's first name, if provided.
     * @param lastName   The user's last name, if provided.
     * @param email      The user's email address, if provided.
     * @param phone      The user's phone number, if provided.
     * @param customData A map of additional custom data.
     */
    override fun pushUserSignin(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?,
    ) {
        if (cuid.isEmpty()) {
            Logger.d("User Sign failed as cuid is empty")
            return
        }
        saveUserDetails(cuid, firstName, lastName, email, phone)
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            //NOTE: Each launch creates a new job
            var attributesObject =
                createAttributesObject(cuid, firstName, lastName, email, phone, customData)
            val event = createEvent(cuid, "USER", "user_signin", attributesObject)
            eventManager.queueEvent(context, event, EventType.EVENT_USER_SIGN_IN)
        }
    }

    /**
     * Pushes a user update event to the analytics service.
     *
     * If the provided cuid is blank, a message is logged and nothing is queued. Otherwise, the user details
     * are saved, and a user update event is queued with the provided attributes and subscriptions.
     *
     * @param cuid          The customer unique identifier.
     * @param firstName     The user's first name, if provided.
     * @param lastName      The user's last name, if provided.
     * @param email         The user's email address, if provided.
     * @param phone         The user's phone number, if provided.
     * @param customData    A map of additional custom data.
     * @param subscriptions A nullable list of subscriptions.
     * @param updateType    The update type for the user.
     */
    override fun pushUserUpdate(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?,
        subscriptions: List<Any>?,
        updateType: UserUpdateType?,
    ) {
        if (cuid.isBlank()) {
            Logger.d("User update failed as cuid is empty")
            return
        }
        saveUserDetails(cuid, firstName, lastName, email, phone)
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            var attributesObject = createAttributesObject(
                cuid, firstName, lastName, email, phone, customData, updateType
            )
            // This runs after custom data is set. Null or empty lists add nothing.
            setSubscriptionsInAttributes(subscriptions, attributesObject)
            val event = createEvent(cuid, "USER", "user_update", attributesObject)
            eventManager.queueEvent(context, event, EventType.EVENT_USER_UPDATE)
        }
    }

    /**
     * Pushes a user auto update event using the stored CUID.
     *
     * If the stored CUID is blank, a message is logged and nothing is queued. Otherwise, a user update event is queued,
     * incorporating the provided push opt-in flag and update type.
     *
     * @param pushOpted  A nullable flag indicating push opt-in status.
     * @param updateType The update type for the user.
     */
    override fun pushUserAutoUpdate(pushOpted: Boolean?, updateType: UserUpdateType) {
        // The CUID comes from storage rather than the caller, so this works only after a sign-in
        // or sign-up has persisted it.
        val cuid = SharedPrefsHelper.read("CUID", "")
        if (cuid.isBlank()) {
            Logger.d("User update failed as cuid is empty")
            return
        }
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            var attributesObject =
                createAttributesObject(cuid, null, null, null, null, null, updateType)
            // An explicit flag overrides the stored PUSH_PERMISSION_GRANTED value. Null keeps the
            // stored one.
            pushOpted?.let { attributesObject.put("push_opted", it) }
            attributesObject.put("auto_generated", true)
            val event = createEvent(cuid, "USER", "user_update", attributesObject)
            eventManager.queueEvent(context, event, EventType.EVENT_USER_UPDATE)
        }
    }

    /**
     * Adds subscriptions to the attributes object if a valid subscriptions list is provided.
     *
     * Converts the provided list of subscriptions into a JSON array and appends it to the attributes object.
     *
     * @param subscriptions         The list of subscriptions to add.
     * @param attributesObject      The JSON object to be updated.
     */
    private fun setSubscriptionsInAttributes(
        subscriptions: List<Any>?, attributesObject: JSONObject,
    ) {
        // A null or empty list leaves the object untouched. A serialization failure is only
        // printed, and the event is queued without subscriptions.
        if (subscriptions.isNullOrEmpty()) return
        try {
            // Convert the list of subscription objects to a JsonArray.
            val jsonArray = Gson().toJsonTree(subscriptions).asJsonArray
            // Add the 'subscriptions' list as a JSON array to the root JSON object.
            attributesObject.put("subscriptions", JSONArray(jsonArray.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds custom data to the attributes object if provided.
     *
     * If the customData map is not empty, it is converted to a JSON object and added under the key "custom_data".
     *
     * @param customData        The map containing custom data.
     * @param attributesObject  The JSON object to be updated.
     */
    private fun setCustomDataInAttributes(
        customData: Map<String, Any>?, attributesObject: JSONObject,
    ) {
        if (customData.isNullOrEmpty()) return
        val customAttributes = mapToJson(customData)
        // Add the 'custom_data' map as a JSON object to the root JSON object.
        attributesObject.put("custom_data", customAttributes)
    }

    /**
     * Pushes a DLR event and its attributes.
     *
     * Validates the user sign-in status and event name, then constructs an event with the provided attributes
     * and queues it for processing.
     *
     * @param eventName   The name of the DLR event.
     * @param attributes  A map containing event attributes.
     */
    override fun pushDLREvent(eventName: String, attributes: Map<String, Any>?) {
        if (!SharedPrefsHelper.contains("CUID")) {
            Logger.d("User is not sign in")
            return
        }
        if (eventName.isEmpty()) {
            Logger.d("Event name should not be empty")
            return
        }
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            // The CUID is read inside the coroutine, after the contains check has already passed.
            val cuid = SharedPrefsHelper.read("CUID", "")
            var attributesObject = mapToJson(attributes)
            // This overwrites any "cuid" entry the caller put in attributes.
            attributesObject.put("cuid", "$cuid")
            val event = createEvent(cuid, "DLR", eventName, attributesObject)
            eventManager.queueEvent(context, event, EventType.EVENT_DLR)
        }
    }

    /**
     * Pushes a user sign-out event to the analytics service.
     *
     * If the provided cuid is empty, a message is logged and nothing is queued. Otherwise, a user
     * sign-out event is queued and the stored user data is cleared, keeping the push token and permission.
     *
     * @param cuid The customer unique identifier.
     */
    override fun pushUserSignOut(cuid: String) {
        if (cuid.isEmpty()) {
            Logger.d("User Sign out failed as cuid is empty")
            return
        }
        // Attributes are built before the wipe, so the sign-out event still carries the
        // device, token and push-opt fields of the outgoing user.
        var attributesObject = createAttributesObject(cuid, null, null, null, null, null)
        val event = createEvent(cuid, "USER", "user_signout", attributesObject)
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            eventManager.queueEvent(context, event, EventType.EVENT_USER_OUT)
        }

        // The wipe runs before this returns, so a sign-in that follows keeps its own user.
        //NOTE: Not a suspending function
        InAppManager.onLogout(context, cuid)
        //NOTE: Not a suspending function
        HydraPushManager.onLogOut(context)
        //NOTE: Not a suspending function
        Util.cachePushInfo()

        //Clear Sharedpref
        SharedPrefsHelper.removeAll()

        // Saving the fcm token.
        val cachedData = Util.getCachedData()
        // Util.cachePushInfo() must run before removeAll so these values survive the wipe. The
        // casts need the cache to hold a String token and a Boolean permission.
        SharedPrefsHelper.write("PUSH_TOKEN", cachedData["push_token"] as String)
        SharedPrefsHelper.write("PUSH_PERMISSION_GRANTED", cachedData["push_permission"] as Boolean)
    }

    /**
     * Pushes a behavioral event with associated attributes.
     *
     * If the user is not signed in or if the event name is empty, a message is logged and the event is not queued.
     * Otherwise, retrieves the CUID from shared preferences, creates an event, and queues it for processing.
     *
     * @param eventName   The name of the behavioral event.
     * @param attributes  A map containing the event attributes.
     */
    override fun pushEvent(eventName: String, attributes: Map<String, Any>?) {
        if (!SharedPrefsHelper.contains("CUID")) {
            Logger.d("User is not sign in")
            return
        }
        if (eventName.isEmpty()) {
            Logger.d("Event name should not be empty")
            return
        }
        val scopeIO = CoroutineScope(Dispatchers.IO)
        scopeIO.launch {
            val cuid = SharedPrefsHelper.read("CUID", "")
            var attributesObject = mapToJson(attributes)
            val event = createEvent(cuid, "BE", eventName, attributesObject)
            eventManager.queueEvent(context, event, EventType.EVENT_BEHAVIORAL)
            //NOTE: Not a suspending function
            InAppManager.onBehaviourEventOccurrence(context, eventName, attributes)
        }
    }

    /** Get token array for identity */
    fun getTokenArray(): JSONArray {
        val pushToken = SharedPrefsHelper.read("PUSH_TOKEN", "") ?: ""
        val miPushToken = SharedPrefsHelper.read("MI_PUSH_TOKEN", "") ?: ""
        // "India" is used when no region is stored. It is attached only to the xiaomi entry.
        val miPushRegion = SharedPrefsHelper.read("MI_PUSH_DATA_REGION", "India") ?: "India"

        // With both tokens stored, the array holds two entries, fcm first and xiaomi second. With
        // neither stored, it is empty.
        return JSONArray().apply {
            if (pushToken.isNotBlank()) {
                put(JSONObject().apply {
                    put("interface_id", pushToken)
                    put("gateway", "fcm")
                })
            }
            if (miPushToken.isNotBlank()) {
                put(JSONObject().apply {
                    put("interface_id", miPushToken)
                    put("gateway", "xiaomi")
                    put("gateway_region", miPushRegion)
                })
            }
        }
    }
}
