/*
 * Returns, on each invocation, the reflected KType for kotlin.String as a zero-argument function
 * singleton.
 */
package expo.modules.marketingcloudsdk

import kotlin.jvm.functions.Function0
import kotlin.reflect.KType

public object ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction63 : Function0<KType> {
  override fun invoke(): KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
