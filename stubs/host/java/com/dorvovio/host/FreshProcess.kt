// Part of the React Native host stand-in: on a device each start of the app is a new process; Robolectric makes a
// new MainApplication for each test in the same class loader, so the statics that onCreate sets once are cleared first.
package com.dorvovio.host

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.dorvovio.connectpay.ConnectPaySDKState
import com.google.firebase.FirebaseApp
import com.obrelia.sdk.di.KoinContext
import com.telverix.hydra.android.sdk.HydraAPI
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class FreshProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        TrustKit::class.java.getDeclaredField("trustKitInstance").apply { isAccessible = true }.set(null, null)
        TrustManagerBuilder::class.java.getDeclaredField("baselineTrustManager").apply { isAccessible = true }.set(null, null)
        AndroidKeyStore.install() // the device's keystore
        // FirebaseApp, the Hydra instances, the listeners NortaVio registers and what it keeps per process
        FirebaseApp.clearInstancesForTest()
        HydraAPI.clearInstances()
        KoinContext.koinApplication?.close() // ConnectPay's SDK keeps its Koin application, with the Application, per process
        KoinContext.koinApplication = null
        ConnectPaySDKState.reset() // setupSdk marks it in the process
        // androidx.startup's initializers and the process lifecycle, which its provider starts once a process
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true, "mRegistry" to LifecycleRegistry(owner)))
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        for ((cls, fields) in listOf(
            "com.nortavio.hydrasdk.HydraCore" to listOf("appContext", "hydraAPI", "lastUsedHydraRemoteConfig"),
            "com.nortavio.utils.RNHydraPreferencesManager" to listOf("sharedPreferences"),
            "com.nortavio.eventemitter.HydraEventEmitter" to listOf("emitter", "activeEventTypes", "pendingEvents", "eventsWithPendingCallback"),
            "com.nortavio.hydrasdk.HydraPushNotification" to listOf("fcmToken"),
            "com.telverix.hydra.firebase.listener.FcmListener" to listOf("tokenListeners", "nonHydraPushListener"),
            "com.telverix.hydra.android.sdk.lifecycle.LifecycleManager" to listOf("lifecycleObserver", "activityObserver"),
        )) for (name in fields) Class.forName(cls).getDeclaredField(name).apply { isAccessible = true }.let { field ->
            when (val value = field.get(null)) {
                is MutableCollection<*> -> value.clear()
                is MutableMap<*, *> -> value.clear()
                else -> field.set(null, null)
            }
        }
    }
}
