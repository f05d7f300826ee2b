/*
 * Reads an event name and attribute map from the argument array, converts the map, and records a
 * custom event with the SDK.
 */
package expo.modules.marketingcloudsdk

import com.facebook.react.bridge.ReadableMap
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.components.events.EventManager
import expo.modules.kotlin.Promise
import kotlin.jvm.functions.Function2

/** Tracks a custom event with the given attributes and resolves with true. */
public class ExpoMarketingCloudSdkModuleDefinitionLambda32InlinedAsyncFunction62 : Function2<Array<kotlin.Any?>, Promise, Unit> {
  public override fun invoke(args: Array<kotlin.Any?>, promise: Promise): Unit {
    // A ClassCastException is thrown before anything is tracked if index 0 is not a String or
    // index 1 not a ReadableMap.
    val eventName = args[0] as String
    val attributes = args[1] as ReadableMap
    val attrHashMap = attributes.toHashMap()
    val event = EventManager.customEvent(eventName, attrHashMap)
    SFMCSdk.track(event)
    // Reached only when track returns without throwing.
    promise.resolve(true)
  }
}
