/*
 * Returns the Android API level of the device the code is running on.
 */
package com.telverix.hydra.pushbase.utils

import android.os.Build

object BuildConfigUtil {

    fun getVersionSDKInt(): Int = Build.VERSION.SDK_INT

}
