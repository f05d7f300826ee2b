/*
 * Declares the security checks a host can query. Nullable results let an implementation report an
 * unknown outcome, and defaults make every check except root and emulator detection optional.
 */
package com.garsatia.core.util.security

import android.content.Context
import android.content.pm.PackageManager

interface SecurityManagerContract {

  fun isRootedDevice(context: Context): Boolean?

  fun isRunningOnEmulator(): Boolean?

  fun isDebuggerAttached(): Boolean? = null

  fun isSupportedOsAndOsVersion(): Boolean? = null

  fun checkForHookUps(): Boolean? = null

  fun isCodeIntegrityBreached(context: Context): Boolean = false

  @Throws(PackageManager.NameNotFoundException::class)
  fun getStoreName(context: Context): String? = null

}
