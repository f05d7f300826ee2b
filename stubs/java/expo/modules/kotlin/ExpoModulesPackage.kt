// Stand-in for Expo's module core (expo.modules.kotlin, not served on Maven): registers Expo modules with React Native.
package expo.modules.kotlin

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.modules.Module

/** The React package of the app's Expo modules: each one becomes a native module under its definition's name. */
class ExpoModulesPackage(private vararg val modules: Module) : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    modules.map { ExpoModuleHolder(reactContext, it) }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
    emptyList()
}

/** One Expo module as React Native sees it: name, constants, its functions by name, events as device events. */
class ExpoModuleHolder(reactContext: ReactApplicationContext, val module: Module) : BaseJavaModule(reactContext) {
  val definition = module.definition()

  init {
    module.eventListener = { name, body ->
      reactApplicationContext.emitDeviceEvent(name, body?.let { JavaOnlyMap.of(*it.flatMap { (k, v) -> listOf(k, v) }.toTypedArray()) })
    }
  }

  override fun getName(): String = definition.name

  override fun getConstants(): Map<String, Any?> = definition.constants
}
