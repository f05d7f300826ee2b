/*
 * Builds the SDK's HTTP requests for tokens, pages, configuration, account updates, post URLs and
 * customer data, and turns each into a typed NetworkCall. Each public method assembles a URL,
 * headers and a JSON body on a Request.Builder and passes it to create. create numbers the request
 * from a shared counter, logs it, makes an OkHttp Call and wraps it with createCall. Most requests
 * carry an Api-Key header, a millisecond Timestamp and a "Bearer" Client-Token, so getToken comes
 * first because it supplies the token the others use.
 */
package com.obrelia.cpsdk.singleton

import com.obrelia.cpsdk.AesEncryptedRequestPayload
import com.obrelia.cpsdk.AllPagesResponse
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.ConfigurationResponse
import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.Endpoint
import com.obrelia.cpsdk.PostResponse
import com.obrelia.cpsdk.Security
import com.obrelia.cpsdk.SessionAccount
import com.obrelia.cpsdk.TokenRequest
import com.obrelia.cpsdk.TokenResponse
import com.obrelia.cpsdk.createSignature
import com.obrelia.util.network.InternetConnectivityChecker
import com.obrelia.util.network.NetworkCall
import com.obrelia.util.network.bodyToString
import com.obrelia.util.network.toJsonRequestBody
import com.obrelia.util.utils.FDLogger
import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

@Suppress("IMPLICIT_CAST_TO_ANY")
class CPApiClient(
    internal val internetConnectivityChecker: InternetConnectivityChecker,
    internal val gson: Gson,
    private val okHttpClient: OkHttpClient
) {

    /**
     * Shared by every request. incrementAndGet gives each request a distinct id starting at 1,
     * even across threads, so log lines from concurrent requests can be matched.
     */
    private val atomicInteger = AtomicInteger()

    /**
     * 401 is the HTTP Unauthorized status; the property is public and mutable, so callers can
     * change it.
     */
    var SESSION_TIMEOUT: Int = 401

    /**
     * Requests a session token from the tokens endpoint.
     */
    fun getToken(
        apiKey: String,
        apiSecret: String,
        fdAccountId: String?,
        hostname: String,
        base64Provider: Base64Provider
    ): NetworkCall<TokenResponse> {
        // A null account id sends no account list at all, not an empty one; "A12" becomes a
        // one-element list.
        val accountList: List<SessionAccount>? = when (fdAccountId) {
            null -> null
            else -> listOf(SessionAccount(fdAccountId))
        }
        val security = Security(generateAccessToken = true)
        val params = TokenRequest(accountList, security)
        // The timestamp is read once because the same string feeds both the signature and the
        // Timestamp header, and the two must match.
        val timeStamp = Date().time.toString()
        val requestBuilder = Request.Builder()
            .url(hostname + Endpoint.TOKENS)
            .addHeader("Api-Key", apiKey)
            .addHeader(
                "Authorization",
                params.createSignature(timeStamp, gson, apiKey, apiSecret, base64Provider)
            )
            .addHeader("Timestamp", timeStamp)
            .addHeader("compatibilityMode", Crypto.VERSION)
            .post(params.toJsonRequestBody(gson))
        // T is inferred from the return type, so create produces a NetworkCall<TokenResponse>.
        return create(requestBuilder)
    }
    /**
     * Fetches all pages from the pages endpoint.
     */
    fun getPages(
        apiKey: String,
        tokenId: String,
        hostname: String
    ): NetworkCall<AllPagesResponse> {
        val requestBuilder = Request.Builder()
            .url(hostname + Endpoint.PAGES)
            .addHeader("Api-Key", apiKey)
            .addHeader("Client-Token", "Bearer $tokenId")
            .addHeader("Timestamp", Date().time.toString())
            .get()
        return create(requestBuilder)
    }

    fun getConfiguration(tokenId: String?, configId: String, hostname: String, apikey: String):
            NetworkCall<ConfigurationResponse> {

        // The path is hostname + PAGES + "/" + configId + "/" + CONTENTS. Unlike the other calls,
        // this request sends no Timestamp header.
        val requestBuilder = Request.Builder()
            .url(hostname + Endpoint.PAGES + "/" + configId + "/" + Endpoint.CONTENTS)
            .addHeader("Client-Token", "Bearer $tokenId")
            .addHeader("Api-Key", apikey)
            .get()
        return create(requestBuilder)
    }

    fun updateCPApi(
        saveAccountRequest: AesEncryptedRequestPayload,
        tokenId: String, apiKey: String,
        hostname: String, endpoint: String
    ): NetworkCall<CPSDKResponse> {
        val timeStamp = Date().time.toString()
        val requestBuilder = Request.Builder()
            .url(hostname + endpoint)
            .addHeader("Api-Key", apiKey)
            .addHeader("Content-Type", "application/json")
            .addHeader("Timestamp", timeStamp)
            .addHeader("Client-Token", "Bearer $tokenId")
            .addHeader("compatibilityMode", Crypto.VERSION)

        // The endpoint string picks the HTTP verb. UPDATE and VALIDATE use PATCH, CLOSE uses
        // DELETE with a body, and any other endpoint uses POST. All three send the same encrypted
        // payload.
        if (endpoint == Endpoint.UPDATE || endpoint == Endpoint.VALIDATE) {
            requestBuilder.patch(saveAccountRequest.toJsonRequestBody(gson))
        } else if (endpoint == Endpoint.CLOSE) {
            requestBuilder.delete(saveAccountRequest.toJsonRequestBody(gson))
        } else {
            requestBuilder.post(saveAccountRequest.toJsonRequestBody(gson))
        }
        return create(requestBuilder)
    }

    fun updatePostUrl(url: String, postUrlStatusRequest: String, fdCustomerId: String):
            NetworkCall<PostResponse> {
        // The request goes to the caller's full URL instead of hostname plus an endpoint. It sends
        // no Api-Key or Client-Token; the customer is named by the fdCustomerId header.
        val timeStamp = Date().time.toString()
        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Timestamp", timeStamp)
            .addHeader("fdCustomerId", fdCustomerId)
            .addHeader("compatibilityMode", Crypto.VERSION)

        requestBuilder.post(postUrlStatusRequest.toJsonRequestBody(gson))

        return create(requestBuilder)
    }

    fun getCustomerData(
        saveAccountRequest: AesEncryptedRequestPayload,
        tokenId: String, apiKey: String, hostname: String): NetworkCall<CPSDKResponse> {
        // Uses POST even though it reads data, because the encrypted payload travels in the body.
        val requestBuilder = Request.Builder()
            .url(hostname + Endpoint.GET_CUSTOMER_INFO)
            .addHeader("Api-Key", apiKey)
            .addHeader("Content-Type", "application/json")
            .addHeader("Client-Token", "Bearer $tokenId")
            .addHeader("Timestamp", Date().time.toString())
            .addHeader("compatibilityMode", Crypto.VERSION)
            .post(saveAccountRequest.toJsonRequestBody(gson))

        return create(requestBuilder)
    }

    /**
     * Inline and reified, so the response type T is fixed at each call site and passed on to
     * createCall.
     */
    private inline fun <reified T> create(requestBuilder: Request.Builder): NetworkCall<T> {
        val requestId = atomicInteger.incrementAndGet()
        // The request is built once, so the request that is logged is the one handed to OkHttp.
        val request = requestBuilder.build()
        FDLogger.d("NETWORK", "REQUEST $requestId URL: ${request.url}")
        // only header names are logged, the values carry credentials
        FDLogger.d("NETWORK", "REQUEST $requestId HEADERS: ${request.headers.names()}")
        FDLogger.d("NETWORK", "REQUEST $requestId METHOD: ${request.method}")
        FDLogger.d("NETWORK", "REQUEST $requestId BODY:")
        // The body is logged in full, unlike header values.
        FDLogger.json("NETWORK", request.bodyToString())
        val call: Call = okHttpClient.newCall(request)
        // newCall only creates the Call. This client is passed along with the id and connectivity
        // checker.
        return createCall(call, requestId, internetConnectivityChecker, this)
    }

    fun hasInternetConnectivity(): Boolean {
        // Delegates to the injected checker.
        return internetConnectivityChecker.hasInternetConnectivity()
    }
}
