/*
 * Fetches server-held ("pull") notifications and feeds those of type PUSH into the normal push
 * handling. syncPullData first authorises the client, then, in its success callback, gets the
 * network manager and calls getPullNotifications. The request carries the stored push token, the
 * "MPUSH" channel and the stored last_sync_time. A successful response replaces that stored time,
 * so the next request sends the value the server returned. Both members share one IO coroutine
 * scope and one CoroutineControlledHelper held by this singleton.
 */
package com.telverix.hydra.pushbase.handler

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.interfaces.ResponseCallback
import com.telverix.hydra.android.sdk.network.CoroutineControlledHelper
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.pushbase.PushHelper
import com.telverix.hydra.pushbase.utils.Constants
import com.telverix.hydra.pushbase.utils.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object PullNotificationHandler {
    /**
     * The scope belongs to the singleton, so launched jobs are not tied to any caller's lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val coroutineControlledHelper = CoroutineControlledHelper<Unit>()

    /**
     * Returns at once, doing nothing, when the SDK instance or its auth manager is missing;
     * otherwise the work runs in the background and this call does not wait for it.
     */
    fun syncPullData(context: Context) {
        val hydraAPI = HydraAPI.getDefaultInstance(context) ?: return
        val authManager = hydraAPI.coreState?.authManager ?: return
        scope.launch {
            authManager.authorizeClient(
                null,
                {
                    // The instance is looked up again inside the callback; if it or its network
                    // manager is null by then, no pull happens.
                    HydraAPI.getDefaultInstance(context)?.let { instance ->
                        instance.coreState?.networkManager?.let { networkManager ->
                            getPullNotifications(context, networkManager)
                        }
                    }
                }
            )
        }

    }

    suspend fun getPullNotifications(
        context: Context,
        networkManager: NetworkManager
    ) {
        // The request is built inside the block, so every attempt rereads the push token and the
        // last sync time from shared preferences.
        coroutineControlledHelper.retryIO(
            times = 3,
            timeout = Constants.NOTIFICATION_PULL_CONNECTION_TIMEOUT_INBOX,
            block = {
                val requestBody = JSONObject()
                val receiver = SharedPrefsHelper.read("PUSH_TOKEN", "")
                var lastSyncTime = SharedPrefsHelper.read("last_sync_time", 0L)
                requestBody.put("receiver", receiver)
                requestBody.put(
                    "channels",
                    JSONArray(listOf("MPUSH"))
                )
                requestBody.put(
                    "lastSyncTime",
                    if (lastSyncTime != 0L) lastSyncTime else 0L
                )

                Logger.i("Pull based notification request: $requestBody")
                val responseCallback = object : ResponseCallback {
                    override fun notifySuccess(responseString: String) {
                        // An empty body is only logged; last_sync_time is left as it was.
                        if (responseString.isEmpty()) {
                            Logger.e("Empty response received")
                            return
                        }
                        // A malformed body, or a missing "last_sync_time" or "data" key, makes
                        // these org.json calls throw JSONException inside the callback.
                        val responseJson = JSONObject(responseString)
                        Logger.d("Pull based notification response: $responseJson")
                        // The new sync time is saved before "data" is read, so it moves forward
                        // even if reading the payloads then throws.
                        lastSyncTime = responseJson.getLong("last_sync_time")
                        SharedPrefsHelper.write("last_sync_time", lastSyncTime)

                        val dataArray = responseJson.getJSONArray("data")
                        val payloadList = mutableListOf<String>()
                        // Every entry is read as a string and must be JSON text that
                        // Util.jsonStringToMap can turn into a map.
                        for (i in 0 until dataArray.length()) {
                            payloadList.add(dataArray.getString(i))
                        }
                        if (payloadList.isNotEmpty()) {
                            payloadList.forEach { json ->
                                val payload = Util.jsonStringToMap(json)
                                // Only payloads whose "type" is exactly "PUSH" are passed on; all
                                // other entries are skipped.
                                if (payload["type"] == "PUSH") {
                                    PushHelper.handlePushPayload(context, payload, true)
                                }
                            }
                        }
                    }

                    // Errors are only logged; the stored sync time does not change, so the next
                    // pull sends the same value.
                    override fun notifyError(errorCode: Int?, errorMessage: String?) {
                        Logger.e("Error while pulling notifications: $errorCode, $errorMessage")
                    }
                }
                networkManager.pullNotificationsData(requestBody.toString(), responseCallback)
            }
        )
    }
}
