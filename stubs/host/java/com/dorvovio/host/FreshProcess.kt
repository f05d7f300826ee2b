// Part of the React Native host stand-in: on a device each start of the app is a new process; Robolectric makes a
// new MainApplication for each test in the same class loader, so the statics that onCreate sets once are cleared first.
package com.dorvovio.host

import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class FreshProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        TrustKit::class.java.getDeclaredField("trustKitInstance").apply { isAccessible = true }.set(null, null)
        TrustManagerBuilder::class.java.getDeclaredField("baselineTrustManager").apply { isAccessible = true }.set(null, null)
    }
}
