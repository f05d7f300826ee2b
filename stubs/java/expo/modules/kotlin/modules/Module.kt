// Stand-in for Expo's module core (expo.modules.kotlin, not served on Maven): only what the app's Expo module calls.
package expo.modules.kotlin.modules

/** An Expo module: describes itself in [definition] and sends events to whoever hosts it. */
abstract class Module {
  /** Receives each [sendEvent]; set by the host (see expo.modules.kotlin.ExpoModulesPackage). */
  var eventListener: ((name: String, body: Map<String, Any?>?) -> Unit)? = null

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    eventListener?.invoke(name, body)
  }
}
