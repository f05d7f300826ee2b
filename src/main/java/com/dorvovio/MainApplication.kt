package com.dorvovio

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getJSMainModuleName(): String = "index"

        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            DorvovioPackage(),
        )
    }
}
