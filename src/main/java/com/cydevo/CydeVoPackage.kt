/*
 * Registers one native module named "CydeVo" with React Native: getModule builds a CydeVoModule
 * for that name only, and the info provider describes it as a TurboModule that is not created
 * eagerly.
 */
package com.cydevo

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class CydeVoPackage : BaseReactPackage() {

  /**
   * This name must match the key and name in the info map below, or the module would be listed but
   * never built.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
      if (name == "CydeVo") CydeVoModule(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
      ReactModuleInfoProvider {
        val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
        moduleInfos["CydeVo"] =
            ReactModuleInfo(
                /* name */ "CydeVo",
                /* className */ "CydeVo",
                /* canOverrideExistingModule */ false,
                /* needsEagerInit */ false,
                /* isCxxModule */ false,
                /* isTurboModule */ true)
        moduleInfos
      }
}
