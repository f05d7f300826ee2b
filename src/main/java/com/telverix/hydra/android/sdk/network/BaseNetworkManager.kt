/*
 * Defines the abstract network layer that concrete managers implement as suspend functions:
 * fetching client credentials, authorizing with a client id and secret, sending or flushing event
 * queues, requesting campaign triggers, pulling notification data and uploading logs. Queue sends
 * report their outcome as a Boolean, while credential, trigger and notification calls deliver
 * results through a ResponseCallback. handleSuccess and handleFailure receive the status code and
 * body, and handleFailure may throw IOException.
 */
package com.telverix.hydra.android.sdk.network

import android.content.Context

import com.telverix.hydra.android.sdk.event.EventType
import com.telverix.hydra.android.sdk.interfaces.AuthCallback
import com.telverix.hydra.android.sdk.interfaces.ResponseCallback

import java.io.IOException

import org.json.JSONObject

abstract class BaseNetworkManager {

    abstract fun getDelayFrequency(): Long

    abstract fun isAuthorizationRequired(): Boolean

    @Throws(IOException::class)
    abstract suspend fun handleFailure(responseCode: Int, errorMessage: String, response: String, requestId: String)

    abstract suspend fun handleSuccess(responseCode: Int, responseBody: String)

    abstract suspend fun performAuthorization(authCallback: AuthCallback, credentials: ClientCredentialsResponse)

    abstract suspend fun fetchClientCredentials(callback: ResponseCallback)

    abstract suspend fun fetchCampaignTriggers(context: Context, requestJson: JSONObject, callback: ResponseCallback)

    abstract suspend fun sendQueue(context: Context, requestJson: JSONObject, eventType: EventType): Boolean

    abstract suspend fun pullNotificationsData(requestBody: String, callback: ResponseCallback)

    abstract suspend fun flushDbQueue(context: Context, requestJson: JSONObject, eventType: EventType): Boolean

    abstract suspend fun uploadHydraLogs(context: Context, requestJson: JSONObject)
}
