/*
 * Wraps a native library whose load is attempted once, when an instance is created, and records
 * whether it succeeded. Public methods forward straight to the private external functions; callers
 * check wasNativeLibraryLoaded first and still catch UnsatisfiedLinkError from the calls.
 */
package com.garsatia.core.util.security

import com.garsatia.core.util.logging.LogWrapper

class RootCheckerNative : RootCheckerNativeContract {
    private external fun checkForRoot(pathArray: Array<Any>): Boolean
    private external fun setLogDebugMessages(show: Boolean)
    private external fun isMagiskPresent(): Boolean

    private var libraryLoaded = false

    init {
        try {
            System.loadLibrary("rootChecker")
            libraryLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            // A failed load is only logged, leaving libraryLoaded false so callers skip native
            // probes.
            LogWrapper.d(TAG, e.message) //only for verbose output
        }
    }

    override fun wasNativeLibraryLoaded() = libraryLoaded
    override fun checkForRootNative(pathArray: Array<Any>) = checkForRoot(pathArray)
    override fun setLogDebugMessagesNative(logDebugMessages: Boolean) =
            setLogDebugMessages(logDebugMessages)
    override fun isMagiskPresentNative() = isMagiskPresent()

    companion object {
        private val TAG = RootCheckerNative::class.java.canonicalName ?: "RootCheckerNative"
    }
}
