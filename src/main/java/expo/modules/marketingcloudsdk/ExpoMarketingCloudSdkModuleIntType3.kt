/*
 * Singleton function object that returns the Kotlin reflection type of Int each time it is
 * invoked.
 */
package expo.modules.marketingcloudsdk

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExpoMarketingCloudSdkModuleIntType3 : () -> KType {
  override fun invoke() = typeOf<Int>()
}
