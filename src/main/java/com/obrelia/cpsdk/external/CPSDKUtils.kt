/*
 * Turns an activity result into a CPSDKResult, flattens any object into a string map through Gson,
 * and reads feature flags from a CPConfiguration. parseOnActivityResult first lets
 * parseOnActivityResultInternal decode the intent and returns null when that does. It then
 * deserializes the result with the Koin-registered Gson when one exists, and maps the error code
 * onto CPSDKErrorCode by enum name.
 */
@file:JvmName("CPSDKUtils")

package com.obrelia.cpsdk.external

import android.content.Intent

import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.sdk.di.KoinContext
import com.obrelia.sdk.parseOnActivityResultInternal
import com.obrelia.sdk.singleton.buildGson
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

import java.util.LinkedHashMap

fun parseOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): CPSDKResult? {
    return parseOnActivityResultInternal(requestCode, resultCode, data)?.let {
        val gson: Gson = KoinContext.koinApplication?.koin?.get<Gson>() ?: buildGson()

        var result: CPSDKResponse? = null
        // Set true only while parsing is pending, so it stays true exactly when a result was
        // present but failed to parse.
        var unknownError = false
        it.result?.let { serializedResultObj ->
            unknownError = true
            try {
                result = gson.fromJson<CPSDKResponse>(serializedResultObj)
                unknownError = false
            } catch (e: Exception) {} // Ignore
        }

        var error: CPSDKError? = null

        // Codes match by name; a code with no same-named CPSDKErrorCode becomes UNKNOWN.
        it.error?.let { sdkError ->
            val cpsdkErrorCode = CPSDKErrorCode.values().firstOrNull { code ->
                sdkError.code.name == code.name
            } ?: CPSDKErrorCode.UNKNOWN

            error = CPSDKError(cpsdkErrorCode, sdkError.message)
        }

        // A parse failure is reported as UNKNOWN carrying the raw result's text, unless the
        // internal result already carried its own error.
        if (unknownError && it.result != null && error == null) {
            error = CPSDKError(
                    CPSDKErrorCode.UNKNOWN,
                    it.result.toString()
            )
        }

        CPSDKResult(
                result,
                error
        )
    }
}

/**
 * Map data from based on Gson serialised object
 */
fun Any?.convertToDataMap(): Map<String, String> {
    // A null receiver, or a null from parsing, yields an empty LinkedHashMap.
    this?.let {
        val gson = buildGson()
        val serializedFields = gson.toJson(this)

        val additionalFieldsMap: Map<String, String>? = gson.fromJson<Map<String, String>>(serializedFields)

        return additionalFieldsMap ?: LinkedHashMap()
    }
    return LinkedHashMap()
}

fun CPConfiguration.isFeatureEnabled(featureKey: String, featureEnabledByDefault: Boolean? = false): Boolean {
    return configurableFeatures?.let { featuresConfiguration ->
        val isEnabledInAPI = featuresConfiguration.containsKey(featureKey) && featuresConfiguration[featureKey] == true
        isEnabledInAPI
    } ?: featureEnabledByDefault ?: false
}
