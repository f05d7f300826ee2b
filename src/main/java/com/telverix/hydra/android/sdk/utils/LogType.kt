package com.telverix.hydra.android.sdk.utils

/**
 * Log levels; intValue() is the number the config keeps. OFF logs nothing, and 0..4 run from ERROR
 * to VERBOSE as ConsoleLoggerAdapter and RemoteLoggerAdapter read them.
 */
enum class LogType(private val value: Int) {
    OFF(-1),
    ERROR(0),
    WARN(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4);

    fun intValue(): Int = value
}
