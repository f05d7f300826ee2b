/*
 * Sends tagged warn, info and debug messages, with an optional throwable for debug, through Timber
 * under the given tag.
 */
package app.logging

import timber.log.Timber

object AppLog {

  fun warn(tag: String, message: String?) {
    Timber.tag(tag).w(message)
  }

  fun info(tag: String, message: String?) {
    Timber.tag(tag).i(message)
  }

  fun debug(tag: String, message: String?) {
    Timber.tag(tag).d(message)
  }

  fun debugError(tag: String, message: String?, error: Throwable) {
    Timber.tag(tag).d(error, message)
  }

  fun enableDebugTree(enabled: Boolean) {
    // Each true call plants another DebugTree, and false never removes one already planted.
    if (enabled) {
      Timber.plant(Timber.DebugTree())
    }
  }

}
