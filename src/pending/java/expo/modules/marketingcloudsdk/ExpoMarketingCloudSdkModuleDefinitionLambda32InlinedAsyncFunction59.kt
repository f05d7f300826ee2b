package expo.modules.marketingcloudsdk

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import expo.modules.kotlin.Promise
import kotlin.jvm.functions.Function1

/** Same as the two-argument form, with the promise passed as the first argument. */
public class ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction59 : Function1<Array<kotlin.Any?>, Unit> {
  /**
   * args[0] must be a Promise. A wrong type throws ClassCastException before any SDK request is
   * made.
   */
  public override fun invoke(args: Array<kotlin.Any?>): Unit = SFMCSdk.requestSdk(ExpoMarketingCloudSdkModuleDefinition1151(args[0] as Promise))
}
