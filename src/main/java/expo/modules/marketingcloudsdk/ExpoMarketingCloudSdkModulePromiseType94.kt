/*
 * Singleton function object whose invocation returns the reflection type of the Promise class from
 * the Expo Kotlin modules library.
 */
package expo.modules.marketingcloudsdk

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExpoMarketingCloudSdkModulePromiseType94 : () -> KType {
  override fun invoke() = typeOf<Promise>()
}
