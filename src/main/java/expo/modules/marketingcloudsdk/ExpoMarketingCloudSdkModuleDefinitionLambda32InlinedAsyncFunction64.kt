/*
 * Returns, on each invocation, the reflected KType for ReadableMap, packaged as a zero-argument
 * function singleton.
 */
package expo.modules.marketingcloudsdk

import com.facebook.react.bridge.ReadableMap
import kotlin.jvm.functions.Function0
import kotlin.reflect.KType

public object ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction64 : Function0<KType> {
  override fun invoke(): KType {
    return kotlin.reflect.typeOf<ReadableMap>()
  }
}
