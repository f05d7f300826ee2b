/*
 * Root checks run in a native library, plus whether that library loaded and a switch for its debug
 * logging.
 */
package com.garsatia.core.util.security

interface RootCheckerNativeContract {
    fun wasNativeLibraryLoaded(): Boolean

    fun checkForRootNative(pathArray: Array<Any>): Boolean

    fun setLogDebugMessagesNative(logDebugMessages: Boolean)

    fun isMagiskPresentNative(): Boolean
}
