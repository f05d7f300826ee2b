package expo.modules.marketingcloudsdk

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import expo.modules.kotlin.Promise
import kotlin.jvm.functions.Function2

/** Requests the SDK and hands the promise to a ready listener. */
public class ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction57 : Function2<Array<kotlin.Any?>, Promise, Unit> {
  /**
   * This call never resolves or rejects the promise; that is left to the listener it builds.
   */
  public override fun invoke(args: Array<kotlin.Any?>, promise: Promise): Unit = SFMCSdk.requestSdk(ExpoMarketingCloudSdkModuleDefinition1151(promise))
}
