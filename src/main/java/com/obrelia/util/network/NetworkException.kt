/*
 * Exception holding an error code and details, choosing which message a user sees and replacing
 * the stack trace with a single synthetic frame.
 */
package com.obrelia.util.network

import android.content.Context

import com.obrelia.util.library.R

class NetworkException(private val showDetailsToUser: Boolean, val code: String, val details: String) : Exception("$code: $details") {

    fun getErrorMessage(showDeveloperError: Boolean, context: Context): String {
        return if (showDetailsToUser) {
            details
        } else if (showDeveloperError) {
            "user unfriendly error message for debug build: " + details
        } else {
            "$code: ${context.getString(R.string.error_network)}"
        }
    }

    override fun getStackTrace(): Array<StackTraceElement> {
        // The frame's class is the code; its method is empty when details are shown, otherwise the
        // code plus the dot-stripped details.
        return arrayOf(StackTraceElement(code, if (showDetailsToUser) "" else code + "." + details.replace(".", ""), null, 0))
    }
}
