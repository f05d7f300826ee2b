package com.garsatia.core.util.logging

import timber.log.Timber

/**
 * Contract for a simple wrapper that allows us to centralise our logging across the library.
 * Different levels of severity can be triggered with just a single line. By default the logging
 * calls do nothing; only [init] has an effect, planting a [Timber.DebugTree] when logging is enabled.
 *
 */
interface LogWrapperContract {
    /**
     * Empty default bodies make any implementer silent unless it overrides them.
     */
    fun i(tag: String, msg: String?) {}

    fun i(tag: String, msg: String?, error: Throwable) {}

    fun d(tag: String, msg: String?) {}

    fun d(tag: String, msg: String?, error: Throwable) {}

    fun e(tag: String, msg: String?) {}

    fun e(tag: String, msg: String?, error: Throwable) {}

    fun v(tag: String, msg: String?) {}

    fun v(tag: String, msg: String?, error: Throwable) {}

    fun w(tag: String, msg: String?) {}

    fun w(tag: String, msg: String?, error: Throwable) {}

    /**
     * This call plants a DebugTree into [Timber] when [logEnabled] is true, allowing us to use all
     * the methods available within our logger.
     *
     */
    fun init(logEnabled: Boolean) {
        // Timber's trees are process-wide, so planting here affects every Timber caller, not only
        // this instance.
        if (logEnabled) {
            Timber.plant(Timber.DebugTree())
        }
    }
}
