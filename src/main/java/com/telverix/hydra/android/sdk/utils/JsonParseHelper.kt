/*
 * Holds three parsers. Two read named fields with org.json, and the third maps the whole body with
 * Gson. Each wraps its work in runCatching.
 */
package com.telverix.hydra.android.sdk.utils

import com.google.gson.Gson
import com.telverix.hydra.android.sdk.network.Authorization
import com.telverix.hydra.android.sdk.network.ClientCredentialsResponse
import com.telverix.hydra.android.sdk.response.EventResponse
import org.json.JSONObject

/**
 * Parses the server's replies; a reply that does not parse gives null.
 */
internal object JsonParseHelper {

    fun parseClientCredentialsJsonResponse(response: String): ClientCredentialsResponse? = runCatching {
        val json = JSONObject(response)
        ClientCredentialsResponse(json.getString("client_id"), json.getString("client_secret"))
    }.getOrNull()

    fun parseAuthJsonResponse(response: String): Authorization? = runCatching {
        val json = JSONObject(response)
        // access_token and token_type are required, and a missing one throws and is turned into
        // null. scope and expires_in are optional and default to an empty string and 0.
        Authorization(json.getString("access_token"), json.optString("scope"), json.getString("token_type"), json.optInt("expires_in"))
    }.getOrNull()

    /**
     * Gson leaves fields absent from the body as null, so callers must check status and events
     * even when the result is not null.
     */
    fun parseJsonResponse(response: String): EventResponse? =
        runCatching { Gson().fromJson(response, EventResponse::class.java) }.getOrNull()
}
