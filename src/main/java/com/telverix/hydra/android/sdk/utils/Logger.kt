/*
 * Sends each log call to every adapter in a shared list, which the two init methods fill: a remote
 * adapter and a console adapter, each added only when its configured level allows it. The v, d, i,
 * w and e overloads only pick a LogType and build the text. All of them then go through log, which
 * prefixes the CUID stored through SharedPrefsHelper before handing the message on. Until an init
 * adds an adapter, messages reach nothing. reset empties the list and drops both adapters, so a
 * later init builds them again.
 */
package com.telverix.hydra.android.sdk.utils

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.logger.ConsoleLoggerAdapter
import com.telverix.hydra.android.sdk.logger.HydraLogger
import com.telverix.hydra.android.sdk.logger.RemoteLoggerAdapter
import com.telverix.hydra.android.sdk.managers.AuthManager
import com.telverix.hydra.android.sdk.network.NetworkManager

internal object Logger {
    /**
     * log walks this list in insertion order and hands every message to every entry.
     */
    val adapters = ArrayList<HydraLogger>()
    /**
     * Levels are held as LogType.intValue() numbers and start at OFF, so nothing is set up until
     * an init reads real levels.
     */
    private var remoteLevelLog = LogType.OFF.intValue()
    private var consoleLevelLog = LogType.OFF.intValue()
    /**
     * Kept apart from adapters so onAppOpen can reach the remote adapter directly. It is null
     * until the context-based init creates it.
     */
    var remoteLoggerAdapter: RemoteLoggerAdapter? = null
    private var consoleLoggerAdapter: ConsoleLoggerAdapter? = null
    private var isRemoteLoggerEnabled: Boolean = false
    private var isConsoleLoggerEnabled: Boolean = false

    fun getConsoleLoggerAdapter(): ConsoleLoggerAdapter? {
        return consoleLoggerAdapter
    }

    fun setConsoleLoggerAdapter(consoleLoggerAdapter: ConsoleLoggerAdapter?) {
        this.consoleLoggerAdapter = consoleLoggerAdapter
    }

    fun isRemoteLoggerEnabled(): Boolean {
        return isRemoteLoggerEnabled
    }

    fun setRemoteLoggerEnabled(isRemoteLoggerEnabled: Boolean) {
        this.isRemoteLoggerEnabled = isRemoteLoggerEnabled
    }

    fun isConsoleLoggerEnabled(): Boolean {
        return isConsoleLoggerEnabled
    }

    fun setConsoleLoggerEnabled(isConsoleLoggerEnabled: Boolean) {
        this.isConsoleLoggerEnabled = isConsoleLoggerEnabled
    }

    /**
     * Reads both levels from HydraAPI, then builds the adapters. The remote adapter needs a level
     * that is neither OFF nor VERBOSE, and the console adapter any level but OFF. The null check
     * stops a repeated call from adding a second console adapter.
     */
    fun init(context: Context, authManager: AuthManager, networkManager: NetworkManager): Logger {
        remoteLevelLog = HydraAPI.remoteDebugLevel
        consoleLevelLog = HydraAPI.debugLevel
        // For example, a remote level equal to VERBOSE leaves remote logging off, while a DEBUG
        // level creates the adapter and enables it.
        if(remoteLevelLog != LogType.OFF.intValue() && remoteLevelLog != LogType.VERBOSE.intValue()) {
            remoteLoggerAdapter = RemoteLoggerAdapter(context, authManager, networkManager)
            adapters.add(remoteLoggerAdapter!!)
            isRemoteLoggerEnabled = true
        }
        if (consoleLevelLog != LogType.OFF.intValue()) {
            if (consoleLoggerAdapter == null) {
                consoleLoggerAdapter = ConsoleLoggerAdapter()
                adapters.add(consoleLoggerAdapter!!)
                isConsoleLoggerEnabled = true
            }
        }
        return this
    }

    /**
     * Console-only setup: an OFF level changes nothing. Any other level is stored and enables
     * console logging, even when a console adapter already exists.
     */
    fun init(logLevel: Int): Logger {
        if(logLevel != LogType.OFF.intValue()) {
            consoleLevelLog = logLevel
            if (consoleLoggerAdapter == null) {
                consoleLoggerAdapter = ConsoleLoggerAdapter()
                adapters.add(consoleLoggerAdapter!!)
            }
            isConsoleLoggerEnabled = true
        }
        return this
    }

    /**
     * A null message becomes the text null through toString.
     */
    fun v(message: String?) {
        log(message.toString(), LogType.VERBOSE, null)
    }

    /**
     * The suffix overloads join the two parts with one space, so d("Auth", null) logs "Auth null".
     */
    fun v(suffix: String, message: String?) {
        log("$suffix $message", LogType.VERBOSE, null)
    }

    fun v(suffix: String, message: String?, t: Throwable?) {
        log("$suffix $message", LogType.VERBOSE, t)
    }

    fun v(message: String?, t: Throwable?) {
        log(message.toString(), LogType.VERBOSE, t)
    }

    fun d(message: String?) {
        log(message.toString(), LogType.DEBUG, null)
    }

    fun d(suffix: String, message: String?) {
        log("$suffix $message", LogType.DEBUG, null)
    }

    fun d(suffix: String, message: String?, t: Throwable?) {
        log("$suffix $message", LogType.DEBUG, t)
    }

    fun d(message: String?, t: Throwable?) {
        log(message.toString(), LogType.DEBUG, t)
    }

    fun i(message: String?) {
        log(message.toString(), LogType.INFO, null)
    }

    fun i(suffix: String, message: String?) {
        log("$suffix $message", LogType.INFO, null)
    }

    fun i(suffix: String, message: String?, t: Throwable?) {
        log("$suffix $message", LogType.INFO, t)
    }

    fun i(message: String?, t: Throwable?) {
        log(message.toString(), LogType.INFO, t)
    }

    fun w(message: String?) {
        log(message.toString(), LogType.WARN, null)
    }

    fun w(suffix: String, message: String?) {
        log("$suffix $message", LogType.WARN, null)
    }

    fun w(suffix: String, message: String?, t: Throwable?) {
        log("$suffix $message", LogType.WARN, t)
    }

    fun w(message: String?, t: Throwable?) {
        log(message.toString(), LogType.WARN, t)
    }

    fun e(message: String?) {
        log(message.toString(), LogType.ERROR, null)
    }

    fun e(suffix: String, message: String?) {
        log("$suffix $message", LogType.ERROR, null)
    }

    fun e(suffix: String, message: String?, t: Throwable?) {
        log("$suffix $message", LogType.ERROR, t)
    }

    fun e(message: String?, t: Throwable?) {
        log(message.toString(), LogType.ERROR, t)
    }

    /**
     * Does nothing when no remote adapter was created.
     */
    fun onAppOpen(context: Context) {
        remoteLoggerAdapter?.onAppOpen(context)
    }

    /**
     * Prefixes the stored CUID in brackets, so CUID abc and message x give "[abc] x". Before
     * SharedPrefsHelper is initialized the CUID stays empty, which gives "[] x".
     */
    private fun log(message: String, logLevel: LogType, t: Throwable?) {
        var cuid = ""
        try {
            if (SharedPrefsHelper.isInitialized()) {
                cuid = SharedPrefsHelper.read(SharedPrefsKey.CUID, "")
            }
        } catch (e: Exception) {
            e("Shared Pref Helper not initialized$e")
        }
        val prependedMessage = "[$cuid] $message"
        for (logger in adapters) {
            // The remote logger receives verbose messages at debug level
            if (logger is RemoteLoggerAdapter && logLevel == LogType.VERBOSE) {
                logger.log(prependedMessage, LogType.DEBUG, t)
            } else {
                logger.log(prependedMessage, logLevel, t)
            }
        }
    }

    fun setConsoleLevelLog(logLevel: Int) {
        consoleLevelLog = logLevel
    }

    /**
     * Only the adapters, their references and the enabled flags are cleared. The stored levels
     * stay as they were until the next init.
     */
    fun reset() {
        adapters.clear()
        remoteLoggerAdapter = null
        consoleLoggerAdapter = null
        isRemoteLoggerEnabled = false
        isConsoleLoggerEnabled = false
    }
}
