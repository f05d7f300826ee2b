/*
 * Singleton that keeps logger settings in shared top-level fields and turns level calls into
 * timestamped EventModel records passed to writeLog. initLogger also stores the context, which
 * initFields never touches. d, e, i and w all route through the private log. log runs the log text
 * through b64EncodeToString before wrapping it. Stored logs are read with readLog, removed with
 * deleteLogFile, or handed to CPApiClient for sending.
 */
package com.pridalia.cpservicelog

import android.content.Context
import com.pridalia.cpservicelog.model.EventModel
import com.pridalia.cpservicelog.network.CPApiClient
import java.sql.Timestamp

object CPServiceLogger {

    /**
     * Stays empty until initLogger or initFields sets it; initLogger keeps the current value when
     * passed null.
     */
    var fdCustomerId: String = ""

    /**
     * A null argument keeps that setting's current value. buildVersion is the exception: it is
     * always overwritten and defaults to an empty string.
     */
    fun initLogger(
        context: Context,
        buildVersion: String = "",
        publicKey: String? = null,
        tokenId: String? = null,
        apiKey: String? = null,
        environment: String? = null,
        fdCustomerId: String? = null,
        fileName: String? = null,
        version: String? = null
    ) {
        fileContext = context
        FILE_NAME = fileName ?: FILE_NAME
        BUILD_VERSION = buildVersion
        PUBLIC_KEY = publicKey ?: PUBLIC_KEY
        TOKEN_ID = tokenId ?: TOKEN_ID
        API_KEY = apiKey ?: API_KEY
        ENVIRONMENT = environment ?: ENVIRONMENT
        this.fdCustomerId = fdCustomerId ?: this.fdCustomerId
        VERSION = version ?: VERSION
    }

    /**
     * fileName falls back to the current value. Every other setting is overwritten. VERSION
     * becomes null when version is omitted.
     */
    fun initFields(
        buildVersion: String = "",
        publicKey: String,
        tokenId: String,
        apiKey: String,
        environment: String,
        fdCustomerId: String,
        fileName: String? = null,
        version: String? = null
    ) {
        FILE_NAME = fileName ?: FILE_NAME
        BUILD_VERSION = buildVersion
        PUBLIC_KEY = publicKey
        TOKEN_ID = tokenId
        API_KEY = apiKey
        ENVIRONMENT = environment
        this.fdCustomerId = fdCustomerId
        VERSION = version
    }

    private fun log(
        log: String? = "",
        message: String? = "",
        name: String? = "",
        type: String = "LOG",
        request: String? = ""
    ) {
        // java.sql.Timestamp.toString renders the moment in the default time zone.
        val timestamp = Timestamp(System.currentTimeMillis()).toString()
        // A null log is encoded as an empty string.
        val encodedLog = b64EncodeToString((log ?: "").toByteArray())
        val eventLog = EventModel(
            timestamp,
            name,
            type,
            message,
            encodedLog,
            request
        )

        // The customer id is read at call time, so events logged before initialization carry the
        // empty default.
        writeLog(eventLog, fdCustomerId)
    }

    fun d(
        log: String? = "",
        message: String? = "",
        name: String? = "",
        request: String? = "",
    ) = log(log, message, name, "DEBUG", request)

    /**
     * Only e requires a non-null log. w accepts null but has no default for it.
     */
    fun e(log: String, message: String? = "", name: String? = "", request: String? = "") =
        log(log, message, name, "ERROR", request)

    fun i(
        log: String? = "",
        message: String? = "",
        name: String? = "",
        request: String? = ""
    ) = log(log, message, name, "INFO", request)

    fun w(
        log: String?,
        message: String? = "",
        name: String? = "",
        request: String? = ""
    ) = log(log, message, name, "WARNING", request)

    fun deleteLog() = deleteLogFile()

    fun getLog() = readLog()

    /**
     * A new CPApiClient is created on every call.
     */
    fun sendLog() {
     CPApiClient().sendLog()
    }
}
