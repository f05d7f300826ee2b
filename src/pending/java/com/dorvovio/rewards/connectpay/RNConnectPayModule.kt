/*
 * Bridges React Native JavaScript to CPSDK. setupSdk reads the options map, builds the SDK and its
 * configuration, then picks an SDK flow by matching configId against the dev and prod enum ids.
 * The whole options map is converted to a HashMap, serialized by Gson and deserialized into the
 * request type the chosen flow expects. On success the returned workflow is started on the current
 * activity, and on error the JavaScript callback receives a map with a code and a message.
 */
package com.dorvovio.rewards.connectpay

import androidx.appcompat.app.AppCompatActivity

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.obrelia.cpsdk.external.ACHConfiguration
import com.obrelia.cpsdk.external.AccountValidationRequest
import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CPSDK
import com.obrelia.cpsdk.external.CPSDKError
import com.obrelia.cpsdk.external.CloseAccountRequest
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.EnrollmentRequest
import com.obrelia.cpsdk.external.Environment
import com.obrelia.cpsdk.external.Workflow
import com.google.gson.Gson

class RNConnectPayModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val NAME = "ConnectPayModule"
    }

    @ReactMethod
    fun setupSdk(options: ReadableMap, callback: Callback) {
        // The cast throws if there is no current activity or it is not an AppCompatActivity. The
        // same activity is later handed to workflow.start.
        val activity = currentActivity as AppCompatActivity
        val application = activity.application
        val gson = Gson()

        // Any value other than "production" selects CAT, so "staging" gives Environment.CAT. A
        // missing environment key throws on !!.
        val environment = if (options.getString("environment")!! == "production") {
            Environment.PROD
        } else {
            Environment.CAT
        }
        // Each of these five keys is required, and a missing or null value throws
        // NullPointerException from !!.
        val apiKey = options.getString("apiKey")!!
        val fdCustomerId = options.getString("fdCustomerId")!!
        val encryptionKey = options.getString("encryptionKey")!!
        val accessToken = options.getString("accessToken")!!
        val configId = options.getString("configId")!!
        // fdAccountId is optional and falls back to an empty string.
        val accountId = options.getString("fdAccountId") ?: ""

        val achConfiguration = ACHConfiguration(
            apiKey,
            "",
            "",
            accessToken
        )

        val cpsdk = CPSDK(
            apiKey,
            environment,
            application,
            true,
            achConfiguration
        )

        val configuration = CPConfiguration(
            configId,
            fdCustomerId,
            accessToken,
            encryptionKey,
            apiKey,
            "",
            "/cpsdksampleapp",
            accountId,
            null
        )

        // onSuccess starts the workflow without invoking callback, so the JavaScript side hears
        // back here only on error.
        val configurationCallback = object : ConfigurationCallback<Workflow> {
            override fun onSuccess(workflow: Workflow) {
                workflow.start(activity)
            }

            override fun onError(error: CPSDKError) {
                callback(convertCPSDKErrorToWritableMap(error))
            }
        }

        // Converting the options to JSON lets Gson fill same-named fields of whichever request
        // class is chosen below. Numbers arrive as doubles.
        val optionsJson = gson.toJson(convertReadableMapToHashMap(options))

        // Start the SDK flow that matches the given config id
        if (configId == ConfigIdsDev.EnrollmentBothOption.toString() || configId == ConfigIdsProd.EnrollmentBothOption.toString()) {
            // Both enums are checked regardless of the environment option, so a production id
            // still matches when a non-production environment was requested.
            cpsdk.bothEnrollment(configuration, gson.fromJson(optionsJson, EnrollmentRequest::class.java), configurationCallback)
        }

        // The checks are independent ifs. A configId matching none of them, such as ManualOnly,
        // AccountValidations or ManualDeposit, starts no flow and never invokes callback.
        if (configId == ConfigIdsDev.BankOnly.toString() || configId == ConfigIdsProd.BankOnly.toString()) {
            cpsdk.pwmbEnrollment(configuration, gson.fromJson(optionsJson, EnrollmentRequest::class.java), configurationCallback)
        }

        if (configId == ConfigIdsDev.ManualDepositWithAccountField.toString() || configId == ConfigIdsProd.ManualDepositWithAccountField.toString()) {
            cpsdk.manualDeposit(configuration, gson.fromJson(optionsJson, AccountValidationRequest::class.java), configurationCallback)
        }

        if (configId == ConfigIdsDev.CloseAccount.toString() || configId == ConfigIdsProd.CloseAccount.toString()) {
            cpsdk.closeAccount(configuration, gson.fromJson(optionsJson, CloseAccountRequest::class.java), configurationCallback)
        }

        if (configId == ConfigIdsDev.UpdateEnrollment.toString() || configId == ConfigIdsProd.UpdateEnrollment.toString()) {
            cpsdk.updateEnrollment(configuration, gson.fromJson(optionsJson, EnrollmentRequest::class.java), configurationCallback)
        }
    }

    /**
     * Recursively copies a ReadableMap into plain values that Gson can serialize. Null and unknown
     * types become empty strings, and every number becomes a Double, so 5 becomes 5.0. Nested maps
     * recurse, and arrays go through toArrayList.
     */
    private fun convertReadableMapToHashMap(readableMap: ReadableMap): HashMap<String, Any> {
        val iterator = readableMap.keySetIterator()
        val hashMap = HashMap<String, Any>()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (readableMap.getType(key)) {
                ReadableType.Null -> hashMap.put(key, "")
                ReadableType.Boolean -> hashMap.put(key, readableMap.getBoolean(key))
                ReadableType.Number -> hashMap.put(key, readableMap.getDouble(key))
                ReadableType.String -> hashMap.put(key, readableMap.getString(key) ?: "")
                ReadableType.Map -> hashMap.put(key, convertReadableMapToHashMap(readableMap.getMap(key)!!))
                ReadableType.Array -> hashMap.put(key, readableMap.getArray(key)!!.toArrayList())
                else -> hashMap.put(key, "")
            }
        }
        return hashMap
    }

    fun convertCPSDKErrorToWritableMap(error: CPSDKError): WritableMap {
        val map = Arguments.createMap()
        // JavaScript receives the hashCode of error.code as an integer, not the code value itself.
        map.putInt("code", error.code.hashCode())
        map.putString("message", error.message)
        return map
    }

    /**
     * React Native exposes this module to JavaScript under this name.
     */
    override fun getName(): String {
        return NAME
    }
}
