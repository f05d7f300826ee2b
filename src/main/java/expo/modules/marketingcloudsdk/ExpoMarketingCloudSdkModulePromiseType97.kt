/*
 * Returns the same Promise reflection type as ExpoMarketingCloudSdkModulePromiseType94 does,
 * through a separate singleton function object.
 */
package expo.modules.marketingcloudsdk

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExpoMarketingCloudSdkModulePromiseType97 : () -> KType {
  override fun invoke() = typeOf<Promise>()
}
