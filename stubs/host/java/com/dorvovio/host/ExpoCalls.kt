// Part of the React Native host stand-in (see Host.kt): calls an Expo module (stubs/java/expo/modules/kotlin) by name
// as JavaScript would. Its events reach the host through ExpoModuleHolder's listener (React Native's device events).
package com.dorvovio.host

import expo.modules.kotlin.ExpoModuleHolder
import org.json.JSONArray
import org.json.JSONObject

/** Runs the module's function (an async one answers as a promise) or reads its constant; false if it has neither. */
internal fun callExpo(holder: ExpoModuleHolder, name: String, args: JSONArray, done: (String) -> Unit): Boolean {
    val definition = holder.definition
    val function = definition.functions[name]
    when {
        function != null -> try {
            val result = Host.toJson(function.call((0 until args.length()).map { args.get(it).takeUnless { it == JSONObject.NULL } }))
            done(if (function.isAsync) "resolve $result" else result)
        } catch (e: Exception) {
            done(if (function.isAsync) "reject ${e.message}" else "threw $e")
        }
        name in definition.constants -> done(Host.toJson(definition.constants[name]))
        else -> return false
    }
    return true
}
