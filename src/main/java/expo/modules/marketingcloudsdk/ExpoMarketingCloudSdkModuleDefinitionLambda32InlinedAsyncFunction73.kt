/*
 * Returns, on each invocation, the reflected KType for Promise, packaged as a zero-argument
 * function singleton.
 */
package expo.modules.marketingcloudsdk

import expo.modules.kotlin.Promise
import kotlin.jvm.functions.Function0
import kotlin.reflect.KType

public object ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction73 : Function0<KType> {
  override fun invoke(): KType {
    return kotlin.reflect.typeOf<Promise>()
  }
}
