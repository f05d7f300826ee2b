/*
 * Receives a raw response string on success, or a nullable error code and message.
 */
package com.telverix.hydra.android.sdk.interfaces

import org.json.JSONException

interface ResponseCallback {
    @Throws(JSONException::class)
    fun notifySuccess(response : String)
    fun notifyError(errorCode : Int?, errorMessage: String?)
}
