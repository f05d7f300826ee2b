package com.dorvovio

import android.app.Application
import com.cydevo.CydeVoPackage
import com.datatheorem.android.trustkit.TrustKit
import com.dorvovio.modules.nativehost.DorvovioNativeHostModule
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.shell.MainReactPackage
import expo.modules.kotlin.ExpoModulesPackage

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getJSMainModuleName(): String = "index"

        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            DorvovioPackage(),
            CydeVoPackage(),
            ExpoModulesPackage(DorvovioNativeHostModule()),
        )
    }

    override fun onCreate() {
        super.onCreate()
        TrustKit.initializeWithNetworkSecurityConfiguration(this)
        OkHttpClientProvider.setOkHttpClientFactory(SSLPinnerFactory())
    }
}
