/*
 * Hands React Native three native modules and no view managers; each call builds new module
 * instances.
 */
package com.dorvovio

import android.view.View
import com.dorvovio.connectpay.RNConnectPayModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

// The app's own native modules in com.dorvovio
class DorvovioPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(AppCheckerModule(reactContext), OpenSettingsModule(reactContext), RNConnectPayModule(reactContext))

    /**
     * An empty list, because this package adds no native UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        emptyList()
}
