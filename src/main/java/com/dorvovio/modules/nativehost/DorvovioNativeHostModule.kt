package com.dorvovio.modules.nativehost

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Expo module exposed to JavaScript as DorvovioNativeHost. Listeners for onChange read the payload's
 * "value" key, so renaming it breaks them.
 */
class DorvovioNativeHostModule : Module() {
  // The definition consists of components that describe the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module.
    Name("DorvovioNativeHost")

    // Sets constant properties on the module.
    Constants(
      "PI" to Math.PI
    )

    // Defines event names that the module can send to JavaScript.
    Events("onChange")

    // Defines a JavaScript synchronous function.
    Function("hello") {
      "Hello world! 👋"
    }

    // Sends an onChange event carrying the given value.
    AsyncFunction("setValueAsync") { value: String ->
      sendEvent("onChange", mapOf(
        "value" to value
      ))
    }
  }
}
