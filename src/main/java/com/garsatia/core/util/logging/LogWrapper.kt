package com.garsatia.core.util.logging

import timber.log.Timber

/**
 * This class is a simple wrapper that allows us to centralise our logging across the library.
 * Different levels of severity can be triggered with just a single line, and the actual logging
 * is delegated to [Timber].
 *
 * The [Timber.DebugTree] is only planted when logging is enabled through [init].
 *
 */
class LogWrapper : LogWrapperContract {
    /**
     * These act as static helpers. An instance used through LogWrapperContract still runs the
     * interface's empty defaults, not these bodies.
     */
    companion object {
        fun i(tag: String, msg: String?) {
            Timber.tag(tag).i(msg)
        }

        fun i(tag: String, msg: String?, error: Throwable) {
            Timber.tag(tag).i(error, msg)
        }

        fun d(tag: String, msg: String?) {
            Timber.tag(tag).d(msg)
        }

        fun d(tag: String, msg: String?, error: Throwable) {
            Timber.tag(tag).d(error, msg)
        }

        fun e(tag: String, msg: String?) {
            Timber.tag(tag).e(msg)
        }

        fun e(tag: String, msg: String?, error: Throwable) {
            Timber.tag(tag).e(error, msg)
        }

        fun v(tag: String, msg: String?) {
            Timber.tag(tag).v(msg)
        }

        fun v(tag: String, msg: String?, error: Throwable) {
            Timber.tag(tag).v(error, msg)
        }

        fun w(tag: String, msg: String?) {
            Timber.tag(tag).w(msg)
        }

        fun w(tag: String, msg: String?, error: Throwable) {
            Timber.tag(tag).w(error, msg)
        }

        /**
         * Each true call plants another DebugTree, so two calls print every message twice. With no
         * tree planted, Timber drops all the calls above.
         */
        fun init(logEnabled: Boolean) {
            if (logEnabled) {
                Timber.plant(Timber.DebugTree())
            }
        }
    }
}
