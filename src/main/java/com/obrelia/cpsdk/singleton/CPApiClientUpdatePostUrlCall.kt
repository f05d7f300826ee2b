/*
 * Turns an OkHttp call into a NetworkCall whose outcome is either a NetworkResult of T or a
 * NetworkException carrying a short code. createCall captures T's full generic type so that Gson
 * can build it. execute runs the request on the calling thread, and enqueue runs it on OkHttp's
 * dispatcher. Both pass the response through the same checks in the same order: connectivity, 5xx,
 * SESSION_TIMEOUT, other non-2xx, then body conversion. The first check that fails decides the
 * code, so reordering them changes which error a caller sees.
 */
package com.obrelia.cpsdk.singleton

import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.ConnectPayErrorResponse
import com.obrelia.util.network.InternetConnectivityChecker
import com.obrelia.util.network.NetworkCall
import com.obrelia.util.network.NetworkCallback
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.NetworkResult
import com.obrelia.util.utils.FDLogger
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Builds the call CPApiClient hands out for one request, its body read as T.
 */
internal inline fun <reified T> createCall(call: Call, sequence: Int, internetConnectivityChecker: InternetConnectivityChecker?, apiClient: CPApiClient): NetworkCall<T> =
    CPApiClientUpdatePostUrlCall(call, sequence, internetConnectivityChecker, apiClient, object : TypeToken<T?>() {}.type)

/**
 * Wraps one OkHttp call for a T. The sequence number only tags log lines so a response
 * can be matched to its request.
 */
internal class CPApiClientUpdatePostUrlCall<T>(private val call: Call, private val sequence: Int, private val internetConnectivityChecker: InternetConnectivityChecker?, private val apiClient: CPApiClient, private val type: Type) :
    NetworkCall<T> {

    // Blocks the caller's thread. An IOException from the call or from reading the body propagates
    // as is; enqueue reports the same failure as C001.
    override fun execute(): NetworkResult<T> {
        val response = call.execute()
        var bodyString: String? = null
        // The body is read into a string once, up front, because an OkHttp body can be consumed
        // only once; logging, error details and parsing all reuse this copy.
        response.body?.let { responseBody ->
            bodyString = responseBody.string()
        }
        FDLogger.d("NETWORK", "RESPONSE $sequence BODY \n $bodyString")

        // Connectivity is checked only after a response has arrived. When none is reported, the
        // call fails as C004 with the body as details, or the status message if there is no body.
        if (!apiClient.internetConnectivityChecker.hasInternetConnectivity()) {
            throw NetworkException(false, "C004", bodyString ?: response.message)
        }

        // A 5xx body that Gson cannot parse as CPSDKResponse fails as S500. Gson returns null for
        // a null body without throwing. A body that parses falls through, so a 503 with valid JSON
        // ends as C003 unless 503 equals SESSION_TIMEOUT.
        if (response.code >= 500) {
            try {
                apiClient.gson.fromJson(bodyString, CPSDKResponse::class.java)
            }catch (e : Exception){
                throw NetworkException(false, "S500", bodyString ?: response.message)
            }
        }

        // Whether the parse succeeds or throws, both paths throw the same exception, using the
        // status number as text for the code.
        if (response.code == apiClient.SESSION_TIMEOUT) {
            try {
                val updatedConfigurationResponse: CPSDKResponse? =
                    apiClient.gson.fromJson(bodyString, CPSDKResponse::class.java)
                throw NetworkException(false, response.code.toString(),
                    bodyString ?: response.message)
            }catch (e : Exception){
                throw NetworkException(false, response.code.toString(),
                    bodyString ?: response.message)
            }

        }

        // A non-2xx status is reported as C003, with the body as details when it parses as
        // ConnectPayErrorResponse.
        if (!response.isSuccessful) {
            // The NetworkException thrown inside the try is caught by the first catch and rethrown
            // as C003 with the same details, so the numeric status never reaches the caller. A
            // parse failure instead gives C003 with the parser's message; for example, a 404 with
            // malformed JSON yields C003 and Gson's syntax error text.
            try {
                apiClient.gson.fromJson(bodyString, ConnectPayErrorResponse::class.java)
                throw NetworkException(false, response.code.toString(), bodyString ?: response.message)

            } catch (error: NetworkException){
                throw NetworkException(false, "C003", error.details)
            } catch (error: Exception){
                throw NetworkException(false, "C003", error.message ?: "")
            }
        }

        // A missing body gives C002, and a body that does not parse as T gives C003.
        val result =  if (type == String::class.java && bodyString != null) {
            // Asking for String returns the raw body text with no parsing.
            bodyString as T
        } else if (type == Unit::class.java || type == String::class.java) {
            Unit as T
        } else if (bodyString != null) {
            // Anything thrown while resolving the type or parsing, including Gson syntax errors,
            // becomes C003 with the exception message.
            try {
                // Wildcard types fall back to their raw type, otherwise wildcards are stripped
                                val theType = if (type is ParameterizedType && type.isWildcard()) {
                    type.rawType
                } else {
                    removeTypeWildcards(type)
                }
                apiClient.gson.fromJson<T>(bodyString, theType)
            }catch (e : java.lang.Exception){
                throw NetworkException(false, "C003", e.message ?: "")
            }
        } else {
            throw NetworkException(false, "C002", "response had no body")
        }
        return NetworkResult(response.code,result)
    }

    // When a checker was supplied and reports no connectivity, the call fails with C004 and the
    // request is never sent. This is the only place that passes true as the first argument. With a
    // null checker, the request is always enqueued.
    override fun enqueue(callback: NetworkCallback<T>) {
        internetConnectivityChecker?.let {
            if (!internetConnectivityChecker.hasInternetConnectivity()) {
                callback.error(NetworkException(true, "C004", internetConnectivityChecker.noInternetConnectivityMessage()))
                return
            }
        }
        call.enqueue(object : Callback {
            // OkHttp reports transport failures here, including timeouts and cancellation, and
            // they become C001.
            override fun onFailure(call: Call, e: IOException) {
                FDLogger.d("NETWORK", "RESPONSE $sequence IOEXCEPTION: ${e.message}")
                callback.error(NetworkException(false, "C001", e.message ?: ""))
            }

            // Runs on an OkHttp worker thread, so callback.success and callback.error are invoked
            // on that thread.
            override fun onResponse(call: Call, response: Response) {
                FDLogger.d("NETWORK", "RESPONSE $sequence CODE: ${response.code}")
                var bodyString: String? = null
                // A failure while reading the body is reported as C001, like a transport failure,
                // and stops all further checks.
                try {
                    response.body?.let { responseBody ->
                        bodyString = responseBody.string()
                    }
                } catch (e: IOException) {
                    FDLogger.d("NETWORK", "RESPONSE $sequence IOEXCEPTION: ${e.message}")
                    callback.error(NetworkException(false, "C001", e.message ?: ""))
                    return
                }
                FDLogger.d("NETWORK", "RESPONSE $sequence BODY \n $bodyString")
                // Each check below throws NetworkException, and the catch at the end turns it into
                // a log line plus callback.error; callback.success is reached only when every
                // check passes.
                try {
                    if (!apiClient.internetConnectivityChecker.hasInternetConnectivity()) {
                        throw NetworkException(false, "C004", bodyString ?: response.message)
                    }

                    if (response.code >= 500) {
                        try {
                            apiClient.gson.fromJson(bodyString, CPSDKResponse::class.java)
                        }catch (e : Exception){
                            throw NetworkException(false, "S500", bodyString ?: response.message)
                        }
                    }

                    if (response.code == apiClient.SESSION_TIMEOUT) {
                        try {
                            val updatedConfigurationResponse: CPSDKResponse? =
                                apiClient.gson.fromJson(bodyString, CPSDKResponse::class.java)
                            throw NetworkException(false, response.code.toString(),
                                bodyString ?: response.message)
                        }catch (e : Exception){
                            throw NetworkException(false, response.code.toString(),
                                bodyString ?: response.message)
                        }

                    }

                    if (!response.isSuccessful) {
                        try {
                            apiClient.gson.fromJson(bodyString, ConnectPayErrorResponse::class.java)
                            throw NetworkException(false, response.code.toString(), bodyString ?: response.message)
                        } catch (error: NetworkException){
                            throw NetworkException(false, "C003", error.details)
                        } catch (error: Exception){
                            throw NetworkException(false, "C003", error.message ?: "")
                        }
                    }

                    // Same conversion as execute: String gets the raw text, other types go through
                    // Gson, and for those a missing body gives C002.
                    val result = if (type == String::class.java && bodyString != null) {
                        bodyString as T
                    } else if (type == Unit::class.java || type == String::class.java) {
                        Unit as T
                    } else if (bodyString != null) {
                        try {
                            // Wildcard types fall back to their raw type, otherwise wildcards are stripped
                                                        val theType = if (type is ParameterizedType && type.isWildcard()) {
                                type.rawType
                            } else {
                                removeTypeWildcards(type)
                            }
                            apiClient.gson.fromJson<T>(bodyString, theType)
                        }catch (error: Exception){
                            throw NetworkException(false, "C003", error.message ?: "")
                        }
                    } else {
                        throw NetworkException(false, "C002", "response had no body")
                    }

                    callback.success(NetworkResult(response.code,result))
                } catch (e: NetworkException) {
                    FDLogger.d("NETWORK", "RESPONSE $sequence EXCEPTION: ${e.code} ${e.details}")
                    callback.error(e)
                }
            }
        })
    }
}
