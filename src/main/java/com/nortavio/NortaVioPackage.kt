/*
 * Registers NortaVioModule with React Native as a TurboModule. getModule builds a new instance
 * only when asked for NAME, and the info provider describes that name as a lazily created, non-C++
 * TurboModule that cannot override an existing module.
 */
package com.nortavio

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NortaVioPackage : TurboReactPackage() {
  /**
   * Any other requested name yields null, so this package supplies no other module.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NortaVioModule.NAME) {
      NortaVioModule(reactContext)
    } else {
      null
    }

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      NortaVioModule.NAME to ReactModuleInfo(
        NortaVioModule.NAME, // name
        NortaVioModule.NAME, // className
        false, // canOverrideExistingModule
        false, // needsEagerInit
        false, // isCxxModule
        true // isTurboModule
      )
    )
  }
}
