/*
 * Builds encrypted request payloads from flat key/value maps, sends them, and turns server replies
 * or network failures into a CPSDKResponse that is shown in a status dialog or returned to the
 * host through finishWithBundle. A map becomes a JSON account object through addSingleProperty and
 * ApiMetadata, is unflattened into nested JSON and wrapped in a request model, then serialized
 * with Gson and AES-encrypted. The AES password and IV are RSA-encrypted with the configured
 * public key and Base64-encoded beside the ciphertext. Replies carry an AES-encrypted
 * componentDelta that is decrypted and passed through postUrlUpdate to showSDKStatusAlert. Shared
 * state (configuration, Gson, crypto helpers, dataMap) is resolved lazily from Koin.
 */
package com.obrelia.cpsdk

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.singleton.Base64Provider
import com.obrelia.cpsdk.singleton.CPApiClient
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.utils.DialogUtils
import com.obrelia.cpsdk.utils.DialogUtils.Status
import com.obrelia.cpsdk.utils.getCipher
import com.obrelia.cpsdk.utils.initializeDataMapWithThePreFetchedDetails
import com.obrelia.cpsdk.utils.isValidUrl
import com.obrelia.cpsdk.utils.textToInt
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.model.ApiMetadata
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.replaceUserDeletedAltString
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.singleton.FakeSparseArray
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.network.NetworkCallback
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.NetworkResult
import com.obrelia.util.network.blockUIForNetworkRequest
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.HmacSHA256
import com.obrelia.util.utils.SHA256
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.pridalia.cpservicelog.CPServiceLogger
import com.github.wnameless.json.unflattener.JsonUnflattener
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Together with ENCRYPTED_VALUE_SUFFIX this forms a wrapper of the form ENC_[...] around a value.
 */
const val ENCRYPTED_VALUE_PREFIX = "ENC_["
const val ENCRYPTED_VALUE_SUFFIX = "]"

/**
 * Each of these top-level values is resolved from Koin on its first read and then cached by the
 * lazy delegate, so later changes to the container are not seen.
 */
val configurationManager: ConfigurationManager by lazy {
    getKoin().get<ConfigurationManager>()
}

/**
 * Supplies postUrl, publicKey, fdCustomerId, fdAccountID, tokenId, apiKey and environment, which
 * the functions below read at call time.
 */
val configurationInternal: CPConfigurationInternal by lazy {
    getKoin().get<CPConfigurationInternal>()
}

val gson: Gson by lazy {
    getKoin().get()
}

/**
 * Private instance used by functions that take no Base64Provider parameter, such as
 * loadCustomerInfo.
 */
private val base64Provider: Base64Provider by lazy {
    getKoin().get()
}

/**
 * Private instance used by getDecryptedErrorStr and loadCustomerInfo; builders read password and
 * iv from the same object right after aesEncrypt, so the wrapped key and IV belong to that
 * ciphertext.
 */
private val aesBuilder: AesBuilder by lazy {
    getKoin().get()
}

/**
 * Shared mutable map, registered in Koin as a raw type and cast unchecked, so it must hold String
 * keys and values; it supplies merchantTransactionId and checkType and receives prefetched
 * customer details.
 */
@Suppress("UNCHECKED_CAST")
private val dataMap: MutableMap<String, String> by lazy {
    getKoin().get() as MutableMap<String, String>
}

/**
 * Encrypts this map with convertMapToCPSaveAccountRequest and sends it through updateCPApi while
 * the UI is blocked. fdCustomerId and publicKey must be set, or the !! throws before any request.
 * A network failure goes to handleNetworkError and the handler returns true. On success the
 * componentDelta is AES-decrypted: non-empty text goes on to postUrlUpdate, and a missing or empty
 * delta makes handleErrorInSuccess derive error text from the whole response.
 */
fun Map<String, String>.sendDataToServer(activity: SDKActivity, cpConfigurationInternal: CPConfigurationInternal, base64Provider: Base64Provider,
                                         cpRepository: CPRepository, gson: Gson,apiMetadata: Map<String, ApiMetadata>,
                                         widgetList: Map<String, WidgetConfiguration>, endpoint: String,
                                         aesBuilder: AesBuilder, userSysDetails: UserSysDetails?, aggregator: Aggregator? = null,
                                         activeWidgetName: String?) {
    val cpSaveAccountRequest= convertMapToCPSaveAccountRequest(gson, cpConfigurationInternal.fdCustomerId!!, apiMetadata,
            widgetList, Crypto.RSA_TRANSFORMATION, cpConfigurationInternal.publicKey!!, base64Provider, aesBuilder, userSysDetails, aggregator, cpConfigurationInternal.fdAccountID)
    FDLogger.d("TEMP_DEBUG", cpSaveAccountRequest.toString())
    activity.blockUIForNetworkRequest(
            activity, null, false,
            mutableLiveData = cpRepository.updateCPApi(
                    cpSaveAccountRequest, endpoint
            ),
            handleNetworkException = {
                handleNetworkError(activity, cpRepository, it, activeWidgetName)
                true
            },
            success = {
                val decryptedPayload= it.componentDelta?.let { it1 -> aesBuilder.aesDecrypt(it1) }
                if(decryptedPayload.isNotNullAndNotEmpty()) {
                    // The decrypted payload is a JSON string of a CPSDKResponse and is passed on
                    // unchanged.
                    postUrlUpdate(activity, cpRepository, decryptedPayload.toString(), activeWidgetName)
                } else {
                    // Reached when componentDelta is null, empty or decrypts to empty text.
                    handleErrorInSuccess(it, activity, cpRepository, activeWidgetName)
                }
            }
    )
}

/**
 * With no exception, getSDKErrorMessage falls back through the serialized response, so the result
 * is its decrypted componentDelta, its componentFallBack, the response itself when
 * transactionStatus is set, or a fresh NETWORK_ERROR JSON.
 */
fun handleErrorInSuccess(aesResponse: CPSDKResponse, activity: SDKActivity, cpRepository: CPRepository, widgetName: String?) {
    val sdkErrorMessage = getSDKErrorMessage(null, Gson().toJson(aesResponse))
    postUrlUpdate(activity, cpRepository, sdkErrorMessage, widgetName)
}

/**
 * Code "C004" ends the flow here with a NO_NETWORK_ERROR dialog and no post URL call. Every other
 * code is turned into an error string that still goes through postUrlUpdate, so a configured post
 * URL also receives failures.
 */
fun handleNetworkError(activity: SDKActivity, cpRepository: CPRepository, networkException: NetworkException, widgetName: String?) {
    when (networkException.code) {
        "C004" -> {
            // The progress indicator must be dismissed before the full-screen dialog appears.
            activity.dismissProgress()
            showSDKStatusAlert(
                    activity,
                    getCPSDKResponse(
                            CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson(
                                    networkException
                            )
                    ), widgetName
            )
        }
        else -> {
            val sdkErrorMessage = getSDKErrorMessage(networkException)
            postUrlUpdate(activity, cpRepository, sdkErrorMessage, widgetName)
        }
    }
}

/**
 * Returns null for null, empty or unparsable input; parse errors are logged and swallowed so
 * callers can chain fallbacks with plain null checks.
 */
fun getCPSDKResponse(response: String?): CPSDKResponse? =
        if (response.isNullOrEmpty())
                null
        else
            try {
                Gson().fromJson(response, CPSDKResponse::class.java)
            } catch (e: Exception) {
                FDLogger.e("TEMP_DEBUG", e.message)
                null
            }

/**
 * Chooses SESSION_TIMEOUT only when textToInt of the exception code parses to 401; no exception or
 * any other number gives NETWORK_ERROR. For example a transformed code of "401" gives
 * SESSION_TIMEOUT and "500" gives NETWORK_ERROR.
 */
fun getSDKErrorMessage(networkException: NetworkException?, response: String?= null): String {
    val transformedCode = networkException?.code?.let { textToInt(it) }
    val code = if (networkException == null || transformedCode == null || Integer.parseInt(transformedCode) != 401) CPSDKErrorCode.NETWORK_ERROR else CPSDKErrorCode.SESSION_TIMEOUT
    // Sources are tried in order: the exception details, then the raw response text, then
    // synthetic error JSON for the chosen code; the first that parses is used.
    var errMsg = getCPSDKResponse(networkException?.details)

    if (errMsg == null) {
        errMsg = getCPSDKResponse(response)

        if (errMsg == null)
            errMsg = getCPSDKResponse(code.getErrorJson(networkException))
    }

    // Result priority: decrypted componentDelta, then componentFallBack as-is, then the whole
    // response re-serialized when transactionStatus is set, else a new NETWORK_ERROR JSON built
    // from the exception.
    if(errMsg?.componentDelta.isNotNullAndNotEmpty())
        return getDecryptedErrorStr(errMsg)
    if(errMsg?.componentFallBack.isNotNullAndNotEmpty())
        return errMsg?.componentFallBack.toString()
    if(errMsg?.transactionStatus.isNotNullAndNotEmpty()) {
        return Gson().toJson(errMsg, CPSDKResponse::class.java)
    }
    return CPSDKErrorCode.NETWORK_ERROR.getErrorJson(networkException)
}

/**
 * Decrypts componentDelta with the shared aesBuilder. When the wrapper carries
 * merchantTransactionId, the decrypted text must be a JSON object, because it is parsed with
 * JSONObject and the id is written into it, replacing any value under that key.
 */
fun getDecryptedErrorStr(errMsg: CPSDKResponse?): String {
    val res = aesBuilder.aesDecrypt(errMsg?.componentDelta.toString())
    if (errMsg?.merchantTransactionId != null) {
        val resJson = JSONObject(res)
        resJson.put("merchantTransactionId", errMsg.merchantTransactionId)
        return resJson.toString()
    }
    return res
}

/**
 * Builds an error response JSON with status "ERROR" and this code's number and message.
 * errorDetails comes from the exception when given, else from allDataErrorCode, else it is null,
 * and org.json then omits the key.
 */
fun CPSDKErrorCode.getErrorJson(networkException: NetworkException? = null,
                 allDataErrorCode: String? = null): String = let { errorType ->
        JSONObject().apply {
            put("transactionStatus", "ERROR")
            put("transactionStatusCode", errorType.errorCode)
            put("transactionStatusDescription", errorType.errorMessage)
            // With message "X" and allDataErrorCode "12" the verbiage becomes "X(12)"; without an
            // allDataErrorCode it is the plain message.
            put("responseVerbiage", if(allDataErrorCode == null) errorType.errorMessage else "${errorType.errorMessage}(${allDataErrorCode})")
            put("errorDetails", networkException?.let {
                JSONArray().put(JSONObject().apply {
                    // If textToInt yields null, the errorCode entry is omitted by JSONObject.put.
                    put("errorCode", textToInt(it.code)?.toInt())
                    put("errorReason", it.details)
                })
            } ?: run {
                allDataErrorCode?.let {
                    JSONArray().put(JSONObject().apply {
                        // allDataErrorCode must be numeric here, since toInt throws
                        // NumberFormatException otherwise.
                        put("errorCode", it.toInt())
                        put("errorReason", errorType.errorMessage)
                    })
                }
            })
        }.toString()
}

/**
 * Appends a "postUrl" ErrorDetails entry to the given response JSON and re-serializes it. Code
 * choice in order: "C004" gives NO_NETWORK_ERROR; an invalid configured postUrl gives
 * POST_URL_MISSING even when an exception is present; a transformed code of 401 gives
 * SESSION_TIMEOUT; anything else, including no exception, gives NETWORK_ERROR.
 */
fun appendPostUrlError(payload: String, postUrlNetworkException: NetworkException? = null): String {
    val code = if (postUrlNetworkException?.code == "C004") CPSDKErrorCode.NO_NETWORK_ERROR
               else if (!isValidUrl(configurationInternal.postUrl.toString())) CPSDKErrorCode.POST_URL_MISSING
               else postUrlNetworkException?.run {
               val transformedCode = textToInt(this.code)
               if (transformedCode != null && Integer.parseInt(transformedCode) == 401 ) CPSDKErrorCode.SESSION_TIMEOUT else CPSDKErrorCode.NETWORK_ERROR
               } ?: CPSDKErrorCode.NETWORK_ERROR

    val postUrlError= ErrorDetails(code.errorCode, "postUrl", code.errorMessage)
    // payload must be JSON that Gson can map to CPSDKResponse.
    val response =  Gson().fromJson(payload, CPSDKResponse::class.java)
    // A missing or empty errorDetails, or one that is not an ArrayList, is replaced by a new list,
    // so the post URL entry ends up as the last element.
    if((response?.errorDetails as? ArrayList<*>).isNullOrEmpty()) {
        response.errorDetails = ArrayList()
    }
    (response.errorDetails as ArrayList<ErrorDetails?>).add(postUrlError)
    return Gson().toJson(response, CPSDKResponse::class.java)
}

/**
 * Three outcomes by the configured postUrl: none shows the payload as-is; an invalid one shows it
 * with a POST_URL_MISSING entry appended; a valid one posts the payload and then shows it, with an
 * error entry appended only if the post fails. Every branch dismisses progress first, and
 * decryptedPayload must parse as a CPSDKResponse.
 */
fun postUrlUpdate(activity: SDKActivity, cpRepository: CPRepository, decryptedPayload: String, widgetName: String?) {
    if (configurationInternal.postUrl.isNullOrEmpty()) {
        activity.dismissProgress()
        showSDKStatusAlert(
                activity,
                Gson().fromJson(
                        decryptedPayload,
                        CPSDKResponse::class.java
                ), widgetName
        )
    } else if(!isValidUrl(configurationInternal.postUrl.toString())) {
        activity.dismissProgress()
        showSDKStatusAlert(
                activity,
                Gson().fromJson(
                        appendPostUrlError(decryptedPayload),
                        CPSDKResponse::class.java
                ), widgetName
        )
    }else {
        // The dialog shows the same payload that was posted, not the post URL's own reply.
        activity.blockUIForNetworkRequest(
                activity, null, false,
                mutableLiveData = cpRepository.updatePostUrl(
                        decryptedPayload
                ),
                handleNetworkException = {
                    activity.dismissProgress()
                    showSDKStatusAlert(
                            activity,
                            Gson().fromJson(
                                    appendPostUrlError(decryptedPayload, it),
                                    CPSDKResponse::class.java
                            ), widgetName
                    )
                    true
                },
                success = {
                    activity.dismissProgress()
                    showSDKStatusAlert(
                            activity,
                            Gson().fromJson(
                                    decryptedPayload,
                                    CPSDKResponse::class.java
                            ), widgetName
                    )
                }
        )
    }
}

/**
 * Fetches customer data for the configured account and reports through callback. The request is an
 * ACH account with fdAccountID and a one-element fetchAccountDetails list, encrypted with the
 * shared helpers. tokenId must be set or the !! throws. Success requires a non-empty decrypted
 * delta whose status passes isSuccess; the parsed details are then written into dataMap before
 * callback.success, so the caller sees them. Every failure reaches callback.error as a
 * NetworkException with code "C001" carrying getSDKErrorMessage text.
 */
fun loadCustomerInfo(customerInfoFetchConfig: CustomerInfoFetchConfig,
                     cpApiClient: CPApiClient, callback: NetworkCallback<in CPSDKResponse>) {
    val accountObject = JsonArray()
    val jsonParser = JsonParser()
    val transactionDetailsMap = JsonObject().apply {
        addProperty("type", "ACH")
        addProperty("fdAccountID", configurationInternal.fdAccountID.orEmpty())
        add("fetchAccountDetails", Gson().toJsonTree(mutableListOf(customerInfoFetchConfig)))
    }
    // JsonUnflattener turns dotted keys into nested objects, e.g. "a.b" becomes {"a":{"b":...}},
    // giving the same account shape as the other builders.
    val unflattenedMap = JsonUnflattener.unflatten(transactionDetailsMap.toString())
    val accountJsonElement = jsonParser.parse(unflattenedMap)
    accountObject.add(accountJsonElement)
    val cpSaveAccountRequest= CPSaveAccountRequest( account = accountObject,
                                                            customer = Customer(configurationInternal.fdCustomerId.orEmpty()))
            .getEncryptedRequestPayload(configurationInternal, base64Provider, gson, aesBuilder)
    cpApiClient.getCustomerData(cpSaveAccountRequest, configurationInternal.tokenId!!,
            configurationInternal.apiKey, configurationInternal.environment).enqueue(
            object : NetworkCallback<CPSDKResponse> {
                override fun success(networkResult: NetworkResult<CPSDKResponse>) {
                    val decryptedResult = networkResult.body?.componentDelta?.let { aesBuilder.aesDecrypt(it) }
                    if(decryptedResult.isNotNullAndNotEmpty() && isSuccess(Gson().fromJson(decryptedResult, CPSDKResponse::class.java))) {
                        val customerInfoFetchResponse =
                                gson.fromJson(decryptedResult, CustomerInfoFetchResponse::class.java)?.takeIf {
                                    gson.toJson(it).isNotNullAndNotEmpty()
                                }
                        customerInfoFetchResponse?.let {
                            dataMap.initializeDataMapWithThePreFetchedDetails(it)
                            callback.success(networkResult)
                        } ?: callback.error(NetworkException(false, "C001", getSDKErrorMessage(null, decryptedResult)))
                    } else {
                        callback.error(NetworkException(false, "C001", getSDKErrorMessage(null, decryptedResult)))
                    }
                }

                override fun error(networkException: NetworkException) {
                    callback.error(NetworkException(false, "C001", getSDKErrorMessage(networkException)))
                }
            })
}

/**
 * Builds an FI-info request that reads only routingNumber from the map and places it at
 * userIdentificationDetails.abaRoutingNumber; when the key is missing, a JSON null is stored
 * there.
 */
fun Map<String, String>.convertMapToGetFiInfoRequest(gson: Gson, fdCustomerId: String?, apiMetadata: Map<String, ApiMetadata>?,
                                                     activeWidgetList: Map<String, WidgetConfiguration>?, algorithm: String,
                                                     publicKey: String, base64Provider: Base64Provider,
                                                     aesBuilder: AesBuilder, aggregator: Aggregator? = null):
        AesEncryptedRequestPayload {
    // When getCipher yields null, the password and IV fields of the payload are null while the
    // data is still AES-encrypted.
    val cipher = getCipher(algorithm, publicKey, base64Provider)
    val accountObject = JsonArray()
    val transactionDetails = this
    val jsonParser = JsonParser()

    val transactionDetailsMap = JsonObject().apply {
        add("userIdentificationDetails", JsonObject().apply {
            addProperty("abaRoutingNumber", transactionDetails["routingNumber"])
        })
    }

    val unflattenedMap = JsonUnflattener.unflatten(transactionDetailsMap.toString())
    val accountJsonElement = jsonParser.parse(unflattenedMap)
    accountObject.add(accountJsonElement)

    val cpSaveAccountRequest= gson.toJson(FiInfoRequest(account = accountObject,customer = Customer(fdCustomerId.orEmpty()),aggregator=aggregator))
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv
    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    // Payload fields in order: Base64 of the RSA-encrypted AES password, Base64 of the
    // RSA-encrypted IV, then the AES ciphertext of the request JSON.
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
                                          base64Provider.encodeToString(
                                                  it
                                          )
                                      },
                                      cipher?.doFinal(iv.toByteArray())?.let {
                                          base64Provider.encodeToString(
                                                  it
                                          )
                                      }, encryptedData)
}

/**
 * Guest checkout variant of the save-account builder with no customer or fdAccountID.
 * modifyAccountRequest then moves billingDetails under transactionDetails and adds
 * agreedTncTransactionID. An empty map leaves account null, and that step then changes nothing.
 */
fun Map<String, String>.convertMapToCPGuestCheckoutRequest(gson: Gson, apiMetadata: Map<String, ApiMetadata>?,
                                                    activeWidgetList: Map<String, WidgetConfiguration>?, agreedTncTransactionID: String, algorithm: String,
                                                    publicKey: String, base64Provider: Base64Provider,
                                                    aesBuilder: AesBuilder, userSysDetails: UserSysDetails?, aggregator: Aggregator? = null,
                                                    partner: Partner? = null):
        AesEncryptedRequestPayload {
    val cipher = getCipher(algorithm, publicKey, base64Provider)
    var accountObject: JsonArray? = null

    if (this.isNotEmpty()) {
        accountObject = JsonArray()
        val transactionDetails = this
        val jsonParser = JsonParser()
        val transactionDetailsMap = JsonObject().apply {
            addProperty("type", "ACH")
            userSysDetails?.let {
                add("userSysDetails", Gson().toJsonTree(it))
            }
            // Only non-blank values are added. replaceUserDeletedAltString runs on the key before
            // addSingleProperty re-reads the value from the map, so that call's effect is what
            // gets sent.
            transactionDetails.keys.forEach { eachKeyString ->
                val eachKeyStringVal = transactionDetails[eachKeyString]
                if (!eachKeyStringVal.isNullOrBlank()) {
                    (transactionDetails as MutableMap<String, String>).replaceUserDeletedAltString(eachKeyString)
                    // Metadata is looked up per active widget, first as "widget.key" then as the
                    // plain key; for widgets A and B and key "amount" it tries "A.amount" then
                    // "B.amount". Each hit writes the same JSON key again, so the last widget with
                    // metadata decides the value. A null or empty widget list adds only type and
                    // userSysDetails.
                    activeWidgetList?.forEach { (key, _) ->
                        var apiMetaMapData: ApiMetadata? = apiMetadata?.get("${key}.${eachKeyString}")
                        if (apiMetaMapData == null) {
                            apiMetaMapData = apiMetadata?.get(eachKeyString)
                        }
                        addSingleProperty(
                            eachKeyString, this, apiMetaMapData, transactionDetails
                        )
                    }
                }
            }

        }

        val unflattenedMap = JsonUnflattener.unflatten(transactionDetailsMap.toString())
        val accountJsonElement = jsonParser.parse(unflattenedMap)
        accountObject.add(accountJsonElement)

    }
    // The account is reshaped after serialization-ready JSON is built but before Gson serializes
    // the request.
    val cpSaveAccountRequest= gson.toJson(modifyAccountRequest(CPGuestCheckoutRequest(account = accountObject,aggregator=aggregator, partner = partner),
            agreedTncTransactionID
    ))
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv

    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
        base64Provider.encodeToString(
            it
        )
    }, cipher?.doFinal(iv.toByteArray())?.let {
        base64Provider.encodeToString(
            it
        )
    }, encryptedData)
}

/**
 * Same map-to-account path as the guest checkout builder, but the result is rebuilt by
 * transformGuestTnCRequest into the terms-and-conditions request model.
 */
fun Map<String, String>.convertMapToCPGuestCheckoutTncRequest(gson: Gson, apiMetadata: Map<String, ApiMetadata>?,
                                                              activeWidgetList: Map<String, WidgetConfiguration>?, algorithm: String,
                                           publicKey: String, base64Provider: Base64Provider,
                                           aesBuilder: AesBuilder, userSysDetails: UserSysDetails?, aggregator: Aggregator? = null,
                                           partner: Partner? = null): AesEncryptedRequestPayload {
    val cipher = getCipher(algorithm, publicKey, base64Provider)
    var accountObject: JsonArray? = null

    if (this.isNotEmpty()) {
        accountObject = JsonArray()
        val transactionDetails = this
        val jsonParser = JsonParser()
        val transactionDetailsMap = JsonObject().apply {
            addProperty("type", "ACH")
            userSysDetails?.let {
                add("userSysDetails", Gson().toJsonTree(it))
            }
            transactionDetails.keys.forEach { eachKeyString ->
                val eachKeyStringVal = transactionDetails[eachKeyString]
                if (!eachKeyStringVal.isNullOrBlank()) {
                    (transactionDetails as MutableMap<String, String>).replaceUserDeletedAltString(eachKeyString)
                    activeWidgetList?.forEach { (key, _) ->
                        var apiMetaMapData: ApiMetadata? = apiMetadata?.get("${key}.${eachKeyString}")
                        if (apiMetaMapData == null) {
                            apiMetaMapData = apiMetadata?.get(eachKeyString)
                        }
                        addSingleProperty(
                            eachKeyString, this, apiMetaMapData, transactionDetails
                        )
                    }
                }
            }

        }

        val unflattenedMap = JsonUnflattener.unflatten(transactionDetailsMap.toString())
        val accountJsonElement = jsonParser.parse(unflattenedMap)
        accountObject.add(accountJsonElement)

    }
    // transformGuestTnCRequest reads tncPlaceHolders from the account, so this path must not go
    // through modifyAccountRequest, which removes them.
    val cpSaveAccountRequest= gson.toJson(transformGuestTnCRequest(CPGuestCheckoutRequest(account = accountObject,aggregator=aggregator, partner = partner)))
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv

    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
        base64Provider.encodeToString(
            it
        )
    }, cipher?.doFinal(iv.toByteArray())?.let {
        base64Provider.encodeToString(
            it
        )
    }, encryptedData)
}

/**
 * Mutates the first account element in place and returns the same request object; it expects
 * account to come from the builders above, which add exactly one element.
 */
fun modifyAccountRequest(
    cpSaveAccountRequest: CPGuestCheckoutRequest,
    agreedTncTransactionID: String
): CPGuestCheckoutRequest{
    val accountObj = cpSaveAccountRequest.account?.first()?.asJsonObject
    val transactionDetails = accountObj?.getAsJsonObject("transactionDetails")
    val billingDetails = accountObj?.getAsJsonObject("billingDetails")
    // billingDetails is copied under transactionDetails before it is removed from the account, so
    // the order of these steps matters.
    transactionDetails?.add("billingDetails",billingDetails)
    transactionDetails?.addProperty("agreedTncTransactionID", agreedTncTransactionID)
    accountObj?.remove("billingDetails")
    accountObj?.remove("tncPlaceHolders")
    return cpSaveAccountRequest
}

/**
 * Rebuilds a guest request into the TnC model. Each account element with both transactionDetails
 * and billingDetails becomes a TnCAccount; others are skipped. Bank fields come from the global
 * ApiValues and dataMap, not from the request, so every account gets the same values. Placeholders
 * and language are read only from the first element's tncPlaceHolders.
 */
fun transformGuestTnCRequest(request: CPGuestCheckoutRequest): CPGuestCheckoutTnCRequest {

    // Timestamp in UTC, with milliseconds and a literal Z suffix, taken once and shared by every
    // account.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val dateString = dateFormat.format(Date())

    val tncAccounts = request.account?.mapNotNull { acc ->
        val tx = acc.asJsonObject.get("transactionDetails")?.asJsonObject
        val bill = acc.asJsonObject.get("billingDetails")?.asJsonObject

        if (tx == null || bill == null) return@mapNotNull null

        // Get amount
        val rawAmount = tx.get("amount")?.asString
        // The amount is treated as minor units: "1999" becomes "19.99". Text that is not an
        // integer, such as "19.99", fails toInt and is sent unchanged; a missing amount stays
        // null.
        val processingCost = rawAmount?.let { amt -> try { "%.2f".format(Locale.US, amt.toInt()/100.0) } catch (e:Exception){ null } } ?: rawAmount

        val first = bill.get("firstName")?.asString ?: ""
        val last = bill.get("lastName")?.asString ?: ""
        val state = bill.get("state")?.asString
        val billingDetails = TnCBillingDetails(first, last, state)

        // A missing or empty recurringPayment is sent as "S"; any other value is passed through.
        val transactionDetails = TransactionDetails(amount = processingCost, billingDetails = billingDetails, dateTime = dateString, recurringPayment = tx.get("recurringPayment")?.asString.let {
            if (it.isNullOrEmpty()) "S" else tx.get("recurringPayment")?.asString
        })

        // A missing, empty or non-String accountType becomes "Checking", and a missing or empty
        // checkType becomes "P".
        val accountType = (ApiValues.apiValues["accountType"] as? String)?.let { if (it.isNotEmpty()) it else "Checking" } ?: "Checking"
        val checkType = dataMap["checkType"]?.let { if (it.isNotEmpty()) it else "P" } ?: "P"
        val routingNumber = ApiValues.apiValues["routingNumber"] as? String
        val accountNumber = ApiValues.apiValues["accountNumber"] as? String
        val userIdentificationDetails = TnCUserIdentificationDetails(accountType = accountType, checkType = checkType, routingNumber = routingNumber, accountNumber = accountNumber)
        TnCAccount(transactionDetails = transactionDetails, userIdentificationDetails = userIdentificationDetails)
    } ?: emptyList()

    val placeholders = request.account?.get(0)?.asJsonObject?.get("tncPlaceHolders")?.asJsonObject
    // additionalCost comes from ApiValues, while the other placeholder texts come from the request
    // JSON; absent entries stay null.
    val tncPlaceHolders = TncPlaceHolders(additionalCost = ApiValues.apiValues["additionalCost"] as? String,
        eSignAckLink = placeholders?.get("eSignAckLink")?.asString,
        companyName = placeholders?.get("companyName")?.asString,
        merchantSupportNumber = placeholders?.get("merchantSupportNumber")?.asString,
        revokeDays = placeholders?.get("revokeDays")?.asString,
        teleCheckSupportNumber = placeholders?.get("teleCheckSupportNumber")?.asString,
        serviceHoursOfOperation = placeholders?.get("serviceHoursOfOperation")?.asString,
        originatorName = placeholders?.get("originatorName")?.asString)

    return CPGuestCheckoutTnCRequest(
        account = tncAccounts,
        language = placeholders?.get("language").let { it?.asString },
        partner = PartnerResponse(subscriberID = request.partner?.subscriberID),
        tncPlaceHolders = tncPlaceHolders)
}


/**
 * Main account builder. The account object gets type "ACH", fdAccountID when given, userSysDetails
 * as a nested JSON tree, and one property per non-blank map value with metadata. customer is
 * omitted when fdCustomerId is null, and an empty map leaves account null.
 */
fun Map<String, String>.convertMapToCPSaveAccountRequest(gson: Gson, fdCustomerId: String?, apiMetadata: Map<String, ApiMetadata>?,
                                                    activeWidgetList: Map<String, WidgetConfiguration>?, algorithm: String,
                                                    publicKey: String, base64Provider: Base64Provider,
                                                    aesBuilder: AesBuilder, userSysDetails: UserSysDetails?, aggregator: Aggregator? = null,
                                                         fdAccountID: String?=null, partner: Partner? = null):
        AesEncryptedRequestPayload {
    val cipher = getCipher(algorithm, publicKey, base64Provider)
    var accountObject: JsonArray? = null

    if (this.isNotEmpty()) {
        accountObject = JsonArray()
        val transactionDetails = this
        val jsonParser = JsonParser()
        val transactionDetailsMap = JsonObject().apply {
            addProperty("type", "ACH")
            fdAccountID?.let {
                addProperty("fdAccountID", it)
            }
            userSysDetails?.let {
                add("userSysDetails", Gson().toJsonTree(it))
            }
            transactionDetails.keys.forEach { eachKeyString ->
                val eachKeyStringVal = transactionDetails[eachKeyString]
                if (!eachKeyStringVal.isNullOrBlank()) {
                    (transactionDetails as MutableMap<String, String>).replaceUserDeletedAltString(eachKeyString)
                    activeWidgetList?.forEach { (key, _) ->
                        var apiMetaMapData: ApiMetadata? = apiMetadata?.get("${key}.${eachKeyString}")
                        if (apiMetaMapData == null) {
                            apiMetaMapData = apiMetadata?.get(eachKeyString)
                        }
                        addSingleProperty(
                            eachKeyString, this, apiMetaMapData, transactionDetails
                        )
                    }
               }
            }

        }

        // Dotted keys from payloadPath become nesting here: payloadPath "transactionDetails" with
        // key "amount" gives "transactionDetails.amount" and then
        // {"transactionDetails":{"amount":...}}.
        val unflattenedMap = JsonUnflattener.unflatten(transactionDetailsMap.toString())
        val accountJsonElement = jsonParser.parse(unflattenedMap)
        accountObject.add(accountJsonElement)

    }
    val cpSaveAccountRequest= gson.toJson(CPSaveAccountRequest(account = accountObject,
            customer = fdCustomerId?.let { Customer(it) }, aggregator = aggregator, partner = partner))
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv

    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, cipher?.doFinal(iv.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, encryptedData)
}

/**
 * The payload carries only aggregator, wrapped with RSA and AES like the other builders.
 */
fun Map<String, String>.convertMapToCPGuestValidateAccountRequest(gson: Gson, algorithm: String, publicKey: String,
                                                                  base64Provider: Base64Provider,
                                                                  aesBuilder: AesBuilder, aggregator: Aggregator?=null):
        AesEncryptedRequestPayload {
    val cipher = getCipher(algorithm, publicKey, base64Provider)
    val cpSaveAccountRequest= gson.toJson(CPGuestCheckoutRequest(aggregator = aggregator))
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv

    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, cipher?.doFinal(iv.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, encryptedData)
}

/**
 * Adds one field to jsonObject as directed by its metadata; with no metadata nothing is added. The
 * JSON key is payloadPath plus "." plus the map key when payloadPath is non-empty, else the map
 * key.
 */
fun addSingleProperty(eachKeyString: String, jsonObject: JsonObject,
                      apiMetaMapData: ApiMetadata?, mutableMap: Map<String, String>) {
    apiMetaMapData ?: return

    val finalAddKey: String? = apiMetaMapData.payloadPath?.takeIf {
        it.isNotEmpty()
    }?.let {
        "$it.$eachKeyString"
    } ?: eachKeyString

    // isEncrypted does not change the choice: in both branches a set apiValue replaces the user's
    // value only when the map holds the key, and otherwise the map value is used. With apiValue
    // "X" and the key present the result is "X"; with the key absent it is null, stored as JSON
    // null.
    val finalValue: String? = if(apiMetaMapData.isEncrypted == true) {
        if(apiMetaMapData.apiValue != null) {
            // TODO: confirm if apiValue is required in this case??
            if(mutableMap[eachKeyString] != null) apiMetaMapData.apiValue?.toString() else null
        } else {
            mutableMap[eachKeyString]
        }
    } else {
        if(apiMetaMapData.apiValue != null) {
            if(mutableMap[eachKeyString] != null) apiMetaMapData.apiValue?.toString() else null
        }else {
            mutableMap[eachKeyString]
        }
    }

    jsonObject.addProperty(finalAddKey, finalValue)

    return
}

/**
 * Wraps an already-built save-account request the same way as the map builders; publicKey must be
 * set or the !! throws.
 */
fun CPSaveAccountRequest.getEncryptedRequestPayload(cpConfigurationInternal: CPConfigurationInternal,
                                              base64Provider: Base64Provider, gson: Gson,
                                              aesBuilder: AesBuilder):
        AesEncryptedRequestPayload {
    val cipher = getCipher(Crypto.RSA_TRANSFORMATION, cpConfigurationInternal.publicKey!!, base64Provider)
    val cpSaveAccountRequest = gson.toJson(this)
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv
    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, cipher?.doFinal(iv.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, encryptedData)
}

@Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        InvalidKeySpecException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class)
fun CPGuestCheckoutRequest.getEncryptedRequestPayload(cpConfigurationInternal: CPConfigurationInternal,
                                                    base64Provider: Base64Provider, gson: Gson,
                                                    aesBuilder: AesBuilder):
        AesEncryptedRequestPayload {
    val cipher = getCipher(Crypto.RSA_TRANSFORMATION, cpConfigurationInternal.publicKey!!, base64Provider)
    val cpSaveAccountRequest = gson.toJson(this)
    val encryptedData = aesBuilder.aesEncrypt(cpSaveAccountRequest)
    val password = aesBuilder.password
    val iv = aesBuilder.iv
    FDLogger.d("TEMP_DEBUG", "encryptedData = $encryptedData")
    return AesEncryptedRequestPayload(cipher?.doFinal(password.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, cipher?.doFinal(iv.toByteArray())?.let {
        base64Provider.encodeToString(
                it
        )
    }, encryptedData)
}

@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        InvalidKeySpecException::class, NoSuchPaddingException::class)
fun CPSaveAccountRequest.encryptAndEncodeFields(algorithm: String,
                                                publicKey: String, base64Provider: Base64Provider) {
    val algoSplit = algorithm.split("/")
    val algo = algoSplit.first()

    val plainCipher: Cipher = Cipher.getInstance(algorithm.uppercase().replace("NONE","ECB"))

    val publicKeyObj = KeyFactory.getInstance(algo, "SC").generatePublic(
            X509EncodedKeySpec(base64Provider.decode(publicKey)))

    plainCipher.init(Cipher.ENCRYPT_MODE, publicKeyObj)
}

/**
 * Splits the key at its first dot only and recurses on the rest, creating nested maps as needed. A
 * segment such as "items[0]" followed by more key stores child maps in a FakeSparseArray created
 * with 10. A key used as a leaf must not also be used as a parent, or the cast to a map fails.
 */
private fun insertIntoMap(map: MutableMap<String, Any?>, key: String, value: String?) {
    val keyParts = key.split("\\.".toRegex(), 2).toTypedArray()
    val firstKey = keyParts[0]

    if (keyParts.size > 1) {
        val remaining = keyParts[1]
        if(firstKey.contains("[")) {
            val keySplitArray = firstKey.split("\\[".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
            val keyName = keySplitArray[0]
            // The index is the first character after "[": "items[0].name" = "a" gives keyName
            // "items", index 0, and a child map at index 0 holding name = "a".
            val index = ("" + keySplitArray[1][0]).toInt()
            // Check if the key already exists, if not, create a new map entry
            if (!map.containsKey(keyName)) {
                map[keyName] = FakeSparseArray(10)
            }
            val sparseArray = map[keyName] as FakeSparseArray
            // A child map is created only when the slot is empty, so sibling keys like
            // "items[0].name" and "items[0].type" share one map.
            if(sparseArray.valueAt(index) == null){
                sparseArray.put(index, mutableMapOf<String,Any?>())
            }
            // Recursive call for nested structure
            insertIntoMap(sparseArray.valueAt(index) as MutableMap<String,Any?>, remaining, value)
        } else {
            // Check if the firstKey already exists, if not, create a new map entry
            if (!map.containsKey(firstKey)) {
                map[firstKey] = mutableMapOf<String,Any?>()
            }
            // Recursive call for nested structure
            insertIntoMap(map[firstKey] as MutableMap<String,Any?>, remaining, value)
        }
    } else {
        // Base case: no more nesting, insert the value at the current key
        map[key] = value
    }
}

/**
 * Converts dotted and indexed flat keys into nested maps and FakeSparseArray entries through
 * insertIntoMap, one key at a time in map iteration order.
 */
fun Map<String, String>.convertFlatMapToNestedMap():Map<String,Any?> {
    val nestedMap = mutableMapOf<String,Any?>()
    this.forEach { (key, value) ->
        insertIntoMap(nestedMap, key, value)
    }
    return nestedMap
}


/**
 * Wraps the value with the metadata's prefix and suffix, treating a null receiver as empty: prefix
 * "<", value "10" and suffix ">" give "<10>". Without metadata the value is returned unchanged and
 * may stay null.
 */
fun String?.applyApiMetadata(apiMetadata: ApiMetadata?): String? {
    val field = apiMetadata?.let {
        "${it.prefix.orEmpty()}${(this ?: "").orEmpty()}${it.suffix.orEmpty()}"
    }
    FDLogger.d("TEMP_DEBUG", "field after metadata applied: $field")
    return field ?: this
}

/**
 * Signs this request: SHA-256 of its Gson JSON is Base64-encoded and joined as
 * "apiKey:dateString:hash". That string is HMAC-SHA256'd with apiSecret, Base64-encoded and
 * returned as "HMAC <signature>". An empty string is returned when the HMAC yields null.
 */
fun TokenRequest.createSignature(dateString: String, gson: Gson, apiKey: String, apiSecret: String, base64Provider: Base64Provider): String {
    val jsonString = gson.toJson(this)

    val sha256Result= jsonString.SHA256()

    val stringToHmac = apiKey + ":" + dateString + ":" + sha256Result?.let {
        base64Provider.encodeToString(
                it
        )
    }

    val signature = stringToHmac.HmacSHA256(apiSecret)
    signature?.let {
        base64Provider.encodeToString(
                it
        )
    }?.let {
        return "HMAC $it"
    }
    return ""
}

/**
 * Status codes 0, 70 and 90 count as success; null or any other code counts as error.
 */
fun isSuccess(aResponse: CPSDKResponse?) =
        when(aResponse?.transactionStatusCode?.toInt()) {
            0, 70, 90 -> true
            else -> false
        }

/**
 * Maps isSuccess onto the dialog status used by DialogUtils.
 */
fun getStatus(aResponse: CPSDKResponse?) =
        if(isSuccess(aResponse)) Status.SUCCESS else Status.ERROR

fun isSuccess(transactionStatusCode: Int?) =
        when(transactionStatusCode?.toInt()) {
            0, 70, 90 -> true
            else -> false
        }

fun getStatus(transactionStatusCode : Int?) =
        if(isSuccess(transactionStatusCode)) Status.SUCCESS else Status.ERROR

/**
 * Shows a dialog with an explicit status and titles looked up in the first localized resource as
 * "<widget>.success.label", "<widget>.error.label" and "<widget>.doneButton.label". On error the
 * body is "<widget>.error.verbiage" when non-empty, otherwise the generic unknown-status string.
 * The positive button finishes the activity with the response JSON under "ERROR" or "RESULT". Any
 * exception, such as missing localized resources, is logged and no dialog appears.
 */
fun showSDKStatusAlert(aContext: SDKActivity, lStatus: Status,
                       aResponse: CPSDKResponse?, widgetName: String?) {
    try {
        val successTitle = configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".success.label"]

        val errorTitle = configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".error.label"]
        val errorVerbiage = configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".error.verbiage"]
        val doneLabel = configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".doneButton.label"]
        val status = aContext.getString(R.string.str_common_unknown_status)
        // A response lacking merchantTransactionId takes it from dataMap, so the host always gets
        // the id held in dataMap.
        if(dataMap["merchantTransactionId"].isNotNullAndNotEmpty() && aResponse?.merchantTransactionId.isNullOrEmpty() && aResponse != null) {
            aResponse.merchantTransactionId = dataMap["merchantTransactionId"]
        }
        val responseToSend = if (lStatus == Status.ERROR) {
            (if (errorVerbiage.isNotNullAndNotEmpty()) errorVerbiage else null) ?: status
        } else {
            status
        }
        // Only errors are logged to CPServiceLogger, and the log is flushed right away.
        if(lStatus == Status.ERROR) {
            CPServiceLogger.i(Gson().toJson(aResponse).toString(), responseToSend, widgetName)
            CPServiceLogger.sendLog()
        }
        val onClickListenerO = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val bundle = Bundle()
                bundle.putString(if(lStatus == Status.ERROR) "ERROR" else "RESULT", Gson().toJson(aResponse))
                aContext.finishWithBundle(bundle)
            }
        }
        DialogUtils.showFullScreenDialog(aContext, if (lStatus == Status.SUCCESS) successTitle else errorTitle,
            responseToSend, "", doneLabel, lStatus, onClickListenerO)

    } catch (exception: Exception) {
        FDLogger.e("TEMP_DEBUG", exception.message)
    }
}

/**
 * Finishes the activity at once with USER_CANCELLED error JSON placed under the "RESULT" key,
 * carrying the merchantTransactionId from dataMap when the response lacks one.
 */
fun userCancelAction(aContext: SDKActivity) {
    val response = getCPSDKResponse(CPSDKErrorCode.USER_CANCELLED.getErrorJson(null))
    if(dataMap["merchantTransactionId"].isNotNullAndNotEmpty() && response?.merchantTransactionId.isNullOrEmpty() && response != null) {
        response.merchantTransactionId = dataMap["merchantTransactionId"]
    }
    val bundle = Bundle()
    bundle.putString("RESULT", Gson().toJson(response))
    aContext.finishWithBundle(bundle)
}

/**
 * Main result handler. The status comes from transactionStatusCode, and the body reads
 * "<transactionStatus> : <responseVerbiage>", for example "ERROR : Invalid account". Some cases
 * finish the activity with no dialog: the allowEdit and skipSuccess checks below, a retryPayment
 * reply, or a DELETE action on a widget whose isPayment is true. The finally block clears
 * UseCases.currentUseCase on every path, early returns included.
 */
fun showSDKStatusAlert(aContext: SDKActivity, aResponse: CPSDKResponse?, widgetName: String?) {
    try {
        val lStatus = getStatus(aResponse)
        val responseToSend = (aResponse?.transactionStatus
                ?: aContext.getString(R.string.str_common_unknown_status)).plus(if (aResponse?.responseVerbiage != null) " : ${aResponse.responseVerbiage}" else "")
        // A missing code falls back to UNKNOWN's code for the title choice below.
        val transactionStatusCode = aResponse?.transactionStatusCode ?: CPSDKErrorCode.UNKNOWN.errorCode
        if(dataMap["merchantTransactionId"].isNotNullAndNotEmpty() && aResponse?.merchantTransactionId.isNullOrEmpty() && aResponse != null) {
            aResponse.merchantTransactionId = dataMap["merchantTransactionId"]
        }

        val onClickListenerO = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val bundle = Bundle()
                bundle.putString(
                    if (lStatus == Status.ERROR) "ERROR" else "RESULT",
                    Gson().toJson(aResponse)
                )
                aContext.finishWithBundle(bundle)
            }
        }

        // A 422 error on a widget whose extraConfig has allowEdit false finishes straight away
        // with "ERROR". A missing or non-Boolean allowEdit yields null, not false, so only an
        // explicit false takes this path.
        if(lStatus == Status.ERROR && (configurationManager.mainScreenConfiguration?.widgets?.get(widgetName)?.extraConfig?.get("allowEdit") as? Boolean) == false && aResponse?.transactionStatusCode == 422){
            val bundle = Bundle()
            bundle.putString("ERROR", Gson().toJson(aResponse))
            aContext.finishWithBundle(bundle)
            return
        }

        // skipSuccess true returns a success directly as "RESULT" with no dialog; any error that
        // gets past the check above is logged here instead.
        if(lStatus == Status.SUCCESS && (configurationManager.mainScreenConfiguration?.widgets?.get(widgetName)?.extraConfig?.get("skipSuccess") as? Boolean) == true ){
            val bundle = Bundle().apply {
                putString(if(lStatus == Status.ERROR) "ERROR" else "RESULT", Gson().toJson(aResponse))
            }
            aContext.finishWithBundle(bundle)
            return
        } else if(lStatus != Status.SUCCESS){
            CPServiceLogger.i(Gson().toJson(aResponse).toString(), responseToSend, widgetName)
            CPServiceLogger.sendLog()
        }

        if(aResponse?.retryPayment != true && (!(AllDataWidgetAction.action == "DELETE" && (configurationManager.mainScreenConfiguration?.widgets?.get(widgetName)?.extraConfig?.get("isPayment") as? Boolean) == true))) {
            val successTitle = configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".success.label"]
            // Network and no-network codes use NETWORK_ERROR's message as the title instead of the
            // widget's error label.
            val errorTitle = if(transactionStatusCode == CPSDKErrorCode.NETWORK_ERROR.errorCode || transactionStatusCode == CPSDKErrorCode.NO_NETWORK_ERROR.errorCode)
                CPSDKErrorCode.NETWORK_ERROR.errorMessage else
                configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".error.label"]
            val buttonTitle = configurationManager.mainScreenConfiguration?.localizedResources!![0].strings[
                widgetName + ".doneButton.label"]

            // The full response JSON is passed as the dialog's detail text beside the short status
            // line.
            DialogUtils.showFullScreenDialog(aContext, if (lStatus == Status.SUCCESS) successTitle else errorTitle,
                responseToSend,
                Gson().toJson(aResponse),
                buttonTitle,
                lStatus, onClickListenerO)
        } else {
            val bundle = Bundle()
            bundle.putString(
                if (lStatus == Status.ERROR) "ERROR" else "RESULT",
                Gson().toJson(aResponse)
            )
            aContext.finishWithBundle(bundle)
        }
    } catch (exception: Exception) {
        FDLogger.e("TEMP_DEBUG", exception.message)
    } finally {
        UseCases.currentUseCase = null
    }
}

/**
 * Shows a dialog on any AppCompatActivity with an OK button and no click listener, so dismissing
 * it does not finish the activity or return a result. The detail text is the response's toString,
 * not its JSON.
 */
fun showSimpleSDKStatusAlert(aContext: AppCompatActivity,
                             aResponse: CPSDKResponse, aTitle: String ="") {
    try {
        val lStatus = getStatus(aResponse)
        val responseToSend = (aResponse.transactionStatus
                ?: aContext.getString(R.string.str_common_unknown_status)).plus(" : ${aResponse.responseVerbiage}")

        DialogUtils.showFullScreenDialog(aContext, aTitle,
                responseToSend,
                aResponse.toString(),
                aContext.getString(android.R.string.ok), lStatus)

    } catch (exception: Exception) {
        FDLogger.e("TEMP_DEBUG", exception.message)
    }
}

/**
 * Destroys the container's WebView when getWebView finds one; exceptions thrown while destroying
 * are ignored.
 */
fun destroyWebView(aWidget: ViewGroup) {
    try {
        getWebView(aWidget)?.destroy()
    } catch (exception: Exception) {
    }
}

fun getWebView(aWidget: ViewGroup): WebView? {
    // Only the first child is checked: a container whose WebView sits at any other position yields
    // null.
    val widgetView = if (aWidget.childCount > 0 && aWidget.getChildAt(0) is WebView) aWidget else null
    return widgetView?.getChildAt(0) as? WebView
}

/** Metadata with no prefix, suffix or encryption, for keys the configuration gives none. */
val DEFAULT_API_META_DATA = ApiMetadata()

/**
 * Maps every key of this map to the shared default metadata, replacing any entry already stored
 * under the same plain key, so addSingleProperty no longer skips those keys.
 */
fun Map<String, String>.addDefaultApiMetaMap(apiMetadata: MutableMap<String, ApiMetadata>) {
    this.keys.forEach { keyVal ->
        apiMetadata[keyVal] = DEFAULT_API_META_DATA
    }
}

/**
 * Picks the widget class for the configured adapter, case-insensitively: "ALL_DATA" gives
 * CPAllDataWidget, while "PWMB", any other value or no adapter gives CPPWMBWidget.
 */
fun getOBLWidget(): String =
        configurationManager.mainScreenConfiguration?.aggregator?.adapter?.run {
            when (this.uppercase()) {
                "PWMB" -> "CPPWMBWidget"

                "ALL_DATA" -> "CPAllDataWidget"
                else -> null
            }
        } ?: run {
            "CPPWMBWidget"
        }

/**
 * Recomputed from the configuration on every read; the JvmName sets the getter name Java callers
 * use.
 */
@get:JvmName("oblWidgetValue")
val OBLWidget: String get() = getOBLWidget()

@get:JvmName("adapterValue")
val adapter: String get() = getAdapter()

/**
 * Returns the adapter, case-insensitively normalized to "ALL_DATA" or "PWMB"; unknown or missing
 * values give "PWMB".
 */
fun getAdapter(): String =
        configurationManager.mainScreenConfiguration?.aggregator?.adapter?.run {
            when (this.uppercase()) {
                "ALL_DATA" -> "ALL_DATA"
                "PWMB" -> "PWMB"
                else -> null
            }
        } ?: run {
            "PWMB"
        }

fun getQueryData(url: String): Map<String, String> {
    val uri = Uri.parse(url)
    val paramNames = uri.queryParameterNames
    val paramMap: MutableMap<String, String> = HashMap()
    for (paramName in paramNames) {
        paramMap[paramName] = uri.getQueryParameter(paramName)
    }
    return paramMap
}
