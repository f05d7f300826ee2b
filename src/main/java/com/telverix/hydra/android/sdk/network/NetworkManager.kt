/*
 * Sends the SDK's HTTPS requests: event batches, client-credential and OAuth token requests,
 * campaign triggers, log uploads and pull notifications. Each request goes through
 * buildHttpsURLConnection, which sets headers, authorization, payload encoding and optional
 * public-key pinning for its EndPoint. Event flushes drive local database cleanup and a retry
 * counter, and getDelayFrequency turns that counter into a capped factorial backoff.
 * performAuthorization stores the token in authorization, and later requests attach it. An
 * unauthorized event response clears the token, and while it is null fetchCampaignTriggers refuses
 * to run.
 */
package com.telverix.hydra.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.util.Base64

import com.telverix.hydra.android.sdk.DeviceInfo
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.callbacks.BaseCallbackManager
import com.telverix.hydra.android.sdk.database.DBManager
import com.telverix.hydra.android.sdk.event.EventType
import com.telverix.hydra.android.sdk.interfaces.AuthCallback
import com.telverix.hydra.android.sdk.interfaces.ResponseCallback
import com.telverix.hydra.android.sdk.response.EventResponse
import com.telverix.hydra.android.sdk.utils.Constants
import com.telverix.hydra.android.sdk.utils.ConstantsAccessor
import com.telverix.hydra.android.sdk.utils.JsonParseHelper
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.ResponseCode
import com.telverix.hydra.android.sdk.utils.SignatureKeyHelper
import com.telverix.hydra.android.sdk.utils.Util
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.google.gson.JsonParser

import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.sync.Mutex

import org.json.JSONObject

import unnamed.SecurityUtil

/**
 * Holds mutable retry and authorization state. Any caller that runs these suspend functions
 * concurrently shares the same counters and token.
 */
class NetworkManager(
    private val context: Context,
    val config: HydraConfig,
    val databaseManager: DBManager,
    private val callbackManager: BaseCallbackManager,
    private val deviceInfo: DeviceInfo
) : BaseNetworkManager() {
    /**
     * A null value means no token is held. isAuthorizationRequired reports true, and
     * buildHttpsURLConnection sends no Authorization header on the default branch.
     */
    var authorization: Authorization? = null
    /**
     * sendQueue increments this when a flush throws and resets it on a 200 or 201 response.
     * getDelayFrequency reads it to pick the next delay.
     */
    var networkRetryCount = 0
    private var responseFailureCount = 0
    /**
     * The base backoff in milliseconds, used as is on the first retry and scaled by a factorial on
     * later retries.
     */
    private var initialDelay: Long = 5000
    /**
     * Holds the last computed backoff so that counts of 10 or more reuse it instead of recomputing
     * a factorial.
     */
    private var currentDelay: Long = 0
    val authMutex = Mutex()

    /**
     * Returns the delay in milliseconds for the current retry count. For example, 0 gives 1, 1
     * gives 5000, 2 gives 5000*2 = 10000, 3 gives 30000, and 4 gives 5000*24 = 120000, which
     * equals the two-minute cap. Higher counts stay at 120000.
     */
    override fun getDelayFrequency(): Long {
        return when (networkRetryCount) {
            0 -> 1
            1 -> initialDelay
            else -> {
                // At a count of 9 the product is 5000*362880, still within Long, and it is capped
                // to 120000. From a count of 10 on, the stored currentDelay is returned unchanged.
                if (networkRetryCount < 10) {
                    currentDelay = (initialDelay * factorial(networkRetryCount)).coerceAtMost(2 * 60 * 1000)
                }
                Logger.d("Retry $networkRetryCount : Delay $currentDelay")
                currentDelay
            }
        }
    }

    /**
     * For num below 2 the range is empty and the result is 1. The Int result is exact only up to
     * 12!, and the caller never passes more than 9.
     */
    private fun factorial(num: Int): Int {
        var factorial = 1
        for (i in 2..num) {
            factorial *= i
        }
        return factorial
    }

    /**
     * Flushing the database queue uses the same request and result handling as a normal send.
     */
    override suspend fun flushDbQueue(context: Context, requestJson: JSONObject, eventType: EventType): Boolean {
        return sendQueue(context, requestJson, eventType)
    }


    /**
     * Returns true only when the server answers 200 or 201. Any exception, including the
     * IOException that handleFailure throws for retriable or unauthorized codes, is caught here
     * and counted toward the backoff.
     */
    override suspend fun sendQueue(context: Context, requestJson: JSONObject, eventType: EventType): Boolean {
        var httpsURLConnection: HttpsURLConnection? = null
        try {
            httpsURLConnection = buildHttpsURLConnection(getEndPoint(EndPoint.EVENTS), "POST", EndPoint.EVENTS, requestJson.toString())
            val responseCode: Int = httpsURLConnection.responseCode
            if (responseCode == 200 || responseCode == 201) {
                val responseBody: String = httpsURLConnection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                handleSuccess(responseCode, responseBody)
                // Both counters reset only on success, so the next failure starts the backoff
                // again from the 1 ms step.
                responseFailureCount = 0
                networkRetryCount = 0
                return true
            } else {
                // Non-success codes carry their body on the error stream rather than the input
                // stream.
                val responseBody: String = httpsURLConnection.errorStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                // getString throws if request_id is missing. That exception lands in the catch
                // below, so it counts as a retryable failure.
                val requestId = requestJson.getString("request_id")
                val errorMessage: String = httpsURLConnection.responseMessage
                handleFailure(responseCode, errorMessage, responseBody, requestId)
                return false
            }
        } catch (e: Throwable) {
            // A failure reaches this point only through an exception. A non-retriable,
            // non-unauthorized code makes handleFailure return normally, and sendQueue then
            // returns false without touching the counters.
            responseFailureCount++
            networkRetryCount++
            callbackManager.getFailureFlushListener()?.failureFlush(context)
            return false
        } finally {
            runCatching { httpsURLConnection?.disconnect() }
        }
    }


    /**
     * Parses the per-event results and deletes every event the server reported, whether it
     * succeeded or failed.
     */
    override suspend fun handleSuccess(responseCode: Int, responseBody: String) {
        Logger.d("*************************************************************************")
        Logger.d(
            "Http Success Response : " +
                    "\n ResponseCode : $responseCode" +
                    "\n JsonResponse : $responseBody"
        )
        val eventResponse = JsonParseHelper.parseJsonResponse(responseBody)
        clearEventFromDb(eventResponse, true)
    }


    /**
     * Does nothing when the response or its event list is null. An event whose status or success
     * flag is missing is deleted as if it succeeded.
     */
    internal suspend fun clearEventFromDb(eventResponse: EventResponse?, delFailedEvents: Boolean = false) {
        if (eventResponse == null) return
        eventResponse.events?.forEach { event ->
            if (event.status?.success == false) {
                Logger.d("Failed Event : \n Event id :${event.eventId}\n Error code :${event.status?.code}\n Error message :${event.status?.message}")
                if (delFailedEvents) {
                    // A null eventId throws NullPointerException here.
                    databaseManager.deleteUserEventWithId(event.eventId!!)
                }
            } else {
                databaseManager.deleteUserEventWithId(event.eventId!!)
            }
        }
    }

    /**
     * Drops every stored event tagged with this request id. The server's code and message are only
     * logged, one line per event.
     */
    suspend fun clearEventsFromDb(requestId: String, responseCode: Int, errorMessage: String) {
        val events = databaseManager.getEvents(requestId)
        events.forEach { event ->
            Logger.d("Failed Event : \n Event id :${event.eventId}\n Error code :${responseCode}\n Error message :${errorMessage}")
            databaseManager.deleteUserEventWithId(event.eventId)
        }
    }


    /**
     * Handles three cases. An unauthorized code clears the token and throws. Any other
     * non-retriable code deletes the whole request's events and returns normally. A retriable code
     * deletes only the events the body marks as succeeded and throws so that sendQueue counts a
     * retry.
     */
    @Throws(IOException::class)
    override suspend fun handleFailure(responseCode: Int, errorMessage: String, response: String, requestId: String) {
        Logger.d("Response Failure : $responseCode , $errorMessage")
        val statusCode = ResponseCode.from(responseCode)

        if (!statusCode.isRetrial) {
            if (statusCode == ResponseCode.StatusCode.Unauthorized) {
                // Clearing the token makes isAuthorizationRequired true again, so authorization
                // runs before the next request.
                authorization = null
                throw IOException("$responseCode : ${statusCode.message}")
            }
            clearEventsFromDb(requestId, responseCode, errorMessage)
        } else {
            // The body of a retriable failure may still list per-event results, so events the
            // server accepted are not resent.
            val eventResponse = JsonParseHelper.parseJsonResponse(response)
            clearEventFromDb(eventResponse, false)
            throw IOException("$responseCode : ${statusCode.message}")
        }

    }

    /**
     * True whenever no token is held, whether none was ever fetched or a 401 cleared it.
     */
    override fun isAuthorizationRequired() = authorization == null

    /**
     * Gets authorization token using client_id and client_secret. On Success calls back with success else failure
     *
     * @param authCallback - interface to handle success and failures
     * @param credentials  - client id and secret used to request the authorization token
     */
    override suspend fun performAuthorization(authCallback: AuthCallback, credentials: ClientCredentialsResponse) {
        var httpsURLConnection: HttpsURLConnection? = null
        try {
            // The client-credentials grant is sent as JSON, and buildHttpsURLConnection converts
            // it to the OAuth endpoint's payload form.
            val requestJson = JSONObject()

            val endPoint = getEndPoint(EndPoint.OAUTH)
            requestJson.put("client_secret", credentials.clientSecret)
            requestJson.put("client_id", credentials.clientId)
            requestJson.put("grant_type", "client_credentials")

            httpsURLConnection = buildHttpsURLConnection(endPoint, "POST", EndPoint.OAUTH, requestJson.toString())

            val responseCode = httpsURLConnection.responseCode
            httpsURLConnection.responseMessage

            when (responseCode) {
                HttpURLConnection.HTTP_OK -> {

                    // When the server sets this header the body is decrypted with the XOR secret
                    // key before parsing. Without it the body is parsed as plain JSON.
                    val encryptionHeader = httpsURLConnection.getHeaderField("X-CAP-ENC-KEY-TYPE")
                    val response = httpsURLConnection.inputStream.bufferedReader().use { it.readText() }
                    // A reply that does not decrypt or parse leaves authorization null and
                    // counts as an error.
                    if (!encryptionHeader.isNullOrBlank()) {
                        SecurityUtil.decrypt(response, XORCipher.getSecretKey())?.let {
                            handleAuthSuccess(it)
                        }
                    } else {
                        handleAuthSuccess(response)
                    }

                    if (authorization != null) authCallback.notifySuccess() else authCallback.notifyError()
                }
                // A 401 reads its explanation from the error stream and only logs it. The token is
                // left as it was.
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    val response = httpsURLConnection.errorStream.bufferedReader().use { it.readText() }
                    Logger.d(config.accountId, "Authentication Failed: \n\t$response")
                    authCallback.notifyError()
                }
                else -> {
                    Logger.d(config.accountId, "Invalid HTTP status code received - $responseCode")
                    authCallback.notifyError()
                }
            }
        } catch (e: Throwable) {
            Logger.i(config.accountId, e.message)
            // Every exception, including a certificate pin mismatch, reports an error to the
            // caller.
            authCallback.notifyError()
        } finally {
            runCatching { httpsURLConnection?.disconnect() }
        }
    }

    fun handleAuthSuccess(responseBody: String) {
        authorization = JsonParseHelper.parseAuthJsonResponse(responseBody)
    }


    override suspend fun fetchClientCredentials(callback: ResponseCallback) {
        var httpsURLConnection: HttpsURLConnection? = null

        try {
            val endPoint = getEndPoint(EndPoint.CLIENT_CREDENTIALS)
            val requestJson = JSONObject()
            requestJson.put("account_id", config.accountId)
            requestJson.put("bundle_identifier", config.packageName)
            // The first application signature is sent. If the app has no signatures, first()
            // throws, and the catch below reports the error through the callback.
            requestJson.put("signature", "SHA256 - ${SignatureKeyHelper.getApplicationSignature(context).first()}")
            requestJson.put("os_name", "android")

            httpsURLConnection = buildHttpsURLConnection(endPoint, "POST", EndPoint.CLIENT_CREDENTIALS, requestJson.toString())

            val responseCode = httpsURLConnection.responseCode
            // Any status other than 200 goes to the callback with its error body and no
            // decryption.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                val errorResponse = httpsURLConnection.errorStream.bufferedReader().use { it.readText() }
                callback.notifyError(responseCode, errorResponse)
                return
            }


            // This uses the same encryption header convention as performAuthorization. The raw
            // response is logged before it is decrypted.
            val encryptionHeader = httpsURLConnection.getHeaderField("X-CAP-ENC-KEY-TYPE")
            val response = httpsURLConnection.inputStream.bufferedReader().use { it.readText() }
            Logger.v("*************************************************************************")
            Logger.v("Http Success Response : " + "\n ResponseCode : " + responseCode + "\n" + " JsonResponse : " + response)

            if (!encryptionHeader.isNullOrBlank()) {
                val decryptedResponse = SecurityUtil.decrypt(response, XORCipher.getSecretKey())
                // If decryption returns null, the callback receives an error.
                if (decryptedResponse != null) {
                    callback.notifySuccess(decryptedResponse)
                } else {
                    callback.notifyError(null, "Unable to decrypt response")
                }
                return
            }
            callback.notifySuccess(response)
        } catch (e: Throwable) {
            // Only SSLPeerUnverifiedException also wipes every stored user event. Other failures
            // are only logged and reported.
            when (e) {
                is SSLPeerUnverifiedException -> databaseManager.deleteAllUserEvents()
            }
            Logger.e(config.accountId, e.message)
            callback.notifyError(null, e.message)
        } finally {
            runCatching { httpsURLConnection?.disconnect() }
        }
    }


    override suspend fun fetchCampaignTriggers(context: Context, requestJson: JSONObject, callback: ResponseCallback) {
        // Fails at once with the unauthorized code and makes no network call while no token is
        // held.
        if (isAuthorizationRequired()) {
            callback.notifyError(ResponseCode.StatusCode.Unauthorized.code, "User is not authorized yet")
            return
        }
        var httpsURLConnection: HttpsURLConnection? = null
        try {
            // The CAMPAIGN_TRIGGERS branch in buildHttpsURLConnection adds no Authorization
            // header, so the token check above only gates the call.
            httpsURLConnection = buildHttpsURLConnection(getEndPoint(EndPoint.CAMPAIGN_TRIGGERS), "POST", EndPoint.CAMPAIGN_TRIGGERS, requestJson.toString())
            val responseCode = httpsURLConnection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                callback.notifySuccess(httpsURLConnection.inputStream.bufferedReader().use { it.readText() })
            } else {
                callback.notifyError(responseCode, httpsURLConnection.errorStream.bufferedReader().use { it.readText() })
            }
        } catch (e: Throwable) {
            Logger.e(config.accountId, e.message)
            callback.notifyError(null, e.message)
        } finally {
            runCatching { httpsURLConnection?.disconnect() }
        }
    }

    /**
     * Converts the hydra logs to JSON and uploads them to the logs endpoint
     *
     * @param context     - applicationContext of the calling component
     * @param requestJson - hydra logs in json format
     */
    override suspend fun uploadHydraLogs(context: Context, requestJson: JSONObject) {
        var httpsURLConnection: HttpsURLConnection? = null
        try {
            val endPoint = getEndPoint(EndPoint.HYDRA_LOGS)
            // Reparsing the org.json output and writing it out again with Gson produces the string
            // sent as the body.
            val element = JsonParser.parseString(requestJson.toString())
            val jsonString = Gson().toJson(element)
            httpsURLConnection = buildHttpsURLConnection(endPoint, "POST", EndPoint.HYDRA_LOGS, jsonString)
            val responseCode = httpsURLConnection.responseCode
            val response = if (responseCode == HttpURLConnection.HTTP_OK) {
                httpsURLConnection.inputStream.bufferedReader().use { it.readText() }
            } else {
                httpsURLConnection.errorStream.bufferedReader().use { it.readText() }
            }
            // The response is logged whatever the status code, and nothing is reported back to the
            // caller.
            logResponse(responseCode, response)
        } catch (e: OutOfMemoryError) {
            // Only OutOfMemoryError is logged. Any other Exception is dropped silently, and other
            // Errors propagate to the caller.
            Logger.e(config.accountId, e.message)
        } catch (e: Exception) {
            // Other failures while uploading logs are ignored
        } finally {
            httpsURLConnection?.disconnect()
        }
    }



    override suspend fun pullNotificationsData(requestBody: String, callback: ResponseCallback) {
        var conn: HttpsURLConnection? = null
        try {
            val pullNotificationsEndPoint = getEndPoint(EndPoint.PULL_NOTIFICATIONS)
            conn = buildHttpsURLConnection(pullNotificationsEndPoint, "POST", EndPoint.PULL_NOTIFICATIONS, requestBody)
            val responseCode = conn.responseCode
            // Only 200 counts as success. Any other code is passed to the callback with its error
            // body.
            if (responseCode == 200) {
                val streamBuilder = conn.inputStream.bufferedReader().use { it.readText() }
                println(streamBuilder)
                callback.notifySuccess(streamBuilder)
            } else {
                val streamBuilder = conn.errorStream.bufferedReader().use { it.readText() }
                callback.notifyError(responseCode, streamBuilder)
            }
        } catch (e: Exception) {
            // Exceptions go to the callback with a null code. Errors are not caught here and
            // propagate to the caller.
            println(e.message)
            Logger.e(config.accountId, e.message)
            callback.notifyError(null, e.message)
        } finally {
            conn?.disconnect()
        }
        return
    }

    //*********************************************************** UTILITY METHODS ***********************************************************************************************************//


    @Throws(Exception::class)
    internal fun buildHttpsURLConnection(endpoint: String, requestType: String, point: EndPoint, body: String? = null): HttpsURLConnection {
        // Opens a Firebase Performance-instrumented connection and sets the same timeout for
        // connect and read. It adds endpoint-specific headers, writes the encoded body, connects
        // and optionally checks the certificate pin. The caller must read the response and
        // disconnect.
        val httpsURLConnection = FirebasePerfUrlConnection.instrument(getUrl(endpoint).openConnection()) as HttpsURLConnection
        httpsURLConnection.requestMethod = requestType

        // Set read time out
        httpsURLConnection.readTimeout = ConstantsAccessor(Constants).constants.connectionTimeOut // milliseconds
        // Set connect time out
        httpsURLConnection.connectTimeout = ConstantsAccessor(Constants).constants.connectionTimeOut // milliseconds

        // The Content-Type and the encryption header both come from the EndPoint, so each endpoint
        // decides its own wire format.
        httpsURLConnection.setRequestProperty("Accept", "application/json")
        httpsURLConnection.setRequestProperty("Content-Type", point.contentType)
        if (point.encrypt) {
            httpsURLConnection.setRequestProperty("X-CAP-ENC-KEY-TYPE", "DEFAULT")
        }

        // OAuth carries only a timestamp request id. Client credentials also send Basic auth built
        // from accountId:packageName. Campaign triggers send nothing extra. Every other endpoint
        // gets the stored token type and access token, if one is held.
        when (point) {
            EndPoint.OAUTH -> {
                httpsURLConnection.setRequestProperty("X-Cap-Requestid", Util.getCurrentTimeStamp())
            }
            EndPoint.CLIENT_CREDENTIALS -> {
                httpsURLConnection.setRequestProperty("X-Cap-Requestid", Util.getCurrentTimeStamp())
                val authRawData = "${config.accountId}:${config.packageName}"
                val authEncodedString = Base64.encodeToString(authRawData.toByteArray(), Base64.NO_WRAP)
                httpsURLConnection.setRequestProperty("Authorization", "Basic $authEncodedString")
            }
            EndPoint.CAMPAIGN_TRIGGERS -> {}
            else -> {
                authorization?.let {
                    httpsURLConnection.setRequestProperty("Authorization", "${it.tokenType} ${it.accessToken}")
                }
            }
        }

        // getPayload encodes the body for the endpoint before it is written. A null body sends no
        // output at all.
        if (requestType != "GET") {
            httpsURLConnection.doInput = true
            httpsURLConnection.doOutput = true
            if (body != null) {
                val writer = OutputStreamWriter(httpsURLConnection.outputStream)
                writer.write(point.getPayload(body))
                writer.flush()
            }
        } else {
            httpsURLConnection.doInput = false
            httpsURLConnection.doOutput = true
        }
        // HttpURLConnection ignores connect() when writing the body has already opened the
        // connection, so this call matters mainly for requests without a body.
        httpsURLConnection.connect()

        // Pinning runs against the established connection. It uses the configured sslPublicKey
        // when one is set and otherwise the built-in constant key, never both.
        if (config.isSslPinningEnabled) {
            val trustManager: X509TrustManager = SSLTrustManager.getX509TrustManager()!!
            val trustManagerExtensions = X509TrustManagerExtensions(trustManager)
            var publicKeyList: Set<String> = setOf()
            if (config.sslPublicKey != null) {
                publicKeyList = setOf(config.sslPublicKey.toString())
            } else {
                publicKeyList = setOf(ConstantsAccessor(Constants).constants.publicKey)
            }
            SSLPinValidator.validatePinning(trustManagerExtensions, httpsURLConnection, publicKeyList)
        }
        // The OAuth body carries the client secret, so it is not logged
        val loggedBody = if (point == EndPoint.OAUTH) "<hidden>" else body
        // The URL, method and body of every request are logged, with the OAuth body masked.
        Logger.i("Http Request : \n Request Api : ${httpsURLConnection.url}\n Request Type : ${httpsURLConnection.requestMethod}\n Request Body : $loggedBody")
        return httpsURLConnection
    }


    @Throws(MalformedURLException::class)
    internal fun getUrl(endpoint: String): URL {
        return URL(endpoint)
    }

    private fun getEndPoint(eventType: Int?): String {
        return "https://events-api.example/crm-nightly-new/"
    }

    fun getEndPoint(endPoint: EndPoint): String {
        // A null or empty configured baseURL falls back to Constants.BASE_URL. The endpoint path
        // is appended directly, with no separator added.
        val baseUrl: String = config.baseURL.takeIf { !it.isNullOrEmpty() } ?: Constants.BASE_URL
        return baseUrl + "${endPoint.endPoint}"
    }


    fun isNetworkConnected(context: Context?): Boolean {
        // Checks only that an active network exists with a recognized transport, not that it
        // reaches the internet.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On Android Q and later, Wi-Fi, cellular, Ethernet and VPN transports count. A null
        // capabilities object gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)

            return capabilities?.let {
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                    else -> false
                }
            } ?: false
        } else {
            // On older versions only Wi-Fi and mobile network types count as connected.
            var isConnected = false
            connectivityManager.activeNetworkInfo?.let {
                if (it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_MOBILE) {
                    isConnected = true
                }
            }
            return isConnected
        }
    }

    /**
     * This method is used to log the response of the http request
     *
     * @param responseCode- response code of the http request
     * @param responseBody- response body of the http request
     */
    fun logResponse(responseCode: Int, responseBody: String) {
        // Labels every response as a success, including the error-stream bodies that
        // uploadHydraLogs passes for non-200 codes.
        Logger.w("*************************************************************************")
        Logger.d("Http Success Response : " + "\n ResponseCode : " + responseCode + "\n" + " JsonResponse : " + responseBody)
    }
}
