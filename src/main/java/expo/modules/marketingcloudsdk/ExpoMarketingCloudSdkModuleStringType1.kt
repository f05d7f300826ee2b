/*
 * Singleton function object that returns the Kotlin reflection type of String each time it is
 * invoked.
 */
package expo.modules.marketingcloudsdk

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExpoMarketingCloudSdkModuleStringType1 : () -> KType {
  override fun invoke() = typeOf<String>()
}
