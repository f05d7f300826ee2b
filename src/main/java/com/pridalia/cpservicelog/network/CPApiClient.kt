/*
 * Sends the stored service log to the server encrypted, and wraps OkHttp calls so that each
 * response becomes either a typed result or a coded NetworkException. sendLog encrypts the log
 * with AES, then encrypts the AES key and iv with an RSA public key, and posts all three through
 * postLogApi. postLogApi adds the auth and timestamp headers to the request. create turns that
 * builder into a NetworkCall: it logs the request under a sequence number and then checks the
 * status codes. 5xx, SESSION_TIMEOUT and other failures become error codes such as S500, C003 or
 * the status itself, and a usable body is parsed with Gson into T. The log is deleted only after
 * the asynchronous post succeeds.
 */
package com.pridalia.cpservicelog.network

import com.obrelia.util.network.InternetConnectivityChecker
import com.obrelia.util.network.NetworkCall
import com.obrelia.util.network.NetworkCallback
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.NetworkResult
import com.obrelia.util.network.bodyToString
import com.obrelia.util.network.toJsonRequestBody
import com.obrelia.util.utils.FDLogger
import com.obrelia.cpsdk.AesEncryptedRequestPayload
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.ConnectPayErrorResponse
import com.obrelia.cpsdk.singleton.getProdClient
import com.pridalia.cpservicelog.CPServiceLogger
import com.pridalia.cpservicelog.Crypto
import com.pridalia.cpservicelog.ENVIRONMENT
import com.pridalia.cpservicelog.API_KEY
import com.pridalia.cpservicelog.PUBLIC_KEY
import com.pridalia.cpservicelog.TOKEN_ID
import com.pridalia.cpservicelog.VERSION
import com.pridalia.cpservicelog.b64EncodeToString
import com.pridalia.cpservicelog.getCipher
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

internal class CPApiClient {
    /**
     * Shared by every call this client creates, so request and response log lines carry matching
     * numbers, and concurrent calls still get distinct numbers.
     */
    private val atomicInteger = AtomicInteger()
    /**
     * The status code that both execute and enqueue treat as an expired session; it is matched
     * exactly, so with 401 only a 401 takes that branch.
     */
    var SESSION_TIMEOUT:Int=401
    /**
     * Secure Log Api Calls
     */
    private fun postLogApi(
        logRequest: AesEncryptedRequestPayload,
        tokenId: String,
        apiKey: String,
        hostname: String,
        endpoint: String
    ): NetworkCall<CPSDKResponse> {

        // Timestamp is the epoch time in milliseconds when this builder is made, not when the call
        // is sent. The token goes out as "Bearer " followed by tokenId.
        val builder: Request.Builder = Request.Builder()
            .url(hostname + endpoint)
            .addHeader("Api-Key", apiKey)
            .addHeader("Content-Type", "application/json")
            .addHeader("Timestamp", Date().time.toString())
            .addHeader("Client-Token", "Bearer $tokenId")
            .addHeader("compatibilityMode", Crypto.VERSION)
            .post(logRequest.toJsonRequestBody(Gson()))

        // Logs the request and wraps it in a NetworkCall whose response is parsed as
        // CPSDKResponse.
        return builder.create<CPSDKResponse>()
    }


    /**
     * Reified T lets the response path compare T::class and call the typed Gson fromJson at run
     * time; this works only because the function is inline.
     */
    private inline fun <reified T : Any> Request.Builder.create(): NetworkCall<T> {
        val gson = Gson()
        // A local stub that enqueue consults before sending; it supplies the text used for the
        // C004 error.
        val checker = object : InternetConnectivityChecker {
            override fun noInternetConnectivityMessage() = "No Internet Connectivity"

            override fun hasInternetConnectivity() = true
        }
        val sequence = atomicInteger.incrementAndGet()

        // The request is built once here and shared by the logging below and by the single OkHttp
        // Call.
        val request = build()
        FDLogger.d("NETWORK", "REQUEST $sequence URL: ${request.url}")
        // only header names are logged, the values carry the api key and the client token
        FDLogger.d("NETWORK", "REQUEST $sequence HEADERS: ${request.headers.names()}")
        FDLogger.d("NETWORK", "REQUEST $sequence METHOD: ${request.method}")
        FDLogger.d("NETWORK", "REQUEST $sequence BODY:")
        FDLogger.json("NETWORK", request.bodyToString())

        // An OkHttp Call runs only once, so each NetworkCall returned here supports a single
        // execute or a single enqueue.
        val call = getProdClient().newCall(request)

        return object : NetworkCall<T> {
            override fun execute() = call.execute().let {
                // The body stream can be read only once, so it is read into a string here and that
                // string serves every check below.
                val body = it.body?.string()
                FDLogger.d("NETWORK", "RESPONSE $sequence BODY \n $body")

                // For example, a 503 whose body is plain text fails to parse and is thrown as S500
                // carrying that text. A body that parses as CPSDKResponse falls through to the
                // checks that follow.
                if (it.code >= 500) {
                    try {
                        gson.fromJson(body, CPSDKResponse::class.java)
                    } catch (ignored: Exception) {
                        throw NetworkException(false, "S500", body ?: it.message)
                    }
                }

                // Both the parse success path and the parse failure path throw the same exception,
                // so a matching status always ends here with its code as text, such as "401".
                if (it.code == SESSION_TIMEOUT) {
                    try {
                        gson.fromJson(body, CPSDKResponse::class.java).run {
                            throw NetworkException(false, it.code.toString(), body ?: it.message)
                        }
                    } catch (e2: Exception) {
                        throw NetworkException(false, it.code.toString(), body ?: it.message)
                    }
                }

                // A parse failure here becomes C003 with the parser's message.
                if (!it.isSuccessful) {
                    try {
                        gson.fromJson(body, ConnectPayErrorResponse::class.java)
                    } catch (networkException: NetworkException) {
                        throw NetworkException(false, "C003", networkException.details)
                    } catch (e: Exception) {
                        throw NetworkException(false, "C003", e.message ?: "")
                    }
                }

                // Unit and String results skip JSON parsing of the body entirely.
                val data = if (T::class == Unit::class ||
                    T::class == String::class
                ) {
                    Unit as T
                } else {
                    // A null body is rejected with C002 before Gson sees it; a body that does not
                    // fit T becomes C003.
                    body ?: throw NetworkException(false, "C002", "response had no body")
                    try {
                        gson.fromJson<T>(body)
                    } catch (e: Exception) {
                        throw NetworkException(false, "C003", e.message ?: "")
                    }
                }

                NetworkResult(it.code, data)
            }

            // Runs the same checks as execute, but delivers the outcome through the callback
            // instead of returning or throwing it.
            override fun enqueue(callback: NetworkCallback<T>) {
                if (!checker.hasInternetConnectivity()) {
                    callback.error(
                        NetworkException(
                            true,
                            "C004",
                            checker.noInternetConnectivityMessage()
                        )
                    )
                    return
                }
                call.enqueue(object : Callback {
                    // Transport failures such as timeouts or refused connections arrive here, not
                    // in onResponse, and are reported as C001.
                    override fun onFailure(call: Call, e: IOException) {
                        FDLogger.d("NETWORK", "RESPONSE $sequence IOEXCEPTION: ${e.message}")
                        callback.error(NetworkException(false, "C001", e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        FDLogger.d("NETWORK", "RESPONSE $sequence CODE: ${response.code}")

                        // TODO Would be good to have this whole chunk in a function so it's not duplicated
                        try {
                            val body = response.body?.string()
                            FDLogger.d("NETWORK", "RESPONSE $sequence BODY \n $body")

                            if (response.code >= 500) {
                                try {
                                    gson.fromJson(body, CPSDKResponse::class.java)
                                } catch (e: Exception) {
                                    throw NetworkException(
                                        false,
                                        "S500",
                                        body ?: response.message
                                    )
                                }
                            }

                            if (response.code == SESSION_TIMEOUT) {
                                try {
                                    gson.fromJson(body, CPSDKResponse::class.java).run {
                                        throw NetworkException(
                                            false,
                                            response.code.toString(),
                                            body ?: response.message
                                        )
                                    }
                                } catch (e2: Exception) {
                                    throw NetworkException(
                                        false,
                                        response.code.toString(),
                                        body ?: response.message
                                    )
                                }
                            }

                            // A non-success response always ends in an error here. It is C003 if
                            // the body does not parse as ConnectPayErrorResponse; otherwise it
                            // carries the status code and the body.
                            if (!response.isSuccessful) {
                                try {
                                    gson.fromJson(body, ConnectPayErrorResponse::class.java)
                                } catch (networkException: NetworkException) {
                                    throw NetworkException(
                                        false,
                                        "C003",
                                        networkException.details
                                    )
                                } catch (e: Exception) {
                                    throw NetworkException(false, "C003", e.message ?: "")
                                }
                                throw NetworkException(
                                    false,
                                    response.code.toString(),
                                    body ?: response.message
                                )
                            }

                            val data = if (T::class == Unit::class ||
                                T::class == String::class
                            ) {
                                Unit as T
                            } else {
                                body
                                    ?: throw NetworkException(
                                        false,
                                        "C002",
                                        "response had no body"
                                    )
                                try {
                                    gson.fromJson<T>(body)
                                } catch (e: Exception) {
                                    throw NetworkException(false, "C003", e.message ?: "")
                                }
                            }

                            // The return keeps the catch from running after success has been
                            // delivered.
                            callback.success(NetworkResult(response.code, data))
                            return
                        } catch (e: NetworkException) {
                            FDLogger.d(
                                "NETWORK",
                                "RESPONSE $sequence EXCEPTION: ${e.code} ${e.details}"
                            )
                            callback.error(e)
                        }
                    }
                })
            }
        }
    }
    /**
     * The order matters: the log is encrypted first, and only then are the key and iv from that
     * same builder wrapped with RSA.
     */
    fun sendLog() {
        val sendLogCipher = AesBuilder()

        val rsaTransformation = Crypto.RSA_TRANSFORMATION
        // The !! throws at once if PUBLIC_KEY is null. If getCipher returns null, the encrypted
        // key and iv stay null and are sent as null fields.
        val cipher = getCipher(rsaTransformation, PUBLIC_KEY!!)

        // the stored service log is the string that gets encrypted
        val encryptedData = sendLogCipher.aesEncrypt(CPServiceLogger.getLog())

        // The key and iv are read from the builder that encrypted the log, so the payload carries
        // the pair that matches encryptedData.
        val secretKey = sendLogCipher.password
        val ivKey = sendLogCipher.iv
        // For example, VERSION "v2" posts to /pbb/security/v1/eventlog; any other value, including
        // null, uses the gateway path.
        val eventLogPath = if (VERSION == "v2")
            "/pbb/security/v1/eventlog"
        else
            "/gateway/v2/connectpay/security/eventlog"

        FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")

        // The same cipher instance encrypts both the key and the iv; doFinal resets it after each
        // use, so the second call starts fresh.
        val encryptedSecretKey = cipher?.doFinal(secretKey.toByteArray(Charsets.UTF_8))
        val encryptedSecretData = encryptedSecretKey?.let { b64EncodeToString(it) }

        // iv key encrypting here
        val encryptedIvKey = cipher?.doFinal(ivKey.toByteArray(Charsets.UTF_8))
        val encryptedIvData = encryptedIvKey?.let { b64EncodeToString(it) }

        // ENVIRONMENT is used as the host prefix and is joined directly to the path, with no
        // separator added.
        postLogApi(
            AesEncryptedRequestPayload(
                encryptedSecretData,
                encryptedIvData,
                encryptedData
            ),
            TOKEN_ID,
            API_KEY,
            ENVIRONMENT,
            eventLogPath
        ).enqueue(object : NetworkCallback<CPSDKResponse> {
            override fun success(networkResult: NetworkResult<CPSDKResponse>) {
                // The stored log is removed only after a response that passes every check, so a
                // failed post leaves it in place.
                CPServiceLogger.deleteLog()
            }

            // Errors are dropped here: the log stays stored and nothing is retried from this
            // method.
            override fun error(networkException: NetworkException) {
            }
        })

    }


}
