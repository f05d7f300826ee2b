/*
 * Unpacks the event name, attributes and promise from one argument array, then tracks the
 * converted custom event and settles the promise.
 */
package expo.modules.marketingcloudsdk

import com.facebook.react.bridge.ReadableMap
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.components.events.EventManager
import expo.modules.kotlin.Promise
import kotlin.jvm.functions.Function1

/** Same as the two-argument form, with the promise passed as the third argument. */
public class ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction66 : Function1<Array<kotlin.Any?>, Unit> {
  public override fun invoke(args: Array<kotlin.Any?>): Unit {
    val eventName = args[0] as String
    val attributes = args[1] as ReadableMap
    // The promise must sit at index 2; an array with fewer than three elements throws here before
    // tracking.
    val promise = args[2] as Promise
    val attrHashMap = attributes.toHashMap()
    val event = EventManager.customEvent(eventName, attrHashMap)
    SFMCSdk.track(event)
    // Not reached if a cast or track throws, so the promise is then left unsettled by this method.
    promise.resolve(true)
  }
}
