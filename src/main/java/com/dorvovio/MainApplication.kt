package com.dorvovio

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import com.cydevo.CydeVoPackage
import com.datatheorem.android.trustkit.TrustKit
import com.dorvovio.connectpay.ConnectPaySDKState
import com.dorvovio.modules.nativehost.DorvovioNativeHostModule
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.shell.MainReactPackage
import com.google.firebase.FirebaseApp
import com.nortavio.NortaVioPackage
import com.nortavio.nativeapis.HydraInitializer
import com.obrelia.sdk.ui.SDKActivity
import com.tellario.garsatia.ReactNativeGarsatiaPackage
import expo.modules.kotlin.ExpoModulesPackage

class MainApplication : Application(), ReactApplication, Configuration.Provider {

    // WorkManager starts on first use with this configuration (Garsatia's retry workers)
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getJSMainModuleName(): String = "index"

        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            DorvovioPackage(),
            CydeVoPackage(),
            ExpoModulesPackage(DorvovioNativeHostModule()),
            ReactNativeGarsatiaPackage(),
            NortaVioPackage(),
        )
    }

    override fun onCreate() {
        super.onCreate()
        TrustKit.initializeWithNetworkSecurityConfiguration(this)
        OkHttpClientProvider.setOkHttpClientFactory(SSLPinnerFactory())
        FirebaseApp.initializeApp(this)
        // Hydra: the persisted account config or Firebase keys first, else the Remote Config keys
        HydraInitializer.initializeUsingFirebaseRemoteConfig(this)
        // A ConnectPay screen that Android brings back in a new process has lost the SDK state setupSdk made in the
        // old one: the session was interrupted; the screen ends and JavaScript's next checkSessionInterrupted says so
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is SDKActivity && savedInstanceState != null && !ConnectPaySDKState.isInitialized) {
                    getSharedPreferences("ConnectPayGuard", MODE_PRIVATE).edit().putBoolean("sessionInterrupted", true).apply()
                    activity.finish()
                }
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
