/*
 * Wraps the Logger library so that app code logs through tagged helpers after one initLogger call.
 * That call installs a pretty-print adapter and stores a debug flag and a Reporter. Every helper
 * returns silently until initialization has happened. Output reaches the log only while the debug
 * flag is set. The error helpers also pass a throwable to the reporter regardless of that flag, so
 * reports go out even in non-debug builds.
 */
package com.obrelia.util.utils

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

/**
* This classes purpose is to simplify the process of leaving semi-important and important debug messages in the app
*/
object FDLogger {
    const val ACTIVITY_TAG = "ACTIVITY"
    const val FRAGMENT_TAG = "FRAGMENT"
    const val NETWORK_TAG = "NETWORK"
    const val NAVIGATION_TAG = "NAVIGATION"
    const val LOCATION_TAG = "LOCATION"
    const val CRYPTO_TAG = "CRYPTO_TAG"
    const val CERTIFICATE_TAG = "CERTIFICATE"
    const val ENCRYPTION = "ENCRYPTION"
    const val SHARED_PREFERENCES_TAG = "SHAREDPREF"
    const val TEMP_DEBUG_TAG = "TEMP_DEBUG"
    /**
     * Set once by initLogger. The adapter and the e helpers read it to decide whether anything is
     * printed.
     */
    private var DEBUG = false
    /**
     * Every logging helper checks this and does nothing until initLogger has run.
     */
    private var initialized = false
    private var reporter: Reporter? = null

    interface Reporter {
        fun report(throwable: Throwable)
    }

    /**
     * Only the first call takes effect, and later calls are ignored even with different arguments.
     * The synchronized block keeps two concurrent first calls from adding two adapters.
     */
    fun initLogger(tag: String, debug: Boolean, r: Reporter) {
        synchronized(this) {
            if (initialized) return
            initialized = true
            reporter = r
            DEBUG = debug
            // methodCount(0) suppresses the call-stack section and showThreadInfo(false) drops the
            // thread header, so each entry shows only the tag and message.
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag(tag).methodCount(0).showThreadInfo(false).methodOffset(2).build()
            // Output is only emitted while DEBUG is set
            Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
                override fun isLoggable(priority: Int, tag: String?): Boolean = DEBUG
            })
        }
    }

    fun v(tag: String, message: String?, vararg args: Any) {
        if (!initialized) return

        // A null message is logged as the text "null", and args are passed to Logger as format
        // arguments for the message.
        Logger.t(tag).v(message ?: "null", *args)
    }

    fun d(tag: String, message: String?, vararg args: Any) {
        if (!initialized) return

        Logger.t(tag).d(message ?: "null", *args)
    }

    fun w(tag: String, message: String?, vararg args: Any) {
        if (!initialized) return

        Logger.t(tag).w(message ?: "null", *args)
    }

    fun collection(tag: String, collection: Collection<*>?) {
        if (!initialized) return

        // stringOfCollection joins the elements with spaces and prints "empty" for an empty
        // collection.
        Logger.t(tag).d(collection.stringOfCollection())
    }

    fun map(tag: String, map: Map<*, *>?) {
        if (!initialized) return

        Logger.t(tag).d(map.stringOfMap())
    }

    fun json(tag: String, jsonArg: String?) {
        if (!initialized) return

        // Logs the raw string first, then Logger's JSON pretty-print of the same text.
        val json = jsonArg ?: "null"
        Logger.t(tag).d(json)
        Logger.t(tag).json(json)
    }

    fun json(jsonArg: String?) {
        if (!initialized) return

        val json = jsonArg ?: "null"
        Logger.d(json)
        Logger.json(json)
    }

    fun e(throwable: Throwable) {
        if (!initialized) return

        // The reporter receives the throwable whether or not debug output is enabled.
        reporter?.report(throwable)

        if (DEBUG) {
            Logger.e(throwable.message ?: "null")
        }
    }

    fun e(throwable: Throwable, message: String?) {
        if (!initialized) return

        reporter?.report(throwable)

        if (DEBUG) {
            Logger.e(throwable, message ?: "null")
        }
    }

    fun e(tag: String, message: String?) {
        if (!initialized) return

        // A null message is not reported, but in debug it is still logged as "null", at warning
        // level.
        if (message != null) {
            reporter?.report(CrashlyticsThrowable(message))
        }

        if (DEBUG) {
            Logger.t(tag).w(message ?: "null")
        }
    }

    /**
     * Replaces the stack trace with a single element whose class and method names are both the
     * message, so each report carries its text instead of a real stack.
     */
    class CrashlyticsThrowable(message: String) : Throwable(message) {
        override fun getStackTrace(): Array<StackTraceElement> {
            return arrayOf(StackTraceElement(message, message, null, 0))
        }
    }
}
