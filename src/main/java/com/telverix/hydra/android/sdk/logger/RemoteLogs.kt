/*
 * Holds one log entry as three strings: its type, message and timestamp.
 */
package com.telverix.hydra.android.sdk.logger

data class RemoteLogs(
    val logType: String,
    val message: String,
    val timestamp: String
)
